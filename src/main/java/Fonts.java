import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The game's fonts, built once. The bitmap font's image holds the glyphs of the printable ASCII
 * chars side by side, each GLYPH_WIDTH pixels wide.
 */
final class Fonts {
    private static final int GLYPH_WIDTH = 6;

    static BitmapFont bitmapFont;

    static {
        // 95 glyphs, for chars 32 (space) to 126; code i is at glyph index i. The last argument is
        // the pixel gap between glyphs.
        final short[] codes = new short[127 - 32];
        final byte[] widths = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (short) (32 + i);
            widths[i] = GLYPH_WIDTH;
        }
        try {
            bitmapFont = new BitmapFont(Image.createImage("/font.png"), codes, widths, 1);
        } catch (IOException e) {
            // On failure bitmapFont stays null, and GameScreen.paint would then throw on it.
            GameScreen.log("ERROR loading /font.png: " + e.toString());
        }
    }
}

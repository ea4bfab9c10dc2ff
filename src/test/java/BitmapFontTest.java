/*
 * Checks BitmapFont against a 9 by 2 image of three solid glyphs, reading single pixels through
 * Host. measureWidth sums glyph widths with one pixel between neighbours. drawString returns a
 * width that also counts the pixel after the last glyph.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {
    /**
     * 0xRRGGBB values, the form Host.pixel returns.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;

    private static BitmapFont font;

    /** Glyphs b, a and c stand in the image in that order, 2, 3 and 4 pixels wide, one colour each. */
    @BeforeClass
    public static void makeFont() {
        Host.start();
        // 9 pixels wide: 2 + 3 + 4, the glyphs' widths.
        final Image glyphs = Image.createImage(9, 2);
        final Graphics g = glyphs.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 2, 2);
        g.setColor(GREEN);
        g.fillRect(2, 0, 3, 2);
        g.setColor(BLUE);
        g.fillRect(5, 0, 4, 2);
        // The codes follow the glyphs' order in the image, so 'a' is the glyph at x 2.
        font = new BitmapFont(glyphs, new short[] {'b', 'a', 'c'}, new byte[] {2, 3, 4}, 1);
    }

    @Test
    public void measureWidthAddsGlyphsAndSpacingSkippingBackslashPairsAndUnknownChars() {
        assertEquals(3 + 1 + 2 + 1 + 4, font.measureWidth("abc"));
        // The backslash and the char after it are both skipped, leaving a and c: 3 + 1 + 4.
        assertEquals(3 + 1 + 4, font.measureWidth("a\\bc"));
        // 'z' has no glyph, so it adds neither width nor spacing.
        assertEquals(3 + 1 + 4, font.measureWidth("azc"));
    }

    @Test
    public void drawStringDrawsEachCharsOwnGlyph() {
        final Image image = Image.createImage(20, 2);
        // Unlike measureWidth, the result counts the spacing after b: 3 + 1 + 2 + 1 = 7.
        assertEquals(3 + 1 + 2 + 1, font.drawString(image.getGraphics(), 0, 0, "ab"));
        assertEquals(GREEN, Host.pixel(image, 0, 0));
        assertEquals(GREEN, Host.pixel(image, 2, 0));
        // x 3 is the gap after a, left at the new image's white.
        assertEquals(WHITE, Host.pixel(image, 3, 0));
        // b's glyph starts after a's 3 pixels and the 1-pixel gap.
        assertEquals(RED, Host.pixel(image, 4, 0));
        assertEquals(RED, Host.pixel(image, 5, 1));
        assertEquals(WHITE, Host.pixel(image, 6, 0));
    }

    @Test
    public void drawStringCenteredStartsHalfTheFreeWidthIn() {
        final Image image = Image.createImage(20, 2);
        // The free width is 20 - 4 = 16, so c starts at 16 / 2 = 8 and covers x 8 to 11.
        font.drawStringCentered(image.getGraphics(), 20, 0, "c");
        assertEquals(WHITE, Host.pixel(image, 7, 0));
        assertEquals(BLUE, Host.pixel(image, 8, 0));
        assertEquals(BLUE, Host.pixel(image, 11, 0));
        assertEquals(WHITE, Host.pixel(image, 12, 0));
    }
}

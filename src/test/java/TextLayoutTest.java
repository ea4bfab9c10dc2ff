/*
 * Checks TextLayout's wrap and draw. wrap returns the text lines followed by further entries,
 * which the tests compare as strings. draw's output is checked through single pixels.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Through the game's bitmap font: each char 6 pixels wide, 1 apart. */
public class TextLayoutTest {
    private TextLayout layout;

    @BeforeClass
    public static void startGame() {
        Host.start();
    }

    @Before
    public void makeLayout() {
        // A fresh layout for each test, with its default font set as GameScreen sets it.
        layout = new TextLayout();
        layout.defaultFont = Font.getDefaultFont();
    }

    private Vector wrap(String text, int width) {
        // reset clears the lines that an earlier wrap added.
        layout.reset();
        return layout.wrap(text, width);
    }

    @Test
    public void wrapBreaksAtTheLastSpaceThatFitsTheWidth() {
        // "aaa bbb " is 8 glyphs wide, 8 * 6 + 7 = 55, so it fits 55 exactly and keeps its
        // trailing space. At 54 only "aaa " fits, and "bbb ccc" (48) fills the next line.
        assertEquals(Arrays.asList("aaa bbb ", "ccc", " 1 0", " 0 0"), wrap("aaa bbb ccc", 8 * 7 - 1));
        assertEquals(Arrays.asList("aaa ", "bbb ccc", " 0 1", " 0 0"), wrap("aaa bbb ccc", 8 * 7 - 2));
    }

    @Test
    public void wrapBreaksAtEveryNewline() {
        // The newline ends the line and is not kept in it.
        assertEquals(Arrays.asList("ab", "cd ef", " 0 1", " 0 0"), wrap("ab\ncd ef", 100));
        // A trailing newline adds no empty line.
        assertEquals(Arrays.asList("ab", "cd", " 0 0", " 0 0"), wrap("ab\ncd\n", 100));
        // a word too wide for the line, then a newline
        assertEquals(Arrays.asList("abcdefghij\n", "x", " 0 0", " 0 0"), wrap("abcdefghij\nx", 30));
    }

    @Test
    public void wrapLeavesMarkupOutOfTheWidth() {
        // 125 pixels wide with its markup, 41 without
        final String text = "~c#FF0000 red~d ok";
        // Fits in 50 only because the tags are left out of the width.
        assertEquals(Arrays.asList(text, " 2", " 81"), wrap(text, 50));
    }

    @Test
    public void drawDrawsOnlyTheLinesThatFitItsHeight() {
        // A 30-pixel width fits "aaa " (27) but not "aaa b" (34), so this gives three lines.
        final Vector lines = wrap("aaa bbb ccc", 30);
        final int lineHeight = Fonts.bitmapFont.getHeight();

        Image image = Image.createImage(30, 4 * lineHeight);
        // The box fits two whole lines plus 5 pixels; the third line, starting at 2 * lineHeight,
        // is not drawn.
        layout.draw(lines, 30, 0, 0, 2 * lineHeight + 5, 2 * lineHeight + 5, image.getGraphics());
        assertEquals(0, Host.pixel(image, 0, 0));
        assertEquals(0, Host.pixel(image, 0, lineHeight));
        assertEquals(0xFFFFFF, Host.pixel(image, 0, 2 * lineHeight));

        image = Image.createImage(30, 4 * lineHeight);
        // With room for four lines, the third line is drawn, and row three stays white because
        // there are only three lines.
        layout.draw(lines, 30, 0, 0, 4 * lineHeight, 4 * lineHeight, image.getGraphics());
        assertEquals(0, Host.pixel(image, 0, 2 * lineHeight));
        assertEquals(0xFFFFFF, Host.pixel(image, 0, 3 * lineHeight));
    }

    @Test
    public void drawDrawsTheTextAfterEachTagAndNotTheTags() {
        // one line, in a box of four
        final Vector lines = wrap("~uab~c#FF0000 red", 200);
        final int lineHeight = Fonts.bitmapFont.getHeight();
        // The width of the visible text alone, without the tags.
        final int textWidth = Fonts.bitmapFont.measureWidth("abred");

        final Image image = Image.createImage(200, 4 * lineHeight);
        layout.draw(lines, 200, 0, 0, 4 * lineHeight, 4 * lineHeight, image.getGraphics());
        // Black just inside the end of the visible text and white past it show that the tags took
        // no room on the line.
        assertEquals(0, Host.pixel(image, textWidth - 4, 0));
        assertEquals(0xFFFFFF, Host.pixel(image, textWidth + 10, 0));
    }
}

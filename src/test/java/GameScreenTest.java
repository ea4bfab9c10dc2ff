/*
 * Paints the running game's screen into an off-screen image of the same size. It then checks the
 * exit label, where the title starts, and that the body spans more than one line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameScreenTest {

    @BeforeClass
    public static void startGame() {
        Host.start();
    }

    @Test
    public void paintShowsTheTableStringsWithTheTitleCentredAndTheBodyWrapped() {
        final GameScreen screen = GameMidlet.gameScreen;
        final StringTable table = new StringTable();
        final int width = screen.getWidth();
        final int lineHeight = Fonts.bitmapFont.getHeight();
        final Image image = Image.createImage(width, screen.getHeight());
        // False selects the "body" text.
        screen.resumeFlag = false;

        screen.paint(image.getGraphics());

        assertEquals(table.getString("exit"), screen.exitCommand.getLabel());
        int left = 0;
        // Row 5 lies inside the title, which is drawn from y 4; the scan stops at the first black
        // pixel.
        while (Host.pixel(image, left, 5) != 0) {
            left++;
        }
        // Centred means half the free width, rounded down by the int division.
        assertEquals((width - Fonts.bitmapFont.measureWidth(table.getString("title"))) / 2, left);

        // The body is wider than the screen, so it has to wrap.
        assertTrue(Fonts.bitmapFont.measureWidth(table.getString("body")) > width);
        int bodyLines = 0;
        // The first sampled row is one pixel below the body's top (lineHeight + 8), then one row
        // per line; each row with any black counts as a line.
        for (int y = lineHeight + 9; y < screen.getHeight(); y += lineHeight) {
            for (int x = 0; x < width; x++) {
                if (Host.pixel(image, x, y) == 0) {
                    bodyLines++;
                    break;
                }
            }
        }
        assertTrue(bodyLines > 1);
    }
}

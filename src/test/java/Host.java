import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the game once in this JVM inside MicroEmulator, headless, with record stores in memory. */
final class Host {
    /**
     * Guards against a second host, since every test class calls start.
     */
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            // Record stores live in memory. The system class loader makes the game's static fields
            // the same ones the tests read.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "GameMidlet", "--propertiesjad", "game.jad"});
            started = true;
            // the screen's first paint must end before a test draws: they share the font's state
            try {
                eventually(() -> GameMidlet.gameScreen != null && GameMidlet.gameScreen.isShown());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            GameMidlet.gameScreen.serviceRepaints();
        }
    }

    /** Waits up to five seconds for what the host carries out on its own thread. */
    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 50 ms apart, which is five seconds, and then one last check.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** The colour of one pixel of an image, as 0xRRGGBB. */
    static int pixel(Image image, int x, int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }
}

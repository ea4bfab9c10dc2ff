/*
 * Runs the MIDlet lifecycle and exposes the running screen and sound player through static fields.
 * The constructor records the instance and hands the song tables to a shared SoundPlayer. startApp
 * builds the GameScreen on the first start and resumes it on later ones. quit stops all sound and
 * then ends the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    static GameMidlet instance;
    static GameScreen gameScreen = null;

    /**
     * Parallel to songLoops and songVolumes: index i of each array describes the same song.
     */
    private static final String[] songPaths = {"/menu.mid", "/game.mid", "/win.mid", "/lost.mid"};
    private static final byte[] songLoops = {0, 0, 0, 0};
    private static final byte[] songVolumes = {4, 4, 4, 4};

    public static SoundPlayer soundPlayer = null;

    public void startApp() {
        // startApp runs again after each pauseApp, so only the first call builds the screen; later
        // calls resume it with showNotify.
        if (gameScreen == null) {
            gameScreen = new GameScreen();
        } else {
            gameScreen.showNotify();
        }
        Display.getDisplay(instance).setCurrent(gameScreen);
    }

    public void pauseApp() {
        gameScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }

    public GameMidlet() {
        // Read the MIDlet attributes (results are not kept)
        getAppProperty("MIDlet-Name").toUpperCase();
        getAppProperty("MIDlet-Vendor").toUpperCase();
        getAppProperty("MIDlet-Version").toUpperCase();
        // Set here, before any lifecycle call, because startApp and quit reach the Display and
        // notifyDestroyed through it.
        instance = this;

        // Sound
        soundPlayer = new SoundPlayer(1);
        // Load songs
        soundPlayer.load(songPaths, songLoops, songVolumes);
    }

    static void quit() {
        soundPlayer.stopAll();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}

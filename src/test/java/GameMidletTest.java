/*
 * Drives GameMidlet through its host: starting, pausing and resuming, then exiting. The test
 * methods run in name order, so the exit test comes last. The songs' MMAPI player states show
 * whether each step started or stopped the music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The MIDlet's jobs in its host, in order: a quit ends the game for the rest of the JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {

    @BeforeClass
    public static void startGame() {
        Host.start();
    }

    private static Player menuSong() {
        // Song 0 is the one GameScreen plays as MENU_SONG.
        return GameMidlet.soundPlayer.players[0];
    }

    @Test
    public void test1StartShowsTheScreenAndPlaysTheMenuSong() throws Exception {
        final Display display = Display.getDisplay(GameMidlet.instance);
        // The host switches screens on its own thread, so the test polls instead of checking once.
        assertTrue(Host.eventually(() -> display.getCurrent() == GameMidlet.gameScreen));
        assertNotNull(GameMidlet.gameScreen);
        // SoundPlayer leaves a null where a song failed to load, so this shows that every song
        // loaded.
        for (Player song : GameMidlet.soundPlayer.players) {
            assertNotNull(song);
        }
        assertTrue(Host.eventually(() -> menuSong().getState() == Player.STARTED));
    }

    @Test
    public void test2PauseAndResumeNotifyTheSameScreen() throws Exception {
        final MIDletAccess host = MIDletBridge.getMIDletAccess(GameMidlet.instance);
        final GameScreen screen = GameMidlet.gameScreen;

        host.pauseApp();
        // A stopped player goes back to PREFETCHED, so pausing stopped the song without releasing
        // it.
        assertEquals(Player.PREFETCHED, menuSong().getState());

        // Resuming shows the screen again, and showNotify restarts the menu song.
        host.startApp();
        assertSame(screen, GameMidlet.gameScreen);
        assertEquals(Player.STARTED, menuSong().getState());
    }

    @Test
    public void test3ExitStopsAllSongsAndEndsTheMidlet() {
        final GameScreen screen = GameMidlet.gameScreen;
        // Starts song 1 as well, so the exit has to stop it too.
        GameMidlet.soundPlayer.play(1);

        // Goes through the host's display access, as a pressed soft key would, to reach
        // GameScreen.commandAction.
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().commandAction(screen.exitCommand, screen);

        for (Player song : GameMidlet.soundPlayer.players) {
            assertNotEquals(Player.STARTED, song.getState());
        }
        // Once the game quits, the host no longer reports it as the current MIDlet.
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}

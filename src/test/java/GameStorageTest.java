/*
 * Saves and loads the shared GameScreen fields through GameStorage, using the record stores that
 * Host keeps in memory. state() turns every saved field into one string, so one assertion compares
 * them all. Each test starts from cleared fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameStorageTest {
    private GameScreen screen;

    @BeforeClass
    public static void startGame() {
        Host.start();
    }

    @Before
    public void clearState() {
        screen = GameMidlet.gameScreen;
        // All flags false and all numbers 0, whatever the previous test left behind.
        fill(false, 0);
    }

    /** Sets the flags, and every number a value of its own from first on (all 0 for first 0). */
    private void fill(boolean flags, int first) {
        int value = first;
        screen.resumeFlag = flags;
        screen.savedLevel = value;
        // From 100: level 100, score 101, lives 102, then slot values 103 to 114. From 0, every
        // increment is skipped, so all stay 0.
        screen.savedScore = value == 0 ? 0 : ++value;
        screen.savedLives = value == 0 ? 0 : ++value;
        for (int i = 0; i < screen.slotActive.length; i++) {
            screen.slotActive[i] = flags;
            for (int j = 0; j < screen.slotValues[i].length; j++) {
                screen.slotValues[i][j] = value == 0 ? 0 : ++value;
            }
        }
    }

    /** Every saved field, in the order GameStorage writes them. */
    private String state() {
        final StringBuilder state = new StringBuilder().append(screen.resumeFlag).append(' ')
                .append(screen.savedLevel).append(' ').append(screen.savedScore).append(' ').append(screen.savedLives);
        for (int i = 0; i < screen.slotActive.length; i++) {
            state.append(' ').append(screen.slotActive[i]).append(Arrays.toString(screen.slotValues[i]));
        }
        return state.toString();
    }

    @Test
    public void aPausedGameIsSavedAndLoadedBackWithResumeFlagSet() {
        fill(true, 100);
        // Cleared, so only the save made on pause can set it.
        screen.resumeFlag = false;
        MIDletBridge.getMIDletAccess(GameMidlet.instance).pauseApp();
        // Taken after the pause, so the snapshot already holds resumeFlag true.
        final String saved = state();
        // Cleared before loading, so equal values can only come from the record.
        fill(false, 0);

        assertTrue(GameStorage.canLoadGame("B"));
        new GameStorage().loadGame("B");

        assertEquals(saved, state());
        assertTrue(screen.resumeFlag);
    }

    @Test
    public void slotAHoldsARecordFromWhichNoStateIsRead() {
        fill(true, 200);
        // Slot "A" gets a record here, so canLoadGame below says yes.
        new GameStorage().saveGame("A");
        fill(false, 0);
        final String before = state();

        assertTrue(GameStorage.canLoadGame("A"));
        new GameStorage().loadGame("A");

        // The fields are still all cleared: loading "A" read nothing into them.
        assertEquals(before, state());
    }

    @Test
    public void aSlotNeverSavedCannotBeLoadedAndLeavesTheState() {
        fill(true, 300);
        final String before = state();

        // No test saves to "C".
        assertFalse(GameStorage.canLoadGame("C"));
        new GameStorage().loadGame("C");

        assertEquals(before, state());
    }
}

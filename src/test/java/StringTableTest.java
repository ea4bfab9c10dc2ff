/*
 * Checks StringTable lookups. A known key gives its text. A missing key gives null and prints one
 * warning, however often it is asked for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StringTableTest {

    @Test
    public void aKeyInTheTableGivesItsValue() {
        assertEquals("Exit", new StringTable().getString("exit"));
    }

    @Test
    public void aMissingKeyGivesNullAndIsLookedUpOnce() {
        final StringTable table = new StringTable();
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // Autoflush captures the line as soon as it is printed; the finally restores the real
        // stream even if an assertion fails.
        System.setOut(new PrintStream(log, true));
        try {
            assertNull(table.getString("no such key"));
            assertNull(table.getString("no such key"));
        } finally {
            System.setOut(out);
        }
        // Exactly one warning line for two lookups.
        assertEquals("WARNING getString(no such key) returns null!" + System.lineSeparator(), log.toString());
    }
}

/*
 * Saves and restores game progress in RMS record stores, one store per named slot holding a single
 * record. saveGame deletes the slot, recreates it and adds one record. loadGame reads the first
 * record back, and canLoadGame reports whether the slot holds any record. For slot "B" the record
 * carries the GameScreen resume flag, level, score, lives and the per-slot flags and values;
 * writeState and readState handle them in the same field order. All methods share the static store
 * handle, and failures are swallowed, most after a console log.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameStorage {
    /**
     * Shared by all methods; saveGame and loadGame leave it pointing at the closed store, while
     * canLoadGame clears it to null.
     */
    private static RecordStore store = null;

    public GameStorage() {
    }

    /**
     * The byte layout has no lengths or version, so readState must use exactly this order with
     * arrays of the same sizes: a boolean, three ints, then for each entry a boolean followed by
     * slotValues[i].length ints. For example, 2 entries of 3 values give 1 + 12 + 2 × (1 + 12) =
     * 39 bytes.
     */
    private static void writeState(DataOutputStream dataOutput) {
        System.out.println("saveGame(data) - in");
        try {
            dataOutput.writeBoolean(GameMidlet.gameScreen.resumeFlag);
            dataOutput.writeInt(GameMidlet.gameScreen.savedLevel);
            dataOutput.writeInt(GameMidlet.gameScreen.savedScore);
            dataOutput.writeInt(GameMidlet.gameScreen.savedLives);
            for (int i = 0; i < GameMidlet.gameScreen.slotActive.length; i++)
            {
                dataOutput.writeBoolean(GameMidlet.gameScreen.slotActive[i]);
                for (int j = 0; j < GameMidlet.gameScreen.slotValues[i].length; j++)
                {
                    dataOutput.writeInt(GameMidlet.gameScreen.slotValues[i][j]);
                }
            }

        } catch (Exception e) {
            // An exception stops writing midway; the bytes already written stay in the buffer, and
            // saveGame stores that shorter record.
            System.out.println("Error saveGame: " + e);
        }
        System.out.println("saveGame(data) - out");
    }

    /**
     * Saves the game into the given record store.
     */
    public final void saveGame(String slot) {
        System.out.println("saveGame() - in");

        // Delete any previous saved game
        deleteGame(slot);

        try {
            // Created fresh, since deleteGame has just removed any old store, so the store ends up
            // with only the record added below; a failed delete, such as for a slot never saved,
            // is only logged.
            store = RecordStore.openRecordStore(slot, true);
            ByteArrayOutputStream byteoutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteoutput);
            // Only the "B" branch writes game state; for "A" and any other slot, the record added
            // below has zero bytes.
            if(slot == "B")
                writeState(dataOutput);
            else if(slot == "A") {
                System.out.println("saveGame(data) - in");
                System.out.println("saveGame(data) - out");
            }
            // The record store assigns the record id; loadGame does not depend on it and takes the
            // first record that the enumeration yields.
            store.addRecord(byteoutput.toByteArray(), 0, byteoutput.toByteArray().length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
            // On failure the slot is closed and deleted so no partial save is left to load.
            try {
                store.closeRecordStore();
            } catch (Exception e2) { }
            deleteGame(slot);
        } finally {
            // On the normal path the store is already closed, so this second close throws and the
            // empty catch absorbs the exception.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) { }
            }
        }

        System.out.println("saveGame() - out");
    }

    /**
     * Deletes record store
     * @param slot
     */
    private static void deleteGame(String slot) {
        System.out.println("deleteSavedGame(boolean) - in");
        try
        {
            // Throws, and is only logged, when no store has this name or when the store is still
            // open.
            RecordStore.deleteRecordStore(slot);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        System.out.println("deleteSavedGame(boolean) - out");
    }

    /**
     * Writes straight into GameMidlet.gameScreen, so gameScreen must exist and its slotActive and
     * slotValues arrays must have the sizes used when saving. A short record throws partway
     * through, leaving the earlier fields updated and the later ones unchanged.
     */
    private static void readState(DataInputStream dataInput) {
        System.out.println("loadGame(data) - in");
        try {
            GameMidlet.gameScreen.resumeFlag = dataInput.readBoolean();

            GameMidlet.gameScreen.savedLevel = dataInput.readInt();
            GameMidlet.gameScreen.savedScore = dataInput.readInt();
            GameMidlet.gameScreen.savedLives = dataInput.readInt();

            for (int i = 0; i < GameMidlet.gameScreen.slotActive.length; i++) {
                GameMidlet.gameScreen.slotActive[i] = dataInput.readBoolean();

                for(int j = 0; j < GameMidlet.gameScreen.slotValues[i].length; j++)
                {
                    GameMidlet.gameScreen.slotValues[i][j] = dataInput.readInt();
                }
            }
        } catch (Exception e) {
            System.out.println("error loadGame: " + e);
        }
        System.out.println("loadGame(data) - out");
    }

    /**
     * Loads the game from the first record of the given record store.
     */
    public final void loadGame(String slot) {

        System.out.println("loadGame() - in");
        try {
            // Opened without creating it, so a missing slot throws RecordStoreNotFoundException;
            // that exception is logged and leaves the game fields untouched.
            store = RecordStore.openRecordStore(slot, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            // nextRecordId throws on an empty store; since saveGame writes one record per store,
            // the first id yielded is that record.
            final byte[] record = store.getRecord(records.nextRecordId());
            DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(record));

            // For any slot other than "B", the record is opened but nothing is read from it.
            if(slot == "B")
                readState(dataInput);

            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) { }
            }
        }
        System.out.println("loadGame() - out");
    }

    /**
     * Checks if a saved game exists.
     * @return true if the record store holds at least one record
     */
    public static boolean canLoadGame(String slot) {
        System.out.println("canLoadGame() - in");
        boolean returnVal = false;
        try {
            // createIfNecessary is false, so this check does not create an empty store for an
            // unknown slot.
            store = RecordStore.openRecordStore(slot, false);

            // enumerateRecords with no filter or comparator counts every record in the store.
            returnVal = store.enumerateRecords(null, null, false).numRecords() > 0;

            store.closeRecordStore();
            store = null;
            System.gc();

        } catch (Exception e) {
            returnVal = false;
        }

        // Closes a handle left open when counting failed after the open succeeded; the handle is
        // then cleared so the next call starts fresh.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) { }
        }
        store = null;
        System.gc();

        System.out.println("canLoadGame() - out");
        return returnVal;
    }
}

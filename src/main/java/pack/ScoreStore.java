package pack;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The unlocked level, kept as text in the first record of the phone's record store.
 */
public final class ScoreStore {

    private static final String STORE_NAME = "level";

    /**
     * Returns the stored level, or 0 when nothing is stored yet or the store cannot be read.
     */
    public final int readLevel() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (store.getNumRecords() > 0) {
                    // Record IDs start at 1, so this reads the first record added. The text is
                    // parsed back from the bytes getBytes wrote.
                    return Integer.parseInt(new String(store.getRecord(1)));
                }
            } finally {
                // Closing in finally pairs every open with a close, even when a read throws.
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    // stores the first value
    public final void writeLevel(String level) {
        store(level, false);
    }

    // replaces the stored value
    public final void saveLevel(String level) {
        store(level, true);
    }

    private void store(String level, boolean replace) {
        byte[] data = level.getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (replace) {
                    // setRecord needs record 1 to exist. Before writeLevel has added it, the
                    // exception is caught and printed, and nothing is stored.
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
}

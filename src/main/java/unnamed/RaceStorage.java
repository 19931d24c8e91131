package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record store: record 1 holds the horse stats, record 2 the cash saved at Exit. Store errors
 * are dropped.
 */
public final class RaceStorage {
    public static void store(String s) {
        write(1, s);
    }

    /** The stored stats, or "" when nothing is stored. */
    public static String readScore() {
        return read(1);
    }

    static void write(int id, String s) {
        try {
            RecordStore rs = RecordStore.openRecordStore("HorseRacing", true);
            byte[] data = s.getBytes();
            while (rs.getNumRecords() < id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    static String read(int id) {
        String s = "";
        try {
            RecordStore rs = RecordStore.openRecordStore("HorseRacing", true);
            if (rs.getNumRecords() >= id) {
                byte[] data = rs.getRecord(id);
                if (data != null) {
                    s = new String(data);
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return s;
    }
}

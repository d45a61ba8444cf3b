package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Storage and resources. Each numbered record is a record store of its own holding one record:
 * 0 the options, 1 the scores, 2 and 3 the saved one- and two-player games. A record is written
 * by openRecordOutput and stored by closeRecords.
 */
public final class Prefs {
    private static final String STORE = "hg";

    private static int outputRecord = -1;
    private static ByteArrayOutputStream output;

    public static boolean recordExists(int record) {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(STORE + record)) {
                return true;
            }
        }
        return false;
    }

    public static DataInputStream openRecordInput(int record) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE + record, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return new DataInputStream(new ByteArrayInputStream(new byte[0]));
        }
    }

    public static DataOutputStream openRecordOutput(int record) {
        outputRecord = record;
        output = new ByteArrayOutputStream();
        return new DataOutputStream(output);
    }

    /** Stores what was written since openRecordOutput. */
    public static void closeRecords() throws IOException {
        try {
            byte[] data = output.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE + outputRecord, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new IOException(e.toString());
        } finally {
            output = null;
        }
    }

    public static InputStream openResource(String name) {
        return Prefs.class.getResourceAsStream(name);
    }
}

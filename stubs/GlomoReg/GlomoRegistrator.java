/*
 * Stand-in for the Glomo registration (activation) library, which can't be had.
 * It checks the suite's descriptor and keeps the demo minutes played; it is the
 * licence server too, and that one always refuses: the game is never registered.
 */
package GlomoReg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GlomoRegistrator {

    private static final String STORE = "GlomoReg";

    public GlomoRegistrator(MIDlet m) {
    }

    // "" when each "name, icon, class" entry is the suite's MIDlet-n attribute, else why not
    public static String CheckMidletsSecutiry(MIDlet m, String[] midlets) {
        for (int i = 0; i < midlets.length; i++) {
            String attribute = m.getAppProperty("MIDlet-" + (i + 1));
            if (attribute == null || !attribute.trim().equals(midlets[i].trim())) {
                return "MIDlet-" + (i + 1) + " is not " + midlets[i];
            }
        }
        return "";
    }

    public boolean isRegistered() {
        return false;
    }

    // the demo minutes played so far
    public int getDemoModeElapsed() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            int minutes = 0;
            if (store.getNumRecords() != 0) {
                minutes = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
            }
            store.closeRecordStore();
            return minutes;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setDemoModeElapsed(int minutes) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(minutes);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}

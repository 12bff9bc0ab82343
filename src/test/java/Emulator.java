/*
 * Drives the game inside MicroEmulator from JUnit. init builds a headless emulator with an
 * in-memory record store and the given descriptor, launch starts the MIDlet, and startGame also
 * waits for the main menu, state 8. Keys go through the emulated display with pauses around each
 * press and release, and the game's private static fields are read and written by reflection.
 * waitForState is how tests keep in step with the game thread.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the suite in MicroEmulator's headless mode, as its --headless start does,
 * with the game's classes on the test's class path so that a test can look at them.
 */
final class Emulator {

    /**
     * Key codes handed unchanged to the display's keyPressed; the tests also send -3 and -4
     * directly.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;

    static Common common;

    // sets the emulator up with a descriptor; the MIDlet starts with launch()
    static void init(String jad) {
        new Headless();
        common = (Common) MIDletBridge.getMicroEmulator();
        // Record stores are kept in memory for this run, so relaunching in the same JVM still
        // finds what the game saved.
        common.initParams(new ArrayList(Arrays.asList(new String[] {
            "--rms", "memory", "--usesystemclassloader", "--propertiesjad", jad, "GameMidlet"})),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
    }

    static void launch() {
        common.initMIDlet(true);
    }

    // starts the game from the suite's descriptor and waits for the main menu
    static void startGame() {
        init(System.getProperty("jad"));
        launch();
        waitForState(8);
    }

    static void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // The 150 ms waits give the game loop time to see the key held and then released.
        sleep(150);
        display.keyReleased(key);
        sleep(150);
    }

    static void press(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // Each char widens to its code, which for a digit is the MIDP number-key code, so
            // "629" presses 6, 2 and 9.
            press(keys.charAt(i));
        }
    }

    static boolean ended() {
        // Ending the MIDlet returns the emulator to its launcher, so this is true only once the
        // game has finished.
        return MIDletBridge.getCurrentMIDlet() instanceof Launcher;
    }

    static int state() {
        return ((Integer) get(GameCanvas2.class, "gameState")).intValue();
    }

    static void waitForState(int state) {
        // Polls up to 200 times at 50 ms, about ten seconds, then fails naming the state actually
        // reached.
        for (int i = 0; i < 200 && state() != state; i++) {
            sleep(50);
        }
        if (state() != state) {
            throw new AssertionError("state " + state() + ", not " + state);
        }
        // setState goes on after it has set the state
        sleep(300);
    }

    static void waitUntilEnded() {
        // Unlike waitForState this does not fail on timeout; callers assert ended themselves.
        for (int i = 0; i < 200 && !ended(); i++) {
            sleep(50);
        }
    }

    static Object get(Class type, String name) {
        try {
            // Static fields only, since the receiver is null; any reflection error is rethrown
            // unchecked.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void writeRecord(String store, byte[] data) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(store, true);
        recordStore.addRecord(data, 0, data.length);
        recordStore.closeRecordStore();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}

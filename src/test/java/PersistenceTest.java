import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PersistenceTest {

    // forgets what the game holds in memory, then starts the MIDlet again
    static void restart() {
        Emulator.waitUntilEnded();
        assertTrue(Emulator.ended());
        Emulator.sleep(500);
        MusicPlayer.setEnabled(false);
        // The static fields outlive the MIDlet here, so they are cleared to show that the values
        // come back from the record stores and not from memory.
        Branding.names = null;
        Branding.playerName = null;
        // Level and state fields go back to 0 as on a fresh start.
        Emulator.set(GameCanvas2.class, "continueLevel", new Integer(0));
        Emulator.set(GameCanvas2.class, "maxLevel", new Integer(0));
        Emulator.set(GameCanvas2.class, "gameState", new Integer(0));
        Emulator.launch();
        Emulator.waitForState(8);
    }

    @Test
    public void theSavedStateSurvivesARestart() throws Exception {
        Emulator.startGame();
        // Sound starts off, so this turns it on, and a restart must keep it on.
        MenuTest.choose("SOUND OFF");
        Emulator.waitForState(8);
        Branding.playerName = "SAVED";
        // 500 beats every entry of a default table, so it goes first.
        Branding.saveScore("BEST", 500);
        // 2-2-4-6-6 opens every level, and the gallery shows them
        Emulator.press("22466");
        Emulator.waitForState(8);
        assertEquals("CONTINUE", MenuTest.lines()[0]);
        MenuTest.choose("GALLERY");
        Emulator.waitForState(17);
        Emulator.press(-4);
        assertEquals(2, Branding.selected);
        // the picture loads before the next key counts
        Emulator.sleep(1000);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(8);
        // yes to the exit question saves and ends the MIDlet
        MenuTest.choose("EXIT");
        Emulator.waitForState(15);
        Emulator.press(Emulator.FIRE);
        restart();

        assertTrue(MusicPlayer.isEnabled());
        assertEquals("SAVED", Branding.playerName);
        assertEquals("BEST", Branding.names[0]);
        assertEquals(500, Branding.values[0]);
        // The key sequence leaves the continue level at 999, and it must survive the restart.
        assertEquals(999, ((Integer) Emulator.get(GameCanvas2.class, "continueLevel")).intValue());
        assertEquals("CONTINUE", MenuTest.lines()[0]);

        // destroyApp saves too
        Branding.playerName = "OTHER";
        // This calls destroyApp directly, not by way of the exit question.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        restart();
        assertEquals("OTHER", Branding.playerName);
    }
}

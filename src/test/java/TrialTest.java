/*
 * Checks that a trial already at its demo-minute limit still starts, then ends by itself.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialTest {

    @Test
    public void theGameEndsOnceTheDemoMinutesAreUsed() throws Exception {
        Emulator.init(System.getProperty("jad"));
        // three demo minutes were played before
        Emulator.writeRecord("GlomoReg", new byte[] {0, 0, 0, 3});
        Emulator.launch();
        Emulator.sleep(1000);
        // One second in, the game is still running, because the demo-over notice stays up three
        // seconds before the MIDlet ends.
        assertFalse(Emulator.ended());
        Emulator.waitUntilEnded();

        assertTrue(Emulator.ended());
    }
}

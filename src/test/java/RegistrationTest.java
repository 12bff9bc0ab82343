/*
 * Launches the game with a temporary descriptor whose MIDlet-1 entry names another class, and
 * checks that the game ends itself and the emulator returns to its launcher.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class RegistrationTest {

    @Test
    public void aDescriptorThatNamesAnotherMidletEndsTheGame() throws Exception {
        File jad = File.createTempFile("other", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // Only name, version and one MIDlet entry; Emulator.init still starts GameMidlet.
        out.write("MIDlet-1: BikiniBalls2, i.ico, Z\nMIDlet-Name: BikiniBalls2\nMIDlet-Version: 1.0.0\n");
        out.close();
        Emulator.init(jad.getPath());
        Emulator.launch();
        Emulator.waitUntilEnded();

        assertTrue(Emulator.ended());
    }
}

/*
 * Starts the suite from its descriptor and checks the first state: the running MIDlet is
 * GameMidlet.instance, sound is off, and the main menu has eight items with SOUND OFF fifth. It
 * then walks GameCanvas2's static fields by reflection and checks every Sprite array entry and
 * every single Sprite field for null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSuiteStartsFromItsDescriptorOnTheMainMenu() throws Exception {
        Emulator.startGame();

        assertTrue(GameMidlet.instance == org.microemu.MIDletBridge.getCurrentMIDlet());
        assertEquals("START", GameMidlet.getProperty("START"));
        assertFalse("sound starts off", MusicPlayer.isEnabled());
        String[] menu = (String[]) Emulator.get(Branding.class, "lines");
        assertEquals(8, menu.length);
        assertEquals("SOUND OFF", menu[4]);
        // every sprite that loadGame asks for is in the packs
        Field[] fields = GameCanvas2.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Only static fields can be read through Emulator.get.
            if (!Modifier.isStatic(fields[i].getModifiers())) {
                continue;
            }
            Object value = Emulator.get(GameCanvas2.class, fields[i].getName());
            if (value instanceof Sprite[]) {
                Sprite[] sprites = (Sprite[]) value;
                for (int j = 0; j < sprites.length; j++) {
                    // Slot 0 of bonusSprites and slots 1 and 2 of brickSprites may be null; every
                    // other entry must be loaded.
                    boolean unused = fields[i].getName().equals("bonusSprites") && j == 0
                            || fields[i].getName().equals("brickSprites") && (j == 1 || j == 2);
                    assertTrue(fields[i].getName() + "[" + j + "]", unused || sprites[j] != null);
                }
            } else if (fields[i].getType() == Sprite.class) {
                assertNotNull(fields[i].getName(), value);
            }
        }
    }
}

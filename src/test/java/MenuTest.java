/*
 * Plays the main menu through the emulator from one shared game start. Each test must leave the
 * game back on the menu, state 8, which the @Before waits for. choose finds an item by its label
 * in Branding's lines and presses down until selected reaches it, so tests follow labels rather
 * than positions. One test swaps MusicPlayer's players for recording proxies and puts the
 * originals back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() {
        Emulator.startGame();
    }

    @Before
    public void onTheMainMenu() {
        Emulator.waitForState(8);
    }

    static String[] lines() {
        return (String[]) Emulator.get(Branding.class, "lines");
    }

    // moves to the item with this label and fires
    static void choose(String label) {
        // The label must be in the list; otherwise indexOf gives -1, which selected never reaches.
        int item = Arrays.asList(lines()).indexOf(label);
        while (Branding.selected != item) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void upAndDownMoveAroundTheMenu() {
        int first = Branding.selected;
        Emulator.press(Emulator.DOWN);
        // The main menu has eight items, so down from the last wraps to 0.
        assertEquals((first + 1) % 8, Branding.selected);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        // Down once then up twice ends one above the start: (first + 7) % 8 is first - 1 wrapped.
        assertEquals((first + 7) % 8, Branding.selected);
    }

    @Test
    public void theHighScoreTableShowsUntilBack() {
        choose("HIGH SCORES");
        Emulator.waitForState(11);
        // Fire leaves the table open; only the left soft key closes it.
        Emulator.press(Emulator.FIRE);
        assertEquals(11, Emulator.state());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(8);
        assertEquals("HIGH SCORES", lines()[Branding.selected]);
    }

    @Test
    public void helpScrollsTheStory() {
        choose("HELP");
        Emulator.waitForState(10);
        assertTrue(lines().length > 10);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        // In help selected is the scroll offset; three ups from 2 stop at 0.
        assertEquals(2, Branding.selected);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        assertEquals(0, Branding.selected);
        Emulator.press(Emulator.LEFT_SOFT);
    }

    @Test
    public void nameEntryChangesTheNameLetterByLetter() {
        Branding.playerName = "PLAYER";
        choose("NAME");
        Emulator.waitForState(12);
        // Up on P gives Q, -4 moves the cursor to 1, and down on L gives K.
        Emulator.press(Emulator.UP);
        Emulator.press(-4);
        Emulator.press(Emulator.DOWN);
        assertEquals("QKAYER", Branding.playerName);
        assertEquals(1, Branding.cursor);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(8);
        assertEquals("QKAYER", Branding.playerName);
    }

    @Test
    public void soundTurnsOnAndOffAndTheLabelFollows() {
        choose("SOUND OFF");
        Emulator.sleep(300);
        // The item turns sound on and its label flips to the other state in the same row.
        assertTrue(MusicPlayer.isEnabled());
        assertEquals("SOUND ON", lines()[Branding.selected]);
        choose("SOUND ON");
        Emulator.sleep(300);
        assertFalse(MusicPlayer.isEnabled());
        assertEquals("SOUND OFF", lines()[Branding.selected]);
    }

    // a clip that notes the calls it takes, where the machine has no sound device
    static Player clip(final Vector calls) {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    calls.addElement(method.getName());
                    // getState reports PREFETCHED; every other call returns null.
                    return method.getName().equals("getState") ? new Integer(Player.PREFETCHED) : null;
                }
            });
    }

    @Test
    public void aLoopedTrackAfterAnotherStillLoops() {
        Object clips = Emulator.get(MusicPlayer.class, "players");
        Vector first = new Vector();
        Vector looped = new Vector();
        Emulator.set(MusicPlayer.class, "players", new Player[] {clip(first), clip(looped)});
        MusicPlayer.setEnabled(true);
        MusicPlayer.play(0, false);
        Emulator.sleep(300);
        MusicPlayer.play(1, true);
        Emulator.sleep(300);
        MusicPlayer.setEnabled(false);
        // The original players are restored before the asserts, so a failed assert does not leave
        // the proxies in place.
        Emulator.set(MusicPlayer.class, "players", clips);
        assertTrue(first.contains("start"));
        assertTrue("it listens for its end", looped.contains("addPlayerListener"));
    }

    @Test
    public void theGalleryBeforeAnyLevelSaysSo() {
        choose("GALLERY");
        Emulator.waitForState(17);
        assertEquals("COMPLETE A LEVEL TO SEE ITS PICTURE", String.join(" ", lines()));
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void aboutShowsTheSuiteVersion() {
        choose("ABOUT");
        Emulator.waitForState(13);
        assertEquals("VERSION : 1.0.0", lines()[1]);
        Emulator.press(Emulator.LEFT_SOFT);
    }

    // the main menu is made again on the way back from help
    static void remakeTheMenu() {
        // The menu's items are rebuilt when it is shown again, which makes a change to wapEnabled
        // appear.
        choose("HELP");
        Emulator.waitForState(10);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(8);
    }

    @Test
    public void withWapOnMoreAsksToOpenThePage() {
        GameMidlet.wapEnabled = true;
        remakeTheMenu();
        choose("MORE GAMES");
        Emulator.waitForState(14);
        assertEquals("OPEN THE WEB PAGE?", lines()[0]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(8);
        assertTrue("the emulator opens no page, so the game goes on", GameMidlet.started);
        GameMidlet.wapEnabled = false;
        remakeTheMenu();
        // With WAP off, MORE GAMES is gone and ABOUT moves up to index 6.
        assertEquals("ABOUT", lines()[6]);
    }

    @Test
    public void theExitQuestionGoesBackOnBack() {
        choose("EXIT");
        Emulator.waitForState(15);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(8);
        assertFalse(Emulator.ended());
    }

    @Test
    public void sixSixSixTwoNineShowsThePortingCredits() {
        // Typed on the main menu, this digit sequence opens the credits screen, state 16.
        Emulator.press("66629");
        Emulator.waitForState(16);
        assertEquals("PORTING:", lines()[0]);
        Emulator.press(Emulator.FIRE);
    }
}

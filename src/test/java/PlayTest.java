/*
 * Plays levels through the emulator, reading and setting GameCanvas2's private static fields such
 * as level, lives, score, balls and bricks. Before each test, newGame backs out of whatever screen
 * the last test left to the main menu, starts a game and waits through the level intro to play,
 * state 4. Several tests place the ball or a bonus directly and sleep while the game loop acts on
 * it. Others pause first and call hitBrick by reflection, so only their own hits count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class PlayTest {

    @BeforeClass
    public static void start() {
        Emulator.startGame();
    }

    static int value(String name) {
        return ((Integer) Emulator.get(GameCanvas2.class, name)).intValue();
    }

    static void set(String name, int value) {
        Emulator.set(GameCanvas2.class, name, new Integer(value));
    }

    static boolean paused() {
        return ((Boolean) Emulator.get(GameCanvas2.class, "paused")).booleanValue();
    }

    static MenuState ball() {
        return ((MenuState[]) Emulator.get(GameCanvas2.class, "balls"))[0];
    }

    static Slot[][] bricks() {
        return (Slot[][]) Emulator.get(GameCanvas2.class, "bricks");
    }

    // puts the ball at x, y with a direction
    static void throwBall(int x, int y, int dx, int dy) {
        MenuState ball = ball();
        ball.moving = true;
        // Positions are stored shifted left by 4, so x = 100 becomes 1600.
        ball.fixedX = x << 4;
        ball.fixedY = y << 4;
        ball.dx = dx;
        ball.dy = dy;
    }

    // launches the ball, then sends it past the platform
    static void loseTheBall() {
        Emulator.press(Emulator.FIRE);
        // Placed 10 pixels below the platform's y and 40 right of its centre, moving straight down
        // at 8.
        throwBall(value("playerCenterX") + 40, value("playerY") + 10, 0, 8);
    }

    static void hold(int key, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Emulator.sleep(millis);
        display.keyReleased(key);
    }

    // the level intro, its picture drawn with the progress bar, then a key starts play
    static void waitForPlay() {
        Emulator.waitForState(1);
        // Allows up to five seconds for the intro's progress to pass 100, reaching 101.
        for (int i = 0; i < 100 && value("progressValue") <= 100; i++) {
            Emulator.sleep(50);
        }
        assertEquals(101, value("progressValue"));
        Emulator.sleep(300);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(4);
    }

    // from wherever the last test left the game, a new game at level 1
    @Before
    public void newGame() {
        // Up to 20 steps of backing out: state 9 leaves through its MENU item, states 2 and 6 move
        // on without a key, and any other screen gets the left soft key.
        for (int i = 0; i < 20 && Emulator.state() != 8; i++) {
            if (Emulator.state() == 9) {
                MenuTest.choose("MENU");
            } else if (Emulator.state() != 2 && Emulator.state() != 6) {
                // those two wait for two seconds without a key
                Emulator.press(Emulator.LEFT_SOFT);
            }
            Emulator.sleep(300);
        }
        Emulator.waitForState(8);
        MenuTest.choose("START");
        waitForPlay();
    }

    @Test
    public void aNewGameLoadsTheFirstMap() {
        assertEquals(1, value("level"));
        assertEquals(5, value("lives"));
        assertEquals(0, value("score"));
        // map 1: two empty rows, then a, b, f and g
        Slot[][] bricks = bricks();
        // bricks is indexed by row then column; index is the brick kind and state its hits left.
        assertEquals(0, bricks[1][0].index);
        assertEquals(1, bricks[2][0].index);
        assertEquals(2, bricks[2][0].state);
        assertEquals(2, bricks[3][5].index);
        assertEquals(3, bricks[3][5].state);
        assertEquals(6, bricks[4][10].index);
        assertEquals(7, bricks[5][3].index);
        assertEquals(0, bricks[6][3].index);
        // Map 1 has 11 columns whose bricks take 2, 3, 1 and 1 hits, so brickCount starts at 11 *
        // 7 = 77.
        assertEquals(11 * (2 + 3 + 1 + 1), value("brickCount"));
    }

    @Test
    public void thePlatformMovesWithinTheWalls() {
        int start = value("playerCenterX");
        hold(-4, 3000);
        int right = value("playerCenterX");
        assertTrue(right > start);
        // The platform's edge may pass a wall by at most one playerStep.
        assertTrue(right + value("playerWidth") / 2 <= value("gridLeft") + value("gridWidth") + value("playerStep"));
        hold(-3, 3000);
        int left = value("playerCenterX");
        assertTrue(left < start);
        assertTrue(left - value("playerWidth") / 2 >= value("gridLeft") - value("playerStep"));
    }

    @Test
    public void theBallBouncesOffWallsPlatformAndBricks() {
        Emulator.press(Emulator.FIRE);
        assertTrue("launched", ball().moving);
        // the left wall
        throwBall(value("gridLeft") + 6, 120, -3, -1);
        Emulator.sleep(500);
        assertTrue(ball().dx > 0);
        // the platform
        throwBall(value("playerCenterX"), value("playerY") - 20, 0, 15);
        Emulator.sleep(1000);
        assertTrue(ball().dy < 0);
        // a one-hit brick of the lowest row breaks and scores
        Slot brick = bricks()[5][5];
        // Started 30 pixels below the brick and moving straight up, the ball reaches it within the
        // sleep.
        throwBall(brick.left + 7, brick.top + 30, 0, -15);
        Emulator.sleep(1500);
        assertEquals(0, brick.state);
        assertEquals(1, value("score"));
        assertTrue(ball().dy > 0);
    }

    static void hit(Slot brick) throws Exception {
        // hitBrick is private and static, so it is invoked with a null receiver.
        Method hitBrick = GameCanvas2.class.getDeclaredMethod("hitBrick", new Class[] {MenuState.class, Slot.class});
        hitBrick.setAccessible(true);
        hitBrick.invoke(null, new Object[] {ball(), brick});
    }

    @Test
    public void bricksTakeTheirHits() throws Exception {
        // map 1 with the game paused, so that only these hits count
        Emulator.press(Emulator.RIGHT_SOFT);
        Slot[][] bricks = bricks();
        hit(bricks[2][0]);
        assertEquals("a two-hit brick stands one hit", 1, bricks[2][0].index);
        hit(bricks[2][0]);
        assertTrue(bricks[2][0].index < 0);
        hit(bricks[3][0]);
        assertEquals("a three-hit brick", 2, bricks[3][0].state);
        assertEquals(3, value("score"));
        // Kinds 5 and 3 are written onto paused map 1 bricks to test them.
        bricks[4][0].index = 5;
        hit(bricks[4][0]);
        assertEquals("5 can't be broken", 5, bricks[4][0].index);
        assertEquals(1, bricks[4][0].state);
        bricks[5][0].index = 3;
        hit(bricks[5][0]);
        assertEquals("3 vanishes, to come back", -101, bricks[5][0].index);

        // map 2: d (4) sets off the lowest row's first h (8), whose blast hits its neighbours
        Emulator.press(Emulator.RIGHT_SOFT);
        // Unpaused, the level-ending sequence moves on to map 2; fire then skips to its intro.
        Emulator.press("53835");
        Emulator.waitForState(1);
        Emulator.sleep(300);
        Emulator.press(Emulator.FIRE);
        waitForPlay();
        Emulator.press(Emulator.RIGHT_SOFT);
        bricks = bricks();
        assertEquals(4, bricks[2][5].index);
        assertEquals(8, bricks[3][0].index);
        hit(bricks[2][5]);
        assertTrue(bricks[4][0].index < 0);
        assertTrue(bricks[4][1].index < 0);
        // The blast sets off the neighbouring h, marked -103, while the plain brick at [4][2]
        // stays whole.
        assertEquals("the next bomb goes off in turn", -103, bricks[3][1].index);
        assertEquals(1, bricks[4][2].index);
    }

    @Test
    public void aCaughtBonusTakesEffect() {
        MenuState bonus = ((MenuState[]) Emulator.get(GameCanvas2.class, "fallingBonuses"))[0];
        bonus.x = value("playerCenterX") - 6;
        bonus.y = value("playerY") - 6;
        // Kind 7 is an extra life; once caught the bonus's type goes back to 0.
        bonus.type = 7;
        Emulator.sleep(500);
        assertEquals("an extra life", 6, value("lives"));
        assertEquals(0, bonus.type);
    }

    @Test
    public void losingTheLastBallCostsALifeAndRestartsTheLevel() {
        loseTheBall();
        Emulator.waitForState(6);
        // Five lives at the start, so one lost ball leaves four and the level restarts through
        // state 6.
        assertEquals(4, value("lives"));
        waitForPlay();
        assertFalse("the ball waits on the platform", ball().moving);
        assertEquals(1, value("level"));
    }

    @Test
    public void withNoLivesLeftTheGameEndsAndAHighScoreAsksForTheName() {
        set("lives", 1);
        set("score", 100);
        loseTheBall();
        // 100 beats the table, so the game opens name entry, state 12, and fire stores it and
        // shows the table, state 11.
        Emulator.waitForState(12);
        Branding.playerName = "WINNER";
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(11);
        assertEquals("WINNER", Branding.names[0]);
        assertEquals(100, Branding.values[0]);

        Emulator.press(Emulator.LEFT_SOFT);
        newGame();
        set("lives", 1);
        loseTheBall();
        Emulator.waitForState(11);
        Emulator.sleep(500);
        // A score of 0 goes straight to the table, with no name entry.
        assertEquals("a score of 0 enters no table", 11, Emulator.state());
    }

    @Test
    public void clearingTheCountedBricksGoesToTheNextLevel() {
        Slot[][] bricks = bricks();
        for (int row = 0; row < bricks.length; row++) {
            for (int col = 0; col < bricks[row].length; col++) {
                bricks[row][col].index = 0;
                bricks[row][col].state = 0;
            }
        }
        // Of these three, only kind 1 is counted in brickCount; kinds 3 and 5 stand but are not
        // counted.
        bricks[2][0].index = 1;
        bricks[2][0].state = 1;
        bricks[3][0].index = 3;
        bricks[3][0].state = 1;
        bricks[4][0].index = 5;
        bricks[4][0].state = 1;
        set("brickCount", 0);
        Emulator.sleep(500);
        // The zero written to brickCount is replaced by a recount, not taken as a cleared level.
        assertEquals("one counted brick stands", 4, Emulator.state());
        assertEquals(1, value("brickCount"));

        bricks[2][0].index = 0;
        bricks[2][0].state = 0;
        set("brickCount", 0);
        // With no counted brick left the level ends: state 2, then level 2's intro, state 1.
        Emulator.waitForState(2);
        assertEquals(2, value("level"));
        Emulator.waitForState(1);
    }

    @Test
    public void pauseAndTheInGameMenu() {
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(paused());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(paused());

        Emulator.press(Emulator.LEFT_SOFT);
        // Left soft opens the in-game menu, state 9, which uses the same help and sound items.
        Emulator.waitForState(9);
        MenuTest.choose("HELP");
        Emulator.waitForState(10);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(9);
        MenuTest.choose("SOUND OFF");
        Emulator.sleep(300);
        assertTrue(MusicPlayer.isEnabled());
        MenuTest.choose("SOUND ON");
        Emulator.sleep(300);
        MenuTest.choose("CONTINUE");
        Emulator.waitForState(4);
        // Sound was turned on then off, so play resumes with it disabled.
        assertFalse(MusicPlayer.isEnabled());
    }

    @Test
    public void hidingTheScreenAndPauseAppPause() throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Showing another screen hides the canvas, which pauses the game; the right soft key
        // resumes it.
        display.setCurrent(new Form("call"));
        Emulator.sleep(300);
        display.setCurrent(GameMidlet.canvas);
        Emulator.sleep(300);
        assertTrue(paused());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(paused());

        // pauseApp pauses at once; after startApp play waits for the right soft key.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(paused());
        MIDletBridge.getMIDletAccess().startApp();
        Emulator.sleep(500);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(paused());
    }

    @Test
    public void keySequencesGiveNineLivesAndFinishTheLevel() {
        // 629 gives nine lives; 53835 ends the level, leading to level 2.
        Emulator.press("629");
        assertEquals(9, value("lives"));
        Emulator.press("53835");
        Emulator.waitForState(2);
        assertEquals(2, value("level"));
    }

    @Test
    public void continueResumesTheSavedLevelLivesAndScore() {
        Emulator.press("53835");
        Emulator.waitForState(1);
        int lives = value("lives");
        int score = value("score");
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForState(9);
        MenuTest.choose("MENU");
        Emulator.waitForState(8);
        set("lives", 1);
        set("score", 7);
        MenuTest.choose("CONTINUE");
        waitForPlay();
        assertEquals(2, value("level"));
        assertEquals(lives, value("lives"));
        assertEquals(score, value("score"));
    }
}

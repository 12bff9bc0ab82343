/*
 * Checks the high-score table rules: reset builds its default only while names is null,
 * checkHighScore needs a score strictly above the last entry, and saveScore inserts at the first
 * rank beaten.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrandingTest {

    @Test
    public void aScoreTakesItsRankAndPushesTheLastOff() {
        Branding.names = null;
        Branding.playerName = "PLAYER";
        Branding.reset();
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, Branding.values);
        Branding.values[0] = 45;
        Branding.reset();
        assertEquals("a table made is kept", 45, Branding.values[0]);

        assertTrue(Branding.checkHighScore(35));
        Branding.saveScore("ANN", Branding.points);
        assertArrayEquals(new String[] {"PLAYER", "PLAYER", "ANN", "PLAYER", "PLAYER"}, Branding.names);
        // 35 beats 30 at rank 2, so 30 and 20 move down one and 10 drops off.
        assertArrayEquals(new int[] {45, 40, 35, 30, 20}, Branding.values);

        assertTrue(Branding.checkHighScore(21));
        // The last value is now 20, so 21 qualifies and 20 does not.
        assertFalse("an equal score does not enter", Branding.checkHighScore(20));
        assertFalse(Branding.checkHighScore(0));
    }
}

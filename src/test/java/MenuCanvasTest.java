/*
 * Reads a hiscore record shorter than the full layout back into the menu's static score arrays.
 */
import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/** The hiscore record as the menu reads it back. */
public class MenuCanvasTest {
    @Test
    public void aShortRecordLeavesTheLaterScoresAsTheyWere() throws Exception {
        Handset.boot();
        MenuCanvas.newHiscore = false;
        MenuCanvas menu = new MenuCanvas();
        for (int[] scores : new int[][] {MenuCanvas.kickoffScores, MenuCanvas.penaltyScores, MenuCanvas.footbagScores}) {
            Arrays.fill(scores, 9);
        }
        // Seven bytes hold three two-byte scores, low byte first, which fill each game's first
        // entry; the lone last byte changes nothing.
        Handset.storeScores(new byte[] {1, 0, 2, 0, 3, 0, 4});
        menu.loadScores();
        assertArrayEquals(new int[] {1, 9, 9}, MenuCanvas.kickoffScores);
        assertArrayEquals(new int[] {2, 9, 9}, MenuCanvas.penaltyScores);
        assertArrayEquals(new int[] {3, 9, 9}, MenuCanvas.footbagScores);
    }
}

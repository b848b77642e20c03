/*
 * Tests the penalty game on the running MIDlet, waiting for its thread before each key, and on a
 * PenaltyCanvas built and reset with no MIDlet loop. In the direct tests shoot places both
 * markers, leaves only the vertical one moving and gives the fire key that stops it, which is when
 * the canvas picks the hole hit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Penalty: played through the menus, then its hit test, shuffle and bonus. */
public class PenaltyCanvasTest {
    @After
    public void quit() {
        Handset.quit();
    }

    @Test
    public void aHitScoresItsHoleAndMissesScoreNothingUntilTheBallsAreUsed() {
        MenuCanvas menu = Handset.mainMenu();
        // Play, the second game, the first difficulty.
        Handset.choose(menu, 0, 1, 0);
        PenaltyCanvas penalty = Handset.shown(PenaltyCanvas.class);
        // the aim point is the markers' position + 7: hole 2 at (58, 64), then far right of the board
        int[] stopX = {51, 96, 96, 96};
        int[] stopY = {58, 76, 76, 76};
        int value = 0;
        for (int shot = 0; shot < 4; shot++) {
            int x = stopX[shot], y = stopY[shot], shots = shot + 1;
            // Each fire is pressed once the marker, moving right or down, has reached its aim.
            Handset.until("the horizontal marker at " + x, () -> penalty.markerX >= x && penalty.velX > 0);
            Handset.press(Handset.FIRE);
            Handset.until("the vertical marker at " + y, () -> penalty.markerY >= y && penalty.velY > 0);
            Handset.press(Handset.FIRE);
            Handset.until("the shot", () -> penalty.shotCount == shots);
            if (shot == 0) {
                assertEquals(2, penalty.targetIndex);
                // resetShot reshuffles shotScores, so the hole's value is kept now for the checks
                // after.
                value = penalty.shotScores[2];
            } else {
                assertEquals(-1, penalty.targetIndex);
            }
            // velX turning non-zero means the next shot has begun; after the fourth the results
            // show instead.
            Handset.until("the next shot or the results", () -> shots < 4 ? penalty.velX != 0 : penalty.showResults);
            assertEquals(shot == 0 ? value : 0, PenaltyCanvas.results[shot]);
        }
        assertEquals(value, penalty.totalScore);
        // On the results, fire goes back to the menu, which takes the total as the best.
        Handset.press(Handset.FIRE);
        Handset.shown(MenuCanvas.class);
        assertEquals(value, MenuCanvas.penaltyScores[0]);
    }

    private static PenaltyCanvas easyPenalty() {
        Handset.boot();
        TrickSoccer.difficulty = 0;
        PenaltyCanvas penalty = new PenaltyCanvas();
        penalty.resetShot();
        return penalty;
    }

    /** Stops the vertical marker with the aim point at (x, y) and gives the hole it hits. */
    private static int shoot(PenaltyCanvas penalty, int x, int y) {
        // The markers go 7 before the aim point; velX 0 and velY 3 leave only the vertical marker
        // moving, and the fire key stops it and takes the shot.
        penalty.markerX = x - 7;
        penalty.markerY = y - 7;
        penalty.velX = 0;
        penalty.velY = 3;
        penalty.keyPressed(Handset.FIRE);
        return penalty.targetIndex;
    }

    @Test
    public void aHoleIsHitInsideItsSquaredRadiusAndTheLastOverlappingHoleWins() {
        PenaltyCanvas penalty = easyPenalty();
        // Hole 2 is at (58, 64): (65, 65) is 49 + 1 = 50 away squared, not under 50, and misses,
        // while (65, 64) at 49 hits.
        penalty.hitRadiusSq[2] = 50;
        assertEquals(-1, shoot(penalty, 58 + 7, 64 + 1));
        assertEquals(2, shoot(penalty, 58 + 7, 64));
        // With every radius this large all holes cover (58, 64), and the last index, 4, wins.
        Arrays.fill(penalty.hitRadiusSq, 10000);
        assertEquals(4, shoot(penalty, 58, 64));
    }

    @Test
    public void theShuffleKeepsEachHolesValueOffsetAndRadiusTogether() {
        PenaltyCanvas penalty = easyPenalty();
        String[] before = holes(penalty);
        // Sorting drops the holes' order, so over twenty shuffles only which value, offset and
        // radius go together is compared.
        for (int i = 0; i < 20; i++) {
            penalty.resetShot();
            assertEquals(Arrays.asList(before), Arrays.asList(holes(penalty)));
        }
    }

    private static String[] holes(PenaltyCanvas penalty) {
        String[] holes = new String[5];
        for (int i = 0; i < 5; i++) holes[i] = penalty.shotScores[i] + "/" + penalty.goalYOffsets[i] + "/" + penalty.hitRadiusSq[i];
        Arrays.sort(holes);
        return holes;
    }

    @Test
    public void reachingTheTargetEndsTheGameWith100ForEachBallLeft() {
        PenaltyCanvas penalty = easyPenalty();
        // A shot taken and a target of 0 already met: one paint ends the game and adds 100 for
        // each of the 3 balls left, 125 + 300.
        penalty.shotCount = 1;
        penalty.totalScore = 125;
        penalty.targetScore = 0;
        penalty.needsReset = true;
        penalty.paint(Handset.screen());
        assertTrue(penalty.showResults);
        assertEquals(125 + 3 * 100, penalty.totalScore);
    }
}

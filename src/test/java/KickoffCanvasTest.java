/*
 * Tests kickoff on the running MIDlet, where each step waits for the game's own thread, and on a
 * KickoffCanvas built and reset with no MIDlet loop, whose paint the test calls itself after
 * setting the canvas's fields and Ball's static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

/** Kickoff: played through the menus, then its scoring and launch rules frame by frame. */
public class KickoffCanvasTest {
    @After
    public void quit() {
        Handset.quit();
    }

    @Test
    public void twoKicksIntoTheHundredReachTheAmountEarlyAndSetANewBest() {
        MenuCanvas menu = Handset.mainMenu();
        // Play, the first game, the first difficulty.
        Handset.choose(menu, 0, 0, 0);
        KickoffCanvas kickoff = Handset.shown(KickoffCanvas.class);
        for (int kick = 1; kick <= 2; kick++) {
            int kicked = kick;
            Handset.until("the ball at the spot", () -> kickoff.kickPhase == 0 && kickoff.inputReady);
            // aimed where two frames of up leave the arc
            kickoff.arcStart = 194;
            kickoff.arcIndex = 2;
            // Holding fire charges the power; 40 is full power.
            Handset.hold(Handset.FIRE, "full power", () -> kickoff.power == 40);
            Handset.until("the ball at rest", () -> kickoff.slotsDone == kicked);
            assertEquals(100, KickoffCanvas.roundScores[kick - 1]);
        }
        Handset.until("the results", () -> kickoff.finished);
        // 125 was needed: the two balls not used add 100 each
        assertEquals(400, kickoff.totalScore);
        Handset.command("Menu");
        Handset.shown(MenuCanvas.class);
        assertEquals(400, MenuCanvas.kickoffScores[0]);
        // Handset.start zeroed the score arrays, so 400 is a new best.
        assertTrue(MenuCanvas.newHiscore);
    }

    private static KickoffCanvas easyRound() {
        Handset.boot();
        TrickSoccer.difficulty = 0;
        KickoffCanvas kickoff = new KickoffCanvas();
        kickoff.resetRound();
        return kickoff;
    }

    @Test
    public void theLastPylonPassedByMoreThanFivePixelsScoresAndNegativePointsRaiseTheAmount() {
        KickoffCanvas kickoff = easyRound();
        Graphics g = Handset.screen();
        // 605 and 606 sit either side of the margin of more than five pixels that decides the
        // score.
        int[] landings = {605, 606};
        int[] points = {-25, 100};
        // The amount starts at 125: the -25 raises it to 150, then the 100 takes it to 50.
        int[] remaining = {150, 50};
        for (int i = 0; i < 2; i++) {
            kickoff.paint(g);
            // Phase 16 with the ball on the ground, still, at the landing x has the next paint
            // score the kick.
            kickoff.kickPhase = 16;
            Ball.offsetX = landings[i] << 8;
            Ball.position = Ball.maxPosition;
            Ball.speed = 0;
            kickoff.paint(g);
            assertEquals("landed at " + landings[i], points[i], KickoffCanvas.roundScores[i]);
            assertEquals(remaining[i], kickoff.remaining);
        }
    }

    @Test
    public void theKickLaunchesTheBallByPowerAndAngle() {
        KickoffCanvas kickoff = easyRound();
        kickoff.power = 40;
        kickoff.arcIndex = 0;
        kickoff.kickPhase = 6;
        kickoff.paint(Handset.screen());
        // Full power at arc 0 gives frameSpeed 13 and velocityX 10 + 5525 / 4 = 1391.
        assertEquals(13, Ball.frameSpeed);
        assertEquals(10 + (65 * 17 * 5 >> 2), Ball.velocityX);
        // speed -195 >> 2 rounds down to -49, and the first frame moves the ball by it
        assertEquals(28672 - 49 * 15, Ball.position);
    }
}

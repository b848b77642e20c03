/*
 * Tests the footbag game two ways. The first test plays it through Handset, whose key presses
 * reach the canvas on the event thread while the MIDlet moves the game on its own, so every step
 * waits with until. The others build a JuggleCanvas with no MIDlet loop running and call
 * keyPressed and paint themselves, after setting the canvas's fields and Ball's static fields,
 * which all tests share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

/** Footbag: played through the menus, then its kicks, tricks and clock frame by frame. */
public class JuggleCanvasTest {
    @After
    public void quit() {
        // Ends the MIDlet a test started, so the next test's start or boot does not run beside it.
        Handset.quit();
    }

    @Test
    public void aFootKickScoresDropsCostABallAndTheResultCountsTheBallsLeft() {
        MenuCanvas menu = Handset.mainMenu();
        // Play, then the third game, then the first difficulty.
        Handset.choose(menu, 0, 2, 0);
        JuggleCanvas footbag = Handset.shown(JuggleCanvas.class);
        Handset.until("the first drop", () -> footbag.ballsLost == 1);
        // Each drop costs 50 points.
        assertEquals(-50, footbag.sumScore);
        Handset.until("the ball at rest", () -> Ball.speed == 0 && Ball.getLevelIndex() == 0);
        // playerX holds twice the pixel position, so the player walks right until he stands at
        // pixel 48 or beyond.
        Handset.hold(Handset.RIGHT, "the player at the ball", () -> (footbag.playerX >> 1) >= 48);
        Handset.press(Handset.UP);
        // Index 3 of hitCounts counts foot kicks, which add 25: -50 becomes -25.
        Handset.until("a foot kick", () -> JuggleCanvas.hitCounts[3] == 1);
        assertEquals(-50 + 25, footbag.sumScore);
        Handset.until("the second drop", () -> footbag.ballsLost == 2);
        assertEquals(-25 - 50, footbag.sumScore);
        // the last second of the clock
        footbag.minutes = 0;
        footbag.seconds = 1;
        Handset.until("the result", () -> footbag.showResults);
        Handset.command("Menu");
        Handset.shown(MenuCanvas.class);
        // The stored best is the final -75 plus 100 for each of the two balls still left, 125.
        assertEquals(-75 + 2 * 100, MenuCanvas.footbagScores[0]);
    }

    private static JuggleCanvas easyGame() {
        Handset.boot();
        TrickSoccer.difficulty = 0;
        // The canvas is built once difficulty is 0, and with no MIDlet loop running only the
        // test's own calls move it.
        return new JuggleCanvas();
    }

    @Test
    public void theKickHitsTheBodyPartOfTheBallsBandForTheWayThePlayerFaces() {
        JuggleCanvas footbag = easyGame();
        // facing front or back, the ball's height, the part hit (head, shoulder, knee, foot, heel) or -1
        boolean[] front = {true, true, true, true, true, false, false, false, false};
        // For example, facing front at 28000 (Ball band 1) is a foot kick, facing back at 26000
        // (band 2) a heel kick, and facing front at 26000 no hit.
        int[] position = {28000, 26000, 22000, 16000, 12000, 26000, 25000, 16000, 12000};
        int[] part = {3, -1, 2, 1, 0, 4, -1, 1, 0};
        for (int i = 0; i < part.length; i++) {
            // Each case resets the static counts, the score and the input state, so one case's
            // kick cannot count in the next.
            Arrays.fill(JuggleCanvas.hitCounts, 0);
            footbag.sumScore = 0;
            footbag.jumpOffset = 0;
            footbag.canInput = true;
            footbag.facingFront = front[i];
            // Player at pixel 56 and ball at pixel 64 (offsetX has 8 fraction bits), in reach, so
            // only height and facing choose the part.
            footbag.playerX = 56 << 1;
            Ball.offsetX = 64 << 8;
            Ball.position = position[i];
            footbag.keyPressed(Handset.UP);
            for (int p = 0; p < 5; p++) {
                assertEquals("case " + i + ", part " + p, p == part[i] ? 1 : 0, JuggleCanvas.hitCounts[p]);
            }
            // A hit adds the bodyPartPoints of its part; a miss adds nothing.
            assertEquals("case " + i, part[i] < 0 ? 0 : footbag.bodyPartPoints[part[i]], footbag.sumScore);
        }
    }

    @Test
    public void tricksRaiseTheComboAndEnoughOfThemGiveABallBack() {
        JuggleCanvas footbag = easyGame();
        Graphics g = Handset.screen();
        footbag.ballDropped = false;
        footbag.ballsLost = 1;
        // One ball down and two tricks to go before it is given back.
        footbag.tricksLeft = 2;
        int[] score = {2, 6};
        for (int trick = 0; trick < 2; trick++) {
            // Each trick starts with the ball at the top and still.
            Ball.position = 0;
            Ball.speed = 0;
            footbag.keyPressed(Handset.FIRE);
            for (int frame = 0; frame < 3; frame++) footbag.paint(g);
            // The combo grows by 2 a trick and each trick adds the new combo to both sumScore and
            // bonus: 0 + 2 = 2, then 2 + 4 = 6.
            assertEquals(2 * (trick + 1), footbag.combo);
            assertEquals(score[trick], footbag.sumScore);
            assertEquals(score[trick], footbag.bonus);
        }
        // The second trick uses up tricksLeft, which gives the lost ball back and refills the
        // count to levelLength.
        assertEquals(0, footbag.ballsLost);
        assertEquals(footbag.levelLength, footbag.tricksLeft);
    }

    @Test
    public void theClockTakesOneSecondAPaintAndShowsTheResultAtTheEnd() {
        JuggleCanvas footbag = easyGame();
        Graphics g = Handset.screen();
        Ball.position = 0;
        footbag.minutes = 1;
        footbag.seconds = 0;
        // The next tick is put one millisecond in the past, on the same int millisecond clock the
        // canvas keeps, so a tick is due at once.
        footbag.nextTickTime = (int) System.currentTimeMillis() - 1;
        footbag.paint(g);
        footbag.paint(g);
        // Two paints with a tick due take only one second: 1:00 becomes 0:59.
        assertEquals(0, footbag.minutes);
        assertEquals(59, footbag.seconds);

        // At 0:00 with a tick due, the first paint does not yet show the results and the second
        // does.
        footbag.seconds = 0;
        footbag.nextTickTime = (int) System.currentTimeMillis() - 1;
        footbag.paint(g);
        assertFalse(footbag.showResults);
        footbag.paint(g);
        assertTrue(footbag.showResults);
    }
}

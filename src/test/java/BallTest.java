/*
 * Checks Ball's flight on its static fields alone: setUp gives every field that update reads a
 * known value, then a test calls update or getLevelIndex once and reads back what changed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ball's flight, shared by all three games. */
public class BallTest {
    private static void setUp(boolean running, int position, int speed) {
        Ball.running = running;
        Ball.maxPosition = 47104;
        Ball.position = position;
        Ball.speed = speed;
        Ball.offsetX = 0;
        Ball.velocityX = 2;
        Ball.frameSpeed = 4;
    }

    @Test
    public void inTheAirGravityAndDriftWhileRunningAreThreeTimesTheIdleRates() {
        setUp(false, 10000, 0);
        Ball.update();
        assertEquals(20, Ball.speed);
        assertEquals(12, Ball.offsetX);

        // Running triples both rates: gravity goes from 20 to 60 a frame and the drift from 12 to
        // 36.
        setUp(true, 10000, 0);
        Ball.update();
        assertEquals(60, Ball.speed);
        assertEquals(36, Ball.offsetX);
    }

    @Test
    public void pastTheGroundTheBallBouncesAtHalfSpeedAndStopsBelowOneGravityStep() {
        // The ball goes 100 past the ground in one frame, so it is put back at maxPosition and its
        // speed reverses and halves, 100 to -50, while velocityX and frameSpeed halve too.
        setUp(false, 47104 - 100, 100);
        Ball.update();
        assertEquals(-50, Ball.speed);
        assertEquals(47104, Ball.position);
        assertEquals(1, Ball.velocityX);
        assertEquals(2, Ball.frameSpeed);

        // Running, the bounce of 50 is smaller than the gravity step of 60, so the ball stops at
        // 0; idle, 50 beats the step of 20 and it bounces.
        setUp(true, 47104 - 100, 100);
        Ball.update();
        assertEquals(0, Ball.speed);
        assertEquals(47104, Ball.position);
    }

    @Test
    public void theHeightFallsIntoBands() {
        // Position falls as the ball rises; each neighbouring pair, such as 26880 and 26879, sits
        // either side of a band edge, and past maxPosition gives -1.
        int[] position = {47105, 47104, 47103, 26880, 26879, 25344, 24064, 20736, 19200, 17664, 14592, 14080, 13824, 13823, 11520, 11519, 0};
        int[] level = {-1, 0, 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 11, 11};
        Ball.maxPosition = 47104;
        for (int i = 0; i < position.length; i++) {
            Ball.position = position[i];
            assertEquals("at " + position[i], level[i], Ball.getLevelIndex());
        }
    }
}

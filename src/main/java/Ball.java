import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All ball state is static and shared by every screen. offsetX and position are pixels times 256.
 * The ball image is a vertical strip of 9x9 frames, and frameBits >> 5 selects the frame.
 */
public class Ball {
    /**
     * The ground line. 47104 >> 8 is pixel row 184. PenaltyCanvas changes this value.
     */
    public static int maxPosition = 47104;

    static int offsetX = 0;
    static int position = 0;
    static int velocityX = 0;
    static int speed = 0;
    static int  frameBits = 0;
    static int  frameSpeed;   // Speed of the spin animation
    static Image ballImage;

    static int spareCounter;
    public static boolean running = false;

    /**
     * Loads the ball image
     */
    public static void loadImage() {
        try {
            ballImage = Image.createImage("/ball.png");
        } catch (IOException ioe) {
            System.out.println("Can't load ball.png");
        }
    }

    /**
     * Draws the ball to the given graphics device
     */
    public static void drawBall(Graphics g, int x, int y) {
        int frame;

        // Negative coordinates: draw at the ball's own position
        if(x < 0 && y < 0) {
            // Clips to one 9x9 cell and shifts the strip up by frame * 9, so only the selected
            // frame shows.
            g.setClip(offsetX >> 8, position >> 8, 9, 9);
            frame = (frameBits >> 5) & 0x0F;

            g.drawImage(ballImage, (offsetX) >> 8, (position >> 8) - frame * 9, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(x, y, 9, 9);
            // This branch does not mask the frame number, so callers must keep frameBits >> 5
            // inside the strip.
            frame = (frameBits >> 5);

            g.drawImage(ballImage, x, y - frame * 9, Graphics.TOP | Graphics.LEFT);
        }


    }

    /**
     * Draws the ball inside the current clip
     */
    public static void drawBallClipped(Graphics g, int x, int y) {

        int frame = frameBits >> 5;

        // clipRect intersects with the clip already set, so the ball is also cut to whatever area
        // the caller chose.
        g.clipRect(x, y, 9, 9);

        g.drawImage(ballImage, x, y - frame * 9, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Updates ball logic
     */
    public static void update() {

        // Positions are fixed point with 8 fractional bits
        if(running) {
            if (speed != 0) {
                position += speed*15;
                frameBits += frameSpeed*3;
                // Wraps the animation after frame 15. For example, 544 (frame 17) masked to 0x1E0
                // gives 32 (frame 1), and the sub-frame bits are dropped.
                if ((frameBits >> 5) >= 16) frameBits &= 0x01E0;
            }

            // Above the ground: accelerate downwards
            if (getLevelIndex() > 0) {
                // While running, gravity and horizontal drift are three times the idle values (60
                // and 18 against 20 and 6).
                speed += 60;
                offsetX += velocityX*18;
            }
            // Past the ground: bounce back with half the speed
            if (getLevelIndex() < 0) {
                // Reverses and halves the speed, then clamps the ball to the ground. A rebound
                // slower than one gravity step is stopped, which ends the bouncing. For example,
                // speed 100 becomes -50, and -50 becomes 0 when running.
                speed = -(speed >> 1);
                if (speed < 0 && speed > -60) speed = 0;
                position = maxPosition;
                velocityX = velocityX >> 1;
                frameSpeed = frameSpeed >> 1;            // Playback speed cut in half
            }
        } else {
            if (speed != 0) {
                position += speed*15;
                frameBits += frameSpeed*3;
                if ((frameBits >> 5) >= 16) frameBits &= 0x01E0;
            }

            // Above the ground: accelerate downwards
            if (getLevelIndex() > 0) {
                speed += 20;
                offsetX += velocityX*6;
            }
            // Past the ground: bounce back with half the speed
            if (getLevelIndex() < 0) {
                speed = -(speed >> 1);
                if (speed < 0 && speed > -20) speed = 0;
                position = maxPosition;
                velocityX = velocityX >> 1;
                frameSpeed = frameSpeed >> 1;            // Playback speed cut in half
            }
        }

    }

    /**
     * Simply returns level index
     */
    public static int getLevelIndex() {

        if (position > maxPosition) return -1;
        else if (position == maxPosition) return 0;
        else if (position >= 26880) return 1;
        else if (position >= 25344) return 2;
        else if (position >= 24064) return 3;
        else if (position >= 20736) return 4;
        else if (position >= 19200) return 5;
        else if (position >= 17664) return 6;
        else if (position >= 14592) return 7;
        else if (position >= 14080) return 8;
        else if (position >= 13824) return 9;
        else if (position >= 11520) return 10;
        else return 11;
    }
}

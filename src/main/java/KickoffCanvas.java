/*
 * Runs a kick-off mini-game: the player scrolls the field to aim, sets an aim arc, holds fire to
 * build power and releases it to kick, and the kick is scored by the slot between pylons where the
 * ball stops. keyPressed and keyReleased only set rates, speeds and flags. Each paint call reads
 * those values, steps the animation, hands the kick to the static Ball fields and scores the
 * landing. The game ends after totalSlots kicks or once remaining drops to zero or below. The
 * canvas shares TrickSoccer's back buffer with other screens.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KickoffCanvas
	extends Canvas
	implements CommandListener
{
	/**
	 * commandAction turns this command into a SOFT_KEY_RIGHT press and release; emptyCommand does
	 * nothing there.
	 */
	private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
	private Command emptyCommand = new Command(" ", Command.SCREEN, 1);
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_KEY_LEFT = -6;
	public static final int SOFT_KEY_RIGHT = -7;

	public final int trackLength = 1150;
	/**
	 * Equals 31 << 8. The literal 7936 used in paint and resetRound is this value: the ball's
	 * starting offsetX, and pixel x 31 once shifted.
	 */
	public final int fullScale = 7936;
	public final int meterMax = 40;
	/**
	 * Nine pylon x positions in pixels, in ascending order, which bound the eight slots; slot k
	 * runs from entry k to entry k+1. The scoring loop in paint depends on the ascending order.
	 */
	public final int[] positionsEasy = {0, 300, 450, 525, 600, 656, 750, 800, 1150};
	public final int[] positionsMedium = {0, 300, 525, 600, 750, 825, 920, 1000, 1150};
	public final int[] positionsHard = {0, 300, 400, 637, 750, 825, 881, 1000, 1150};
	/**
	 * Score for the slot that starts at the same index, so the ball landing beyond pylon m scores
	 * points[m].
	 */
	public final byte[] pointsEasy = {0, 25, 50, -25, 100, -50, 25, 10, 0};
	public final byte[] pointsMedium = {0, 0, 10, 50, -25, 10, 100, -50, 0};
	public final byte[] pointsHard = {0, 25, 0, 50, -25, 100, -50, 10, 0};
	public int[] activePositions;
	public byte[] activePoints;
	public final int slotCount = 8;
	public final int screenWrap = 200;
	public final int tileWidth = 128;

	byte hudDrawn = 0;

	/**
	 * One entry per kick; -1 marks a kick not yet taken.
	 */
	public static int[] roundScores;

	/**
	 * Indexed by kickPhase >> 1, which stays within 0..8. The offsets are multiples of the
	 * 61-pixel clip height used for manImage, so each picks a different band of that image.
	 */
	public final int[] kickOffsetY = { 0, -61, -61, 0, -122, -122, -122, 0, 0 };

	static Image bgImage;
	static Image fgImage;
	static Image manImage;
	static Image pylonImage;

	int unusedC;
	int unusedA2 = 0;
	boolean inputReady = true;
	int kickPhase = 0;
	boolean roundEnded = false;
	int slotsDone = 0;
	int totalSlots = 0;
	int totalScore = 0;
	int hitScore = 0;
	/**
	 * Points still to earn; a negative slot score raises it.
	 */
	int remaining = 0;
	/**
	 * Aim angle in degrees, kept between 186 and 246 in steps of 4 by paint.
	 */
	int arcStart;
	int arcSpeed;
	/**
	 * Grows by powerRate each frame up to meterMax.
	 */
	int power;
	int powerRate;
	int colorRed;
	int colorGreen;
	int arcIndex;
	int unusedD = 0;
	int unusedB = 50;
	int scrollSpeed = 0;
	int spareTry = 0;
	boolean flagL = true;
	// scroll positions are fixed-point values, shifted right by 8 for pixels
	int bgScroll;
	int groundScroll;
	int unusedV;
	short unusedI;
	Random random;
	boolean finished = false;
	int frameCount;
	public boolean initialized = false;
	// x/y pairs of the aiming arc offsets, indexed by arcIndex
	byte[] arcOffsets = {-3, 5, -4, 0, -5, -3, -6, -6, -7, -10, -8, -13, -9, -15, -11, -17, -13, -19, -16, -22, -19, -24, -19, -27, -23, -28, -26, -29, -28, -30, -30, -32};

	/**
	 * Drops the static image references shared by all instances.
	 */
	public static void releaseImages() 
	{
		if (bgImage != null) 
			bgImage = null;
		if (fgImage != null) 
			fgImage = null;
		if (manImage != null) 
			manImage = null;
		if (pylonImage != null) 
			pylonImage = null;
	}

	public void addCommands() 
	{
		addCommand(emptyCommand);
		addCommand(menuCommand);
		setCommandListener(this);
	}

	public void removeCommands() 
	{
		removeCommand(menuCommand);
		removeCommand(emptyCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s) 
	{
		if ((menuCommand != null) && (c == menuCommand)) 
		{
			keyPressed(SOFT_KEY_RIGHT);
			keyReleased(SOFT_KEY_RIGHT);
		}
		else if ((emptyCommand != null) && (c == emptyCommand)) 
		{
		}
	}

	/**
	 * Image load failures are ignored, so any image field may stay null. Difficulty picks the
	 * points target, the number of kicks and the slot tables.
	 */
	public KickoffCanvas() 
	{
		try {
			bgImage = Image.createImage("/kickoff_bg.png");
			fgImage = Image.createImage("/kickoff_fg.png");
			manImage = Image.createImage("/kickoff_man.png");
			pylonImage = Image.createImage("/pylon.png");
		}
		catch (IOException e) 
		{
		}

		// Created only when absent because other screens share the buffer.
		if (TrickSoccer.backBuffer == null)
			TrickSoccer.backBuffer = Image.createImage(TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
		initialized = false;
		this.totalScore = 0;
		this.hitScore = 0;
		this.slotsDone = 0;
		Ball.running = false;
		if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_EASY) 
		{
			this.remaining = 125;
			this.totalSlots = 4;
			activePositions = positionsEasy;
			activePoints = pointsEasy;
		} 
		else if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_NORMAL) 
		{
			this.remaining = 250;
			this.totalSlots = 5;
			activePositions = positionsMedium;
			activePoints = pointsMedium;
		} 
		else if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_HARD) 
		{
			this.remaining = 400;
			this.totalSlots = 6;
			activePositions = positionsHard;
			activePoints = pointsHard;
		}
		roundScores = new int[totalSlots];
		for (int i = 0; i < totalSlots; i++) 
		{
			roundScores[i] = -1;
		}
	}

	/**
	 * HUD text goes into the back buffer, while everything that moves is drawn directly on g every
	 * frame.
	 */
	protected void paint(Graphics g) 
	{
		Graphics bg;
		if (TrickSoccer.backBuffer != null) 
			bg = TrickSoccer.backBuffer.getGraphics();
		else
			bg = g;
		if (!initialized) 
		{
			removeCommands();
			addCommands();
			initialized = true;
		}
		// Scoring sets roundEnded, and the reset happens here on the next frame. Ending early
		// earns 100 per unused kick: on easy, kicks of 100 and 50 take remaining from 125 to -25,
		// which adds (4 - 2) * 100 = 200.
		if (roundEnded) 
		{
			roundEnded = false;
			resetRound();
			if ((slotsDone == totalSlots) || (remaining <= 0)) 
			{
				finished = true;
				totalScore += (totalSlots - slotsDone) * 100;
			}
		}
		// The HUD is drawn into the back buffer once per round; resetRound clears hudDrawn.
		if (hudDrawn == 0) 
		{
			drawHud(bg);
			hudDrawn++;
		}
		g.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
		g.drawImage(TrickSoccer.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Java's % keeps the sign, so a negative scroll gives offsets in -199..0 and the second
		// copy 200 px to the right fills the gap. For example, -250 gives copies at -50 and 150.
		g.drawImage(bgImage, (bgScroll >> 8) % screenWrap, 19, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bgImage, ((bgScroll >> 8) % screenWrap) + screenWrap, 19, Graphics.TOP | Graphics.LEFT);
		if (finished) 
		{
			TrickSoccer.drawResults(g, totalSlots, slotsDone, totalScore, roundScores);
		} 
		else 
		{
			if (kickPhase < 6) 
			{
				// Green at zero power, pure red at meterMax.
				colorRed = 255 * power / meterMax;
				colorGreen = 255 - colorRed;
				g.setColor(colorRed, colorGreen, 0);
				g.fillArc(76 + arcOffsets[arcIndex << 1], 12 + arcOffsets[(arcIndex << 1) + 1], 92, 92, arcStart, 5);
				// arcStart moves by 4 only while inside its bounds, so arcIndex = (arcStart - 186)
				// >> 2 stays within 0..15, matching the 16 pairs in arcOffsets. For example, 206
				// gives index 5.
				if ((arcStart > 186) && (arcSpeed < 0)) 
				{
					arcStart += arcSpeed;
					arcIndex = arcStart - 186 >> 2;
				}
				if ((arcStart < 246) && (arcSpeed > 0)) 
				{
					arcStart += arcSpeed;
					arcIndex = arcStart - 186 >> 2;
				}
			}
			g.setColor(0xffff00);
			for (int k = 0; k < slotCount; k++) 
			{
				// Each label is centred on its slot. On easy at scroll 0, slot 1 gets (300 + 450)
				// >> 1 = 375, plus 10, so x 385.
				g.drawString("" + activePoints[k], 10 + (groundScroll >> 8)
						+ (activePositions[k] + activePositions[(k + 1)] >> 1), 96, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 77, 128, 16);
			// The pylons are drawn twice. This upper band comes before the ball, and the lower
			// band drawn after the ball covers it.
			for (int k = 1; k <= slotCount; k++) 
			{ 
				g.drawImage(pylonImage, (groundScroll >> 8) + activePositions[k] + 25, 77, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(((groundScroll >> 8) % 128) + 15, 60, 50, 61);
			g.drawImage(manImage, (groundScroll >> 8) + 15, 60 + kickOffsetY[(kickPhase >> 1)], Graphics.TOP | Graphics.LEFT);
			// Runs once, since kickPhase moves past 6 this frame. A higher arcIndex trades forward
			// velocityX for more speed. With power 40 and arcIndex 0: velocityX = 10 + (65 * 17 *
			// 5 >> 2) = 1391, and speed = -195 >> 2 = -49.
			if (kickPhase == 6) 
			{
				Ball.frameSpeed = power / 3;
				Ball.velocityX = (10 + ((power + 25) * (17 - arcIndex) * 5 >> 2));
				Ball.speed = (-(power + 25) * (arcIndex + 1) * 3 >> 2);
			}
			// The phase stops at 17, which keeps kickOffsetY inside its bounds.
			if ((kickPhase > 0) && (kickPhase <= 16) ) 
			{
				kickPhase++;
			}
			// Before the kick the reset values already meet this test, so no update runs, and
			// scoring waits for kickPhase 16.
			if ((Ball.speed == 0) && (Ball.position == Ball.maxPosition)) 
			{
				Ball.velocityX = 0;
				if (kickPhase >= 16) 
				{
					hitScore = 0;
					// Keeps the last pylon the ball passed by more than 5 px. On easy with the
					// ball at 500: 305 and 455 pass and 530 fails, so the kick scores
					// pointsEasy[2] = 50.
					for (int m = 1; m <= slotCount; m++) 
					{
						if (Ball.offsetX >> 8 > activePositions[m] + 5)
							hitScore = activePoints[m];
					}
					totalScore += hitScore;
					roundScores[slotsDone] = hitScore;
					remaining -= hitScore;
					slotsDone++;
					g.setClip(0, 0, 176, 26);
					TrickSoccer.drawProgress(g, totalSlots, slotsDone, totalScore, remaining);
					roundEnded = true;
				}
			} 
			else 
			{
				Ball.update();
			}
			if (power < meterMax) 
				power += powerRate;
			// Marks the aim by moving between (70, 65) at zero power and the arc point at full
			// power. At power 20 it sits at the midpoint.
			if (kickPhase < 6) 
				Ball.drawBall(g, (70 * (meterMax - power) + (113 + arcOffsets[arcIndex * 2]) * power) / meterMax, (65 * (meterMax - power) + (58 + arcOffsets[(arcIndex * 2 + 1)]) * power) / meterMax);
			// Before the kick the ball follows the scrolled ground. Afterwards it stays at x 31
			// while the world scrolls past.
			if (kickPhase == 0) 
			{
				Ball.drawBall(g, groundScroll + 7936 >> 8, Ball.position >> 8);
			} 
			else 
			{
				Ball.drawBall(g, 31, Ball.position >> 8);
			}
			g.setClip(0, 105, 176, 28);
			for (int k = 1; k <= slotCount; k++) 
			{
				g.drawImage(pylonImage, (groundScroll >> 8) + activePositions[k], 89, Graphics.TOP | Graphics.LEFT);
			}
			// In flight the ground scrolls at twice the background rate. Otherwise scrollSpeed
			// moves the ground between 0 and -253952, which is 124 steps of 2048, so the scroll
			// stops exactly on a bound.
			if (Ball.offsetX > 7936) 
			{
				bgScroll -= Ball.velocityX * 3;
				groundScroll -= Ball.velocityX * 6;
			}
			else if (((groundScroll < 0) && (scrollSpeed > 0)) || ((groundScroll > -253952) && (scrollSpeed < 0))) 
			{
				bgScroll += (scrollSpeed >> 1);
				groundScroll += scrollSpeed;
			} 
			else 
			{
				// Reaching a bound re-enables input.
				if (scrollSpeed != 0)
					inputReady = true;
				scrollSpeed = 0;
			}
			frameCount++;
		}
	}

	/**
	 * Called once per round, so the foreground tiles use the scroll value at that moment.
	 */
	public void drawHud(Graphics g) 
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		TrickSoccer.drawProgress(g, totalSlots, slotsDone, totalScore, remaining);
		g.setClip(0, 19, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT - 19);
		g.drawImage(fgImage, (groundScroll >> 8) % tileWidth, 73, Graphics.TOP | Graphics.LEFT);
		g.drawImage(fgImage, ((groundScroll >> 8) % tileWidth) + tileWidth, 73, Graphics.TOP | Graphics.LEFT);
	}

	// puts the player and the ball back to the start for the next kick
	public void resetRound() 
	{
		hudDrawn = 0;
		this.finished = false;
		bgScroll = 0;
		groundScroll = 0;
		inputReady = true;
		arcStart = 186;
		arcSpeed = 0;
		arcIndex = 0;
		power = 0;
		powerRate = 0;
		Ball.offsetX = 7936;
		Ball.position = 28672;
		Ball.velocityX = 0;
		Ball.speed = 0;
		Ball.frameSpeed = 0;
		Ball.frameBits = 0;
		Ball.maxPosition = 28672;
		kickPhase = 0;
	}

	/**
	 * Once the game has finished, any key records a better high score and leaves.
	 */
	public void keyPressed(int key) 
	{
		if (finished) 
		{
			if (totalScore > MenuCanvas.kickoffScores[TrickSoccer.difficulty]) 
			{
				MenuCanvas.newHiscore = true;
				MenuCanvas.kickoffScores[TrickSoccer.difficulty] = totalScore;
			}
			TrickSoccer.state = TrickSoccer.STATE_KICKOFF_FINISH;
			removeCommands();
		}
		else 
		if (inputReady)
		{
			switch (key) 
			{
				case RIGHT:
				case KEY_NUM6:
					// Aiming and scrolling keys work only before the kick and while power is not
					// building.
					if ((kickPhase == 0) && (powerRate == 0)) 
					{
						inputReady = false;
						scrollSpeed = -2048;
					}
					break;
				case LEFT:
				case KEY_NUM4:
					if ((kickPhase == 0) && (powerRate == 0)) 
					{
						inputReady = false;
						scrollSpeed = 2048;
					}
					break;
				case UP:
				case KEY_NUM2:
					if ((kickPhase == 0) && (powerRate == 0)) 
					{
						inputReady = false;
						arcSpeed = 4;
					}
					break;
				case DOWN:
				case KEY_NUM8:
					if ((kickPhase == 0) && (powerRate == 0)) 
					{
						inputReady = false;
						arcSpeed = -4;
					}
					break;
				case FIRE:
				case SOFT_KEY_LEFT:
				case KEY_NUM5:
					// Away from the start, fire first scrolls back to 0. Power starts building
					// only when fire is pressed at 0.
					if (Ball.velocityX == 0) 
					{
						inputReady = false;
						if (groundScroll == 0) 
						{
							powerRate = 2;
						} 
						else 
						{
							scrollSpeed = 2048;
						}
					}
					break;
				// The menu command also lands here, but only while inputReady is true.
				case SOFT_KEY_RIGHT:
						TrickSoccer.state = TrickSoccer.STATE_KICKOFF_FINISH;
						removeCommands();
					break;
			}
		}
	}

	public void keyReleased(int key) 
	{
		switch (key) 
		{
			case RIGHT:
			case KEY_NUM6:
				inputReady = true;
				if (kickPhase == 0)
					scrollSpeed = 0;
				break;
			// scrollSpeed is left unchanged here, so a leftward scroll runs on until paint stops
			// it at 0.
			case LEFT:
			case KEY_NUM4:
				inputReady = true;
				break;
			case UP:
			case DOWN:
			case KEY_NUM2:
			case KEY_NUM8:
				inputReady = true;
				arcSpeed = 0;
				break;
			case FIRE:
			case SOFT_KEY_LEFT:
			case KEY_NUM5:
				// The !inputReady test means only a press that started the power meter can kick. A
				// press that only scrolled back has inputReady set true again by paint. inputReady
				// stays false until resetRound.
				if ((groundScroll == 0) && (kickPhase == 0) && (!inputReady)) 
				{
					powerRate = 0;
					kickPhase = 1;
				}
				break;
		}
	}
}

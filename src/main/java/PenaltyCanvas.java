/*
 * Runs one penalty round: the constructor sets attempts, marker speed, target score and hit-area
 * shrink from the difficulty, and `resetShot` prepares each shot and shuffles the targets.
 * `keyPressed` stops the sweeping markers and picks the target and ball velocity. `paint` runs
 * once per frame from the MIDlet loop: it moves the markers and ball, scores the shot, and sets
 * `needsReset` so the next frame calls `resetShot`. The round ends when the attempts run out or
 * the target score is reached. `Ball`'s static frame state is shared with this screen and with
 * `TrickSoccer`'s progress drawing.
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

/**
 * Penalty mini-game. A marker sweeps horizontally, then a second sweeps vertically. The first fire
 * key stops the horizontal sweep and the second shoots at the aim point (markerX+7, markerY+7). The
 * shot scores if that point lies inside one of five circular targets.
 */
public class PenaltyCanvas extends Canvas implements CommandListener {

 private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
 private Command emptyCommand = new Command(" ", Command.SCREEN, 1);

 public static final int UP = -1;
 public static final int DOWN = -2;
 public static final int LEFT = -3;
 public static final int RIGHT = -4;
 public static final int FIRE = -5;

 public static final int KEY_ACTION = -6;
 public static final int KEY_MENU = -7;

 public static int stepX = 30;
 public static int stepY = 60;

 public int attemptCount = 0;

 public final int startX = 18;
 public final int maxX = 98;
 public final int startY = 43;
 public final int maxY = 80;

 public final int goalXs[] = {35, 42, 58, 79, 94};
 public final int goalYs[] = {60, 76, 64, 70, 58};
 public int shotScores[] = {10, 25, 25, 50, 75};
 public int hitRadiusSq[] = {65, 60, 60, 55, 50};
 public int goalYOffsets[] = {0, 8, 8, 16, 24};
 public static int results[];
 public final int animFrames[] = {0, 1, 2, 3, 4, 3, 1, 5};

 static Image pitchImage;
 static Image keeperImage;
 static Image boardImage;
 Graphics offscreen;
 int markerX, markerY;
 int velX, velY;
 int markerSpeed;
 int levelOffset;
 boolean needsReset = false;
 byte drawn = 0;
 boolean canKick = true;
 int kicked = 0;
 int shotCount = 0;

 int totalScore = 0;
 int shotScore = 0;
 int targetScore = 0;
 int animStep = 0;
 boolean showResults = false;
 int targetIndex = 0;
 int distSq = 0;
 int bestDistSq = 0;
 int swapIndex = 0;
 int ballPosX, ballPosY;
 int unusedCounter;
 int ballVelX, ballVelY;

 Random random;

 public void releaseImages() {
  if (pitchImage != null) pitchImage = null;
  if (boardImage != null) boardImage = null;
  if (keeperImage != null) keeperImage = null;
 }

 public void addCommands() {
  addCommand(emptyCommand);
  addCommand(menuCommand);
  setCommandListener(this);
 }

 public void removeCommands() {
  removeCommand(emptyCommand);
  removeCommand(menuCommand);
  setCommandListener(this);
 }


 public void commandAction(Command command, Displayable displayable) {
  if (menuCommand != null && command == menuCommand) {
   keyPressed(KEY_MENU);
   keyReleased(KEY_MENU);
  }
  else if (emptyCommand != null && command == emptyCommand) {
  }
 }

 boolean initialized = false;

 public PenaltyCanvas() {
  try {
   pitchImage = Image.createImage("/kickoff_bg.png");
   boardImage = Image.createImage("/board.png");
   keeperImage = Image.createImage("/penalty_man.png");
  }
  catch (IOException ioe) {
  }

  // The back buffer is a static image shared by all screens, so it is created only if no earlier
  // screen made it.
  if (TrickSoccer.backBuffer == null) TrickSoccer.backBuffer = Image.createImage(TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);

  initialized = false;

  Ball.running = false;

  drawn = 0;
  totalScore = 0;



  shotScore = 0;
  kicked = 0;
  shotCount = 0;


  random = new Random();

  if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_EASY) {
   markerSpeed = 3;
   levelOffset = 0;
   targetScore = 125;
   attemptCount = 4;
  }
  else    if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_NORMAL) {
   markerSpeed = 4;
   levelOffset = 2;
   targetScore = 200;
   attemptCount = 5;
  }
  else    if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_HARD) {
   markerSpeed = 5;
   levelOffset = 4;
   targetScore = 300;
   attemptCount = 6;
  }

  results = new int[attemptCount];

  for (int i = 0; i < attemptCount; i++) results[i] = -1;

  // `Ball.maxPosition` is a static ground limit shared with the other screens, so this screen sets
  // its own value.
  Ball.maxPosition = 26880;
 }


 public void drawGoal(Graphics g) {
  // Draws the board, then five 10x8 patches cut from the same image. Each patch's vertical shift
  // comes from that slot's `goalYOffsets`, which is shuffled together with `shotScores`. The
  // starting pairs are 0 with 10, 8 with 25, 16 with 50 and 24 with 75, so each patch follows its
  // slot's score.
  g.setClip(25, 50, 78, 34);
  g.drawImage(boardImage, 25, 50, Graphics.TOP | Graphics.LEFT);

  g.setClip(42, 53, 10, 8);
  g.drawImage(boardImage, -36, (56 - goalYOffsets[0]) - 4 + 1, Graphics.TOP | Graphics.LEFT);

  g.setClip(26, 72, 10, 8);
  g.drawImage(boardImage, -52, (76 - goalYOffsets[1]) - 4, Graphics.TOP | Graphics.LEFT);

  g.setClip(56, 72, 10, 8);
  g.drawImage(boardImage, -22, (76 - goalYOffsets[2]) - 4, Graphics.TOP | Graphics.LEFT);

  g.setClip(71, 56, 10, 8);
  g.drawImage(boardImage, -7, (60 - goalYOffsets[3]) - 4, Graphics.TOP | Graphics.LEFT);

  g.setClip(92, 66, 10, 8);
  g.drawImage(boardImage, 14, (70 - goalYOffsets[4]) - 4, Graphics.TOP | Graphics.LEFT);

 }


 protected void paint(Graphics g2) {
  Graphics g = null;
  // The pitch and progress bar are drawn into the back buffer only when `drawn` is 0. Markers,
  // ball and keeper go straight to the screen every frame, over the copied buffer.
  if (TrickSoccer.backBuffer == null)  g = g2;
  else g = TrickSoccer.backBuffer.getGraphics();


  if (!initialized) {
   removeCommands();
   addCommands();

   initialized = true;
  }

  if (needsReset) {
   needsReset = false;
   // Prepare the next shot
   resetShot();

   // Reaching the target early adds 100 per unused attempt. For example, with 5 attempts and 3
   // shots taken, 200 is added.
   if (shotCount == attemptCount) {
    showResults = true;
   } else if (targetScore <= 0) {
    showResults = true;

    totalScore += 100 * (attemptCount - shotCount);
   }
  }

  if (drawn == 0) {
   // Draw the static pitch into the back buffer
   drawPitch(g);

   drawn++;
  }


  g2.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
  g2.drawImage(TrickSoccer.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

  if (showResults) {
   TrickSoccer.drawResults(g2, attemptCount, shotCount, totalScore, results);
  } else {
   g2.setColor(0xFF0000);
   g2.fillArc(markerX, 26, 15, 18, 55, 70);

   g2.fillArc(107, markerY, 18, 15, -35, 70);

   markerX += velX;
   markerY += velY;

   // A marker reverses only after it has passed its range. For example, with `velX` at 4,
   // `markerX` reaches 102, which is past 98, and then heads back.
   if (markerX > maxX || markerX < startX) velX = -velX;
   if (markerY > maxY || markerY < startY) velY = -velY;

   if (kicked > 0) {
    // `Ball.frameBits >> 5` is the ball frame index. Below y 130 the ball spins. Before a score it
    // shows frames 18, 17 and 16 as it climbs through 8-pixel height bands. Otherwise, or above y
    // 85, it shows frame 19.
    if ((ballPosY >> 8) >= 130) {
     if ((Ball.frameBits >> 5) > 15) Ball.frameBits = 480;

     if (ballVelY < 0) Ball.frameBits += 20;
     else Ball.frameBits -= 20;
    }
    else if ((ballPosY >> 8) >= 85 && shotScore == 0) {
     if ((ballPosY >> 8) < 85+13) Ball.frameBits = 576;
     else if ((ballPosY >> 8) < 85+20) Ball.frameBits = 544;
     else if ((ballPosY >> 8) < 85+28) Ball.frameBits = 512;
    } else  Ball.frameBits = 608;

    ballPosX += ballVelX;
    ballPosY += ballVelY;

    // Positions carry 8 fractional bits, so 42 is about 0.16 px/frame² of gravity. At y 180 the
    // ball stops moving sideways and its vertical speed halves each frame.
    if ((ballPosY >> 8) < 180) ballVelY += 42;
    else {
     ballVelX = 0;
     ballVelY = ballVelY / 2;
     Ball.frameBits = 0;
    }

    if (targetIndex > -1) {
     // Squared distance from the ball to the chosen target's centre. While it keeps falling, the
     // ball is still in front of the goal. The first rise means it has passed the target.
     distSq = (goalXs[targetIndex] - (ballPosX >> 8))*(goalXs[targetIndex] - (ballPosX >> 8))  + (goalYs[targetIndex] - (ballPosY >> 8))*(goalYs[targetIndex] - (ballPosY >> 8));

     // Still approaching the target: ball is drawn in front of the goal
     if (distSq <= bestDistSq && bestDistSq != -1) {
      drawGoal(g2);
      Ball.drawBall(g2, (ballPosX >> 8) - 5, (ballPosY >> 8) - 5);
      bestDistSq = distSq;
     }
     else {
      // The ball is clipped to the goal area and then drawn under the board, so it appears behind
      // the goal.
      g2.setClip(25, 50, 78, 34);
      Ball.drawBallClipped(g2, (ballPosX >> 8) - 5, (ballPosY >> 8) - 5);
      drawGoal(g2);

      // `shotScore` is 0 until the first pass, so each shot scores once. `shotCount` was raised at
      // the kick, so `shotCount-1` is this shot's slot.
      if (shotScore == 0) {
       // Update score
       shotScore = shotScores[targetIndex];
       totalScore += shotScore;
       targetScore -= shotScore;
       results[shotCount-1] = shotScore;
      }

      // A value of -1 marks the shot as scored. It stops later distance checks and lets the reset
      // below fire once the ball drops below y 123.
      bestDistSq = -1;
     }
    } else if ((ballPosY >> 8) < (markerY + 10) && ballVelY < 0) {
     ballVelY = -ballVelY;
     results[shotCount-1] = 0;
    }
   }

   if (kicked == 0 || targetIndex == -1) {
    drawGoal(g2);
    Ball.drawBall(g2, (ballPosX >> 8) - 5, (ballPosY >> 8) - 5);
   }

   if (((ballPosY >> 8) > 180) && (ballVelY == 0) || ((ballPosY >> 8) > 123 && bestDistSq == -1)) {   // It means it has bounced wide or has hit inside goal
    velX = markerSpeed;
    // 16384 and 29696 are (64, 116) in pixels, which is the kick spot.
    ballPosX = 16384;
    ballPosY = 29696;
    ballVelX = 0;
    ballVelY = 0;
    markerX = startX;
    markerY = startY;
    kicked = 0;
    bestDistSq = 99999;
    Ball.frameBits = 0;

    needsReset = true;
   }


   // `animStep` is set to 1 by the shot key and climbs to 7, which is the last index of
   // `animFrames`. The ball starts flying at step 2.
   if (animStep > 0 && animStep <= 6) animStep++;
   if (animStep == 2) kicked = 1;

   g2.setClip(36, 68, 30, 60);

   int sy = -animFrames[animStep] % 1;
   // Each keeper frame sits `stepX` pixels further right in the image. Shifting left by that
   // amount shows it through the 30x60 clip. For example, frame 3 draws the image at x = 36 - 90 =
   // -54.
   int sx = -animFrames[animStep];

   g2.drawImage(keeperImage, 36 + sx * stepX, 68 + sy * stepY, Graphics.TOP | Graphics.LEFT);
  }

 }

 public void drawPitch(Graphics g) {
  g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

  // The score and remaining-ball icons live in the cached back buffer. They refresh only because
  // `resetShot` clears `drawn`.
  TrickSoccer.drawProgress(g, attemptCount, shotCount, totalScore, targetScore);

  g.setClip(0, 19, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT - 19);
  g.drawImage(pitchImage, -43, 19-4, Graphics.TOP | Graphics.LEFT);

  g.setColor(0, 80, 0);
  g.fillRect(0, 70, TrickSoccer.SCREEN_WIDTH, 15);

  g.setColor(255, 255, 255);
  g.fillRect(0, 19+ 66, TrickSoccer.SCREEN_WIDTH, 1);

  g.setColor(100, 155, 0);
  g.fillRect(0, 19+66+1, TrickSoccer.SCREEN_WIDTH, 42);

  g.setColor(144, 203, 255);
  g.fillRect(13, 19+10, 104, 2);

  g.fillRect(120, 19+21, 2, 54);
 }

 /**
  * Resets the shot and shuffles the targets
  */
 public void resetShot() {
  canKick = true;
  showResults = false;
  needsReset = false;
  // Clearing `drawn` forces the next `paint` to redraw the pitch and progress bar.
  drawn = 0;

  Ball.frameBits = 0;
  Ball.frameSpeed = 0;

  markerX = startX;
  markerY = startY;
  velX = markerSpeed;
  velY = 0;

  ballPosX = 16384;
  ballPosY = 29696;

  targetIndex = -1;
  animStep = 0;


  int tmp;


  for (int i = 0; i < 5; i++) {
   // A Fisher–Yates shuffle. `Math.abs` keeps a negative remainder in range. For example, at `i` =
   // 3 the result is `swapIndex` 3 or 4.
   swapIndex = Math.abs(random.nextInt() % (5-i)) + i;


           // Score, patch offset and radius are swapped together, so the three arrays keep
           // describing the same slot. Target centres stay fixed.
           tmp = shotScores[i];
   shotScores[i] = shotScores[swapIndex];
   shotScores[swapIndex] = tmp;

   tmp = goalYOffsets[i];
   goalYOffsets[i] = goalYOffsets[swapIndex];
   goalYOffsets[swapIndex] = tmp;

   tmp = hitRadiusSq[i];
   // The radius moved into slot `i` loses `levelOffset`, so Normal and Hard shrink the hit areas
   // at each reset.
   hitRadiusSq[i] = hitRadiusSq[swapIndex] - levelOffset;
   hitRadiusSq[swapIndex] = tmp;
  }

 }

 /**
  * Input during the game
  *
  * @param keyCode the pressed key
  */
 public void keyPressed(int keyCode) {
  if(showResults) {
   // On the results screen any key ends the round. The high score for the current difficulty is
   // kept if it is beaten.
   if (totalScore > MenuCanvas.penaltyScores[TrickSoccer.difficulty]) {
    MenuCanvas.newHiscore = true;
    MenuCanvas.penaltyScores[TrickSoccer.difficulty] = totalScore;
   }

   TrickSoccer.state = TrickSoccer.STATE_PENALTY_FINISH;
   removeCommands();

   return;
  }

  if(!canKick) return;


  switch(keyCode) {
   case KEY_MENU:
    TrickSoccer.state = TrickSoccer.STATE_PENALTY_FINISH;
    removeCommands();
    break;
   case KEY_ACTION:
   case FIRE:
   case KEY_NUM5:

    // The first fire key turns the horizontal sweep into a vertical one. The second fire key
    // shoots.
    if (velX == 0 && velY == 0) return; // Both markers already stopped

    if (velX != 0) {
     velX = 0;
     velY = markerSpeed;
    } else {
      shotCount ++;
      velY = 0;
      shotScore = 0;
      distSq = 0;
      bestDistSq = 9999999;
      animStep = 1;
      targetIndex = -1;

      ballPosX = 16384;
      ballPosY = 29696;

      for (int i = 0; i < 5; i++) {
       // A target is hit when the aim point's squared distance is below its radius. If areas
       // overlap, the highest index wins. For example, `markerX` 28 and `markerY` 53 aim at (35,
       // 60), which is target 0's centre, at distance 0.
       if ((goalXs[i] - (markerX + 7)) * (goalXs[i] - (markerX + 7)) + (goalYs[i] - (markerY + 7)) * (goalYs[i] - (markerY + 7))  < hitRadiusSq[i]) {
        targetIndex = i;
       }
      }


      // Velocity used for a miss, aimed from the marker position. For example, markerX 57 and markerY
      // 43 give 0 and -1365. Hits use the fixed trajectories below instead.
      ballVelX = ((markerX+7)-64) * 17;
      ballVelY = ((markerY+7)-(maxY+35)-40) * 13;

      // fixed trajectories towards each target
      if (targetIndex == 0) {
       ballVelX = -407;
       ballVelY = -1100;
      } else if (targetIndex == 1) {
       ballVelX = -319;
       ballVelY = -880;
      } else if (targetIndex == 2) {
       ballVelX = -44;
       ballVelY = -990;
      } else if (targetIndex == 3) {
       ballVelX = 242;
       ballVelY = -935;
      } else if (targetIndex == 4) {
       ballVelX = 462;
       ballVelY = -1122;
      }

      for (int i = 0; i < 5; i++) {
       if ((goalXs[i] - (markerX + 7)) * (goalXs[i] - (markerX + 7)) + (goalYs[i] - (markerY + 7)) * (goalYs[i] - (markerY + 7)) < hitRadiusSq[i]) {
        targetIndex = i;
       }
      }
    }
    break;
  }
 }

 public void keyReleased(int keyCode) {
 }
}

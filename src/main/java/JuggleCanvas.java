/*
 * Runs a timed keep-up minigame on a canvas. Each paint call ticks a minute and second clock,
 * advances the shared static Ball state and counts ground contacts. It then steps the player's
 * pose state machine and draws the player, the ball and the score line, or the result table once
 * the game ends. keyPressed starts walking, turning, tricks and kicks. When the ball's height band
 * from Ball.getLevelIndex and its horizontal distance allow it, keyPressed rewrites Ball's speed,
 * frame speed and sideways velocity and adds that body part's points. keyReleased stops walking,
 * re-enables input and sets up the return to standing. The clock and ball advance only as often as
 * paint is called.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own command listener, so the Menu command is routed back into keyPressed.
 */
public class JuggleCanvas extends Canvas implements CommandListener {
  private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
  private Command emptyCommand = new Command(" ", Command.SCREEN, 1);

  /**
   * Raw negative key codes compared directly with the value passed to keyPressed and keyReleased;
   * inside this class they hide Canvas's own UP, DOWN, LEFT, RIGHT and FIRE game-action constants,
   * so no getGameAction mapping takes place.
   */
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;
  public static final int SOFT_KEY_LEFT = -6;
  public static final int SOFT_KEY_RIGHT = -7;

  /**
   * Pose numbers 0 to 25 as bytes; they fill the frame tables and are assigned to currentPose and
   * nextPose in keyPressed.
   */
  public final byte s0 = 0;
  public final byte s1 = 1;
  public final byte s2 = 2;
  public final byte s3 = 3;
  public final byte s4 = 4;
  public final byte s5 = 5;
  public final byte s6 = 6;
  public final byte s7 = 7;
  public final byte s8 = 8;
  public final byte s9 = 9;
  public final byte s10 = 10;
  public final byte s11 = 11;
  public final byte s12 = 12;
  public final byte s13 = 13;
  public final byte s14 = 14;
  public final byte s15 = 15;
  public final byte s16 = 16;
  public final byte s17 = 17;
  public final byte s18 = 18;
  public final byte s19 = 19;
  public final byte s20 = 20;
  public final byte s21 = 21;
  public final byte s22 = 22;
  public final byte s23 = 23;
  public final byte s24 = 24;
  public final byte s25 = 25;
  public byte state;

  /**
   * Maps a pose number (index 0 to 25) to a sprite sheet cell; paint splits the cell into row =
   * cell % 3 and column = cell / 3.
   */
  public final byte[] animFrameTable;
  /**
   * Alternate cell table that paint uses for poses 2, 3, 6, 7, 10, 16, 17 and 20; it differs from
   * animFrameTable only at indices 2 to 11.
   */
  public final byte[] animFrameTable2;

  /**
   * Index 0 head, 1 shoulder, 2 knee, 3 foot, 4 heel, shared by bodyPartPoints and hitCounts; the
   * result screen lists them in this order.
   */
  public final String[] bodyPartNames;
  public final int[] bodyPartPoints;
  /**
   * Static, so the counts outlive a canvas until the next constructor zeroes them.
   */
  public static int[] hitCounts = {0, 0, 0, 0, 0};

  public final int maxCount;
  /**
   * Assigned to Ball.maxPosition at start and, minus one, to Ball.position when a foot kick picks
   * the ball off the ground.
   */
  public final int eBollFull;
  public final int kTime;
  public final int eBollSmal;
  /**
   * Ball width in pixels, used with the 28 pixel player width to size the strip that paint
   * redraws.
   */
  int ballWidth;
  public final int playerHeight;
  public final int playerWidth;
  /**
   * Static count for the chosen difficulty; the game ends when ballsLost reaches it, and each
   * unused ball adds 100 to the total.
   */
  public static int ballsAvaliable;
  /**
   * Raised on each new ground contact and lowered after every levelLength tricks, so it can go
   * below zero.
   */
  public int ballsLost;

  Graphics screenGraphics;
  Image playerImage;
  /**
   * Ball left edge in whole pixels, taken from Ball.offsetX, which this class reads with 8
   * fraction bits.
   */
  int ballX;
  /**
   * Target pose; paint moves currentPose toward it one step per frame.
   */
  int nextPose;
  int currentPose;
  boolean canInput;
  boolean showResults;
  boolean gameOver;
  /**
   * Set on the first frame the ball is in band 0 and cleared only by a foot, knee, shoulder or
   * heel hit, so each drop costs once; while it is set the trick key does nothing.
   */
  boolean ballDropped;
  int startValue;
  boolean started;
  /**
   * Half-pixel units: paint draws the player at playerX >> 1, and walking adds 5, which is 2.5
   * pixels per frame.
   */
  int playerX;
  int moveDirection;
  /**
   * Vertical draw offset that also encodes the jump phase: 0 standing, -1 and -2 during the
   * shoulder hop, -3 and -6 during the head jump; keyPressed ignores keys while it is not 0.
   */
  int jumpOffset;
  boolean facingFront;
  int ballZone;
  short counter;
  /**
   * Pixel x of the player and the ball as last drawn, used to bound the next partial redraw.
   */
  int lastPlayerX;
  int startCounter;
  int lastBallX;
  int startOffset;
  int minutes;
  int seconds;
  /**
   * Millisecond time after which paint takes one second off the clock.
   */
  int nextTickTime;
  int currentTime;
  int sumScore;
  int spareValue;
  int bonus;
  /**
   * Trick chain value: it grows by 2 per finished trick and drops to 0 on any ball touch or ground
   * contact.
   */
  int combo;
  /**
   * Tricks still needed before one lost ball is given back; refilled from levelLength.
   */
  int tricksLeft;
  int levelLength;
  int dropPenalty;
  int spareLimit;
  Random Rand;

  /**
   * Static; when false, the next paint draws the full background and re-adds the commands,
   * otherwise it repaints only the strip around the last player and ball positions.
   */
  public static boolean screenInitialized = false;
  boolean spareFlag;
  int spareStep;


  public void showCommands(){
    addCommand(emptyCommand);
    addCommand(menuCommand);
    setCommandListener(this);
  }

  public void hideCommands(){
    removeCommand(menuCommand);
    removeCommand(emptyCommand);

    setCommandListener(this);
  }
  /**
   * Menu replays a press and release of key 5, so in play it performs a trick and on the result
   * screen it confirms; the blank command is accepted and ignored.
   */
  public void commandAction(Command command, Displayable displayable) {
    if(menuCommand != null && command == menuCommand){
      keyPressed(KEY_NUM5);
      keyReleased(KEY_NUM5);
    } else if(emptyCommand != null && command == emptyCommand){
    }
  }


  /**
   * Both visibility changes force a full redraw, since the partial repaint assumes the previous
   * frame is still on screen.
   */
  protected void hideNotify(){
    screenInitialized = false;
  }
  protected void showNotify(){
    screenInitialized = false;
  }


  public void releaseImage(){
    if(playerImage != null){
      playerImage = null;
    }
  }


  /**
   * Builds the tables, loads the sprite sheet, takes the clock, ball count and trick chain length
   * from TrickSoccer.difficulty and resets the shared Ball fields, so each new canvas starts a
   * fresh game.
   */
  public JuggleCanvas() {
    state = 0;
    animFrameTable = new byte[]{
            s0, s1, s4, s5, s4, s5, s8, s9, s8, s9, s11, s11, s12, s13, s14, s15, s7, s7, s7, s7, s6, s6, s2, s3, s10, s10};

    animFrameTable2 = new byte[]{
            s0, s1, s17, s18, s17, s16, s17, s16, s17, s17, s19, s19, s12, s13, s14, s15, s7, s7, s7, s7, s6, s6, s2, s3, s10, s10};
    bodyPartNames = new String[]{
            "Head", "Shoulder", "Knee", "Foot", "Heel"};
    bodyPartPoints = new int[]{
            25, 30, 20, 25, 30};
    maxCount = 999;
    eBollFull = 30208;
    kTime = 7;
    eBollSmal = 180;
    ballWidth = 9;
    playerHeight = 60;
    playerWidth = 28;
    nextPose = 0;
    currentPose = 0;
    canInput = true;
    showResults = false;
    gameOver = false;
    ballDropped = false;
    startValue = 0;
    playerX = 0;
    moveDirection = 0;
    jumpOffset = 0;
    facingFront = true;
    spareLimit = 55;
    spareFlag = false;
    spareStep = 8;
    // TrickSoccer.backBuffer is dropped and a collection requested before the sprite sheet loads. A
    // failed load leaves playerImage null.
    if (TrickSoccer.backBuffer != null) {
      TrickSoccer.backBuffer = null;
    }
    System.gc();
    try{
      playerImage=Image.createImage("/footbag_man.png");
    }catch(Exception e){}
    screenInitialized = false;
    Rand = new Random();
    // Wall time truncated to int; paint compares it against the same truncation.
    nextTickTime = (int)System.currentTimeMillis();

    // Harder levels give fewer balls but more time and longer trick chains: easy 4 balls, 0:45, 8
    // tricks; normal 3, 1:30, 10; hard 2, 2:00, 12. Any other value leaves ballsAvaliable at its
    // previous static value and the clock at 0:00.
    if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_EASY) {
      ballsAvaliable = 4;
      minutes = 0;
      seconds = 45;
      dropPenalty = 50;
      levelLength = 8;
    } else if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_NORMAL) {
      ballsAvaliable = 3;
      minutes = 1;
      seconds = 30;
      dropPenalty = 50;
      levelLength = 10;
    } else if (TrickSoccer.difficulty == TrickSoccer.DIFFICULTY_HARD) {
      ballsAvaliable = 2;
      minutes = 2;
      seconds = 0;
      dropPenalty = 50;
      levelLength = 12;
    }

    tricksLeft = levelLength;
    sumScore = 0;
    bonus = 0;
    combo = 0;
    started = true;
    showResults = false;
    gameOver = false;
    ballDropped = false;
    canInput = true;
    ballsLost = 0;
    // 16384 >> 8 places the ball at pixel 64; position, sideways velocity and speed start at zero.
    Ball.offsetX = 16384;
    Ball.position = 0;
    Ball.velocityX = 0;
    Ball.speed = 0;
    Ball.maxPosition = eBollFull;
    // Half-pixel units, so the player is drawn at a quarter of the screen width, e.g. x 32 on a
    // 128 pixel wide screen.
    playerX = TrickSoccer.SCREEN_WIDTH >> 1;
    for (counter = 0; counter < 5; counter++) {
      hitCounts[counter] = 0;
    }
    lastPlayerX = 0;
    startCounter = 0;
    lastBallX = 0;
    startOffset = 0;
    startValue = 0;
    Ball.running = true;
  }

  /**
   * Full redraw below the 19 pixel score bar: a dark band on rows 19 to 24, a white line at 25,
   * grass from 26 to 75, a white line at 76 and grass from 77 to 126.
   */
  protected void drawBackground(Graphics c0){
    c0.setClip(0,19,TrickSoccer.SCREEN_WIDTH,TrickSoccer.SCREEN_HEIGHT-19);
    c0.setColor(0, 80, 0);
    c0.fillRect(0,19, TrickSoccer.SCREEN_WIDTH, 6);
    c0.setColor(255,255,255);
    c0.fillRect(0, 25,TrickSoccer.SCREEN_WIDTH,1);
    c0.setColor(100, 155, 0);
    c0.fillRect(0, 26, TrickSoccer.SCREEN_WIDTH, 50);
    c0.setColor(255,255,255);
    c0.fillRect(0, 76,TrickSoccer.SCREEN_WIDTH,1);
    c0.setColor(100, 155, 0);
    c0.fillRect(0,77, TrickSoccer.SCREEN_WIDTH, 50);
  }

  /**
   * Same bands as drawBackground, limited to columns st to st + ofcl - 1; the clip covers the full
   * height of that strip.
   */
  protected void drawBackground1(Graphics d,int st,int ofcl){
    d.setClip(st,0,ofcl,TrickSoccer.SCREEN_HEIGHT);
    d.setColor(0,80,0);
    d.fillRect(st,19,ofcl,6);
    d.setColor(255,255,255);
    d.fillRect(st,25,ofcl,1);
    d.setColor(100, 155, 0);
    d.fillRect(st,26, ofcl, 50);
    d.setColor(255, 255, 255);
    d.fillRect(st,76, ofcl,1);
    d.setColor(100, 155, 0);
    d.fillRect(st, 77, ofcl, 50);
  }


  /**
   * Called once per frame; all timing and ball movement advance here, and the result screen is
   * entered here.
   */
  protected void paint(Graphics c0){
    if(screenInitialized){
      //only the strip covered by the player and the ball last frame is redrawn
      int left;
      // The strip runs from the smaller left edge to the larger right edge. For example, player 30
      // and ball 50 give left 30 and right max(58, 59) = 59, a 29 pixel strip.
      if(lastPlayerX <= lastBallX){
        left = lastPlayerX;
      }else{
        left = lastBallX;
      }

      int right;
      if((lastPlayerX + 28) >= (lastBallX + ballWidth)){
        right = lastPlayerX + 28;
      }else{
        right = lastBallX + ballWidth;
      }

      drawBackground1(c0,left,right - left);
    }else{
      // First frame after the canvas is shown: the commands are registered again, the font is set
      // and the whole background is drawn.
      hideCommands();
      showCommands();
      screenInitialized = true;
      c0.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      drawBackground(c0);
    }

    TrickSoccer.drawPitchBackground(c0);

    currentTime = (int) System.currentTimeMillis();

    // Each call takes at most one second, and the next tick is at least 1000 ms away, so the clock
    // runs slow when frames are more than a second apart. From 1:00 a tick gives 0:59. From 0:00,
    // minutes becomes -1, the game ends and this frame draws nothing further.
    if (currentTime > nextTickTime) {
      nextTickTime = currentTime + 1000;
      seconds--;
      if (seconds == -1) {
        minutes--;
        seconds = 59;
        if (minutes == -1) {
          gameOver = true;
          return;
        }
      }
    }

    // The ball moves only during play; the result screen freezes it.
    if (!showResults) {
      Ball.update();

      //the ball hit the ground
      if (Ball.getLevelIndex() == 0 && !ballDropped) {
        // Counted once per drop thanks to ballDropped, and the 50 point penalty can take the score
        // below zero. The equality test uses the current ballsLost, which finished tricks can
        // lower.
        ballsLost++;
        combo = 0;
        ballDropped = true;
        sumScore -= dropPenalty;
        if (ballsLost == ballsAvaliable) {
          gameOver = true;
        }
      }
    }
    // Pauses half a second inside paint before the result screen. Clearing screenInitialized makes the end
    // of this call re-add the commands.
    if (gameOver) {
      try {
        gameOver = false;
        Thread.sleep(500L);
        showResults = true;
        screenInitialized = false;
      } catch (Exception e) {}
    }
    // The total is sumScore plus 100 per unused ball, e.g. 240 points with 3 balls and 1 lost
    // gives 440. Bonus is shown on its own but is already inside sumScore, since each finished
    // trick adds combo to both.
    if (showResults) {
      int rowOffset = -3;//first row y offset
      c0.setColor(0);
      c0.drawString("Result, " + TrickSoccer.difficultyName, 64, 4+rowOffset, Graphics.TOP | Graphics.HCENTER);
      for(counter = 0;counter<5;counter++){
        TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_ORANGE, bodyPartNames[counter]+ "  " + bodyPartPoints[counter] + " x",10, 25+(13*counter)+rowOffset, Graphics.LEFT | Graphics.TOP);
        // Counts sit at y 22 + 13 * counter, which equals the name row 25 + 13 * counter +
        // rowOffset.
        TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_ORANGE, (" " + hitCounts[counter]) ,118,22+(13*counter),Graphics.RIGHT | Graphics.TOP);
      }
      TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_ORANGE, "Bonus", 10, 89+rowOffset,Graphics.LEFT | Graphics.TOP);
      TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_ORANGE, ("+ " + bonus),118,89+rowOffset,Graphics.RIGHT | Graphics.TOP );
      TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_ORANGE, "Balls left",10,103+rowOffset,Graphics.LEFT | Graphics.TOP);
      TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_ORANGE, ("+ " + (100 * (ballsAvaliable - ballsLost))),118,103+rowOffset,Graphics.RIGHT | Graphics.TOP );
      TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_WHITE, "Total:",10,117+rowOffset,Graphics.LEFT | Graphics.TOP);
      TrickSoccer.drawShadowedText(c0, TrickSoccer.STYLE_WHITE, "" + (sumScore + 100 * (ballsAvaliable - ballsLost)),118,117+rowOffset,Graphics.RIGHT | Graphics.TOP );
    } else {
      c0.setColor(0);
      // Clock shown as m:ss, with seconds below 10 padded with a zero.
      c0.drawString(minutes + ":", 3, 4, Graphics.TOP | Graphics.LEFT);
      if(seconds<10){
        c0.drawString("0" + seconds, 15, 4, Graphics.TOP | Graphics.LEFT);
      }else{
        c0.drawString("" + seconds, 15, 4, Graphics.TOP | Graphics.LEFT);
      }
      c0.drawString("" + sumScore, 56, 4, Graphics.RIGHT|Graphics.TOP);
      //spare balls are drawn in the top right corner
      int ballsLeft = ballsAvaliable - ballsLost;
      int savedFrameBits = Ball.frameBits;
      // Draws one icon fewer than the balls left, for ballsLeft down to 2; e.g. 3 left gives icons
      // at x 106 and 117. Ball.frameBits is overwritten for each icon and restored afterwards, so
      // the ball in play keeps its frame.
      for (; ballsLeft > 1; ballsLeft--) {
        Ball.frameBits = ballsLeft << 5;
        Ball.drawBall(c0, 139 - ballsLeft * 11, 5);
      }

      Ball.frameBits = savedFrameBits;
      // While walking, the standing poses swap each frame, 0 with 1 facing front and 14 with 15
      // facing away; other poses are left as they are.
      if (moveDirection != 0) {
        switch (nextPose) {
          case 0:
            nextPose = 1;
            break;

          case 1:
            nextPose = 0;
            break;

          case 14:
            nextPose = 15;
            break;

          case 15:
            nextPose = 14;
            break;

          default:
            break;
        }
      }
      // Head jump: from pose 0 at offset -3 the player goes to pose 1 at -6, then -3, then lands
      // in pose 0 at 0. The sprite is drawn 6, 3 and then 0 pixels up over three frames; facing
      // away uses poses 14 and 15.
      if (jumpOffset == -3) {
        if (facingFront) {
          if (currentPose == 0) {
            currentPose = 1;
            jumpOffset = -6;
          } else {
            currentPose = 0;
            nextPose = 0;
            jumpOffset = 0;
          }
        } else if (currentPose == 14) {
          currentPose = 15;
          jumpOffset = -6;
        } else {
          currentPose = 14;
          nextPose = 14;
          jumpOffset = 0;
        }
      } else if (jumpOffset == -6) {
        jumpOffset = -3;
        if (facingFront) {
          currentPose = 1;
        } else {
          currentPose = 15;
        }
      } else if (jumpOffset == -1) {
        if (facingFront) {
          if (currentPose == 0) {
            jumpOffset = -2;
            currentPose = nextPose;
          } else {
            jumpOffset = 0;
            currentPose = 0;
            nextPose = 1;
          }
        } else if (currentPose == 14) {
          jumpOffset = -2;
          currentPose = nextPose;
        } else {
          jumpOffset = 0;
          currentPose = 14;
          nextPose = 15;
        }
      } else if (jumpOffset == -2) {
        if (facingFront) {
          nextPose = 1;
        } else {
          nextPose = 15;
        }
        jumpOffset = -1;
      } else if ((currentPose == 22 && nextPose == 0) || (currentPose == 24 && nextPose == 14)) {
        //a finished trick raises the combo; enough tricks give a ball back
        combo += 2;
        sumScore += combo;
        bonus += combo;
        tricksLeft--;
        if (tricksLeft == 0) {
          tricksLeft = levelLength;
          // For example, on normal every tenth trick lowers ballsLost by one, which also adds a
          // spare icon and raises the end bonus.
          ballsLost--;
        }
        // Input stays blocked from the trick key press until here, since keyReleased does not
        // re-enable it for FIRE, SOFT_KEY_LEFT and KEY_NUM5.
        canInput = true;
        currentPose = nextPose;
      } else if (currentPose != nextPose) {
        currentPose = nextPose;
      } else if (currentPose == 23) {
        currentPose = 22;
        nextPose = 0;
      } else if (currentPose == 25) {
        currentPose = 24;
        nextPose = 14;
      } else if (currentPose > 1 && currentPose < 12) {
        currentPose--;
        nextPose = 0;
      } else if (currentPose >= 16 && currentPose <= 19) {
        nextPose = 14;
      } else if (!facingFront && currentPose == 13) {
        currentPose = 14;
        nextPose = 15;
      } else if (facingFront && currentPose == 12) {
        currentPose = 0;
        nextPose = 1;
      }
      playerX += moveDirection*5;
      // The clip is one 28 by 60 cell at the player's spot, so drawing the whole sheet offset by
      // the cell position shows only that cell.
      c0.setClip(playerX>>1, 63+jumpOffset, 28, 60);
      //the sprite sheet holds the frames in columns of three
      if(currentPose != 2 && currentPose != 3 && currentPose != 6 && currentPose != 7 && currentPose != 16 && currentPose != 17 && currentPose != 20 && currentPose != 10){
        // For example, cell 13 gives row 1 and column 4, so the sheet is drawn 112 pixels left and
        // 60 pixels above the player's box.
        int row = animFrameTable[currentPose] % 3;
        int column = animFrameTable[currentPose] / 3;
        c0.drawImage(playerImage, (playerX>>1) - 28*column, 63+jumpOffset - 60*row, Graphics.LEFT | Graphics.TOP);
      }else{
        int row = animFrameTable2[currentPose] % 3;
        int column = animFrameTable2[currentPose] / 3;
        c0.drawImage(playerImage, (playerX>>1) - 28*column, 63+jumpOffset - 60*row, Graphics.LEFT | Graphics.TOP);
      }

      Ball.drawBall(c0, -1, -1);
      // Stored in pixels for the next frame's partial redraw.
      lastPlayerX = playerX >> 1;
      lastBallX = Ball.offsetX >> 8;
    }
    // On the first frame of the result screen, game over has cleared screenInitialized, so the
    // commands are registered again here.
    if (showResults && !screenInitialized) {
      hideCommands();
      showCommands();
      screenInitialized = true;
    }

  }

  public void keyPressed(int i){
    if (showResults) {
      // On the result screen, fire, the left soft key or 5 store the total if it beats the best
      // for this difficulty, then leave through STATE_FOOTBAG_FINISH. The total must match the
      // formula drawn in paint. Any key hides the commands.
      if (i == FIRE || i == SOFT_KEY_LEFT || i == KEY_NUM5) {
        if (sumScore + 100 * (ballsAvaliable - ballsLost) > MenuCanvas.footbagScores[TrickSoccer.difficulty]) {
          MenuCanvas.newHiscore = true;
          MenuCanvas.footbagScores[TrickSoccer.difficulty] = sumScore + 100 * (ballsAvaliable - ballsLost);
        }
        TrickSoccer.state = TrickSoccer.STATE_FOOTBAG_FINISH;
      }
      hideCommands();
      return;
    }
    // One action per press: canInput is cleared here and restored by the matching key release, by
    // a finished trick, or at once when the trick key is pressed while ballDropped is set.
    if (!canInput || jumpOffset != 0) {
      return;
    }
    canInput = false;
    switch (i) {
      // Leaves the game at once, without the result screen or a high score check.
      case SOFT_KEY_RIGHT:
        TrickSoccer.state = TrickSoccer.STATE_FOOTBAG_FINISH;
        hideCommands();
        break;

      case SOFT_KEY_LEFT: // fall through
      case FIRE: // fall through
      case KEY_NUM5:
        // Tricks do not touch the ball: pose 22 toward 23 facing front, 24 toward 25 facing away;
        // paint scores the trick when it finishes.
        if (!ballDropped) {
          if (facingFront) {
            currentPose = 22;
            nextPose = 23;
          } else {
            currentPose = 24;
            nextPose = 25;
          }
        } else {
          canInput = true;
        }
        break;

      case RIGHT: // fall through
      case KEY_NUM6:
        // Walking lasts until the matching release sets moveDirection back to 0.
        moveDirection = 1;
        break;

      case LEFT: // fall through
      case KEY_NUM4:
        moveDirection = -1;
        break;

      case DOWN: // fall through
      case KEY_NUM8:
        // Turning plays poses 12 and 13 in the order of the new facing and flips facingFront at
        // once.
        if (facingFront) {
          currentPose = 12;
          nextPose = 13;
          facingFront = false;
        } else {
          currentPose = 13;
          nextPose = 12;
          facingFront = true;
        }
        break;

      case UP: // fall through
      case KEY_NUM2:
          // Kick or jump: the body part comes from the ball's height band and its position
          // relative to the player. The pose plays even when the ball is out of reach.
          if(facingFront){
            ballZone = Ball.getLevelIndex();
            ballX = Ball.offsetX >> 8;
            // Bands 0 to 2 use the foot. Poses 2 and 3 apply when ball x + 5 lies right of player
            // x + 16, otherwise 4 and 5; the two tests are complements, so one always applies.
            if(ballZone<=2){
              if((playerX>>1)+16 < ballX+5){
                currentPose = s2;
                nextPose = s3;
              } else if ((playerX>>1)+16>=ballX+5){
                currentPose = s4;
                nextPose = s5;
              }
              if (ballZone <= 1) {
                // Hits only in bands 0 and 1, with the ball's left edge strictly between 3 pixels
                // left of the player and 26 pixels into it; e.g. a player at 40 accepts ball x 38
                // to 65.
                if(ballX<(playerX>>1)+26 && ballX>(playerX>>1)-3){
                  //bounce the ball back up
                  Ball.speed >>= 1;
                  // Halving and then forcing the sign gives a speed of at most -180 whatever the
                  // incoming value; e.g. 100 becomes -230 and 0 becomes -180.
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;
                  // A kick in band 0 lifts the ball off the ground; only this front foot kick runs
                  // in band 0, since facing away band 0 matches no branch.
                  if (ballZone == 0) {
                    Ball.position = eBollFull - 1;
                  }
                  // Random frame speed from -4 to 3.
                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  // Later tests overwrite earlier ones: ball x 92 to 123 gives -6, 60 to 91 gives
                  // -3, 28 to 59 gives 3 and below 28 gives 6. At 124 or more, velocityX keeps its
                  // previous value.
                  if (ballX < 128 - 4) {
                    Ball.velocityX = -6;
                  }
                  if (ballX < 96 - 4) {
                    Ball.velocityX = -3;
                  }
                  if (ballX < 64 - 4) {
                    Ball.velocityX = 3;
                  }
                  if (ballX < 32 - 4) {
                    Ball.velocityX = 6;
                  }
                  sumScore += bodyPartPoints[3];
                  hitCounts[3]++;
                  ballDropped = false;
                  // Every touch resets the trick chain.
                  combo = 0;
                }
              }

            } else if (ballZone <= 5){
              // Bands 3 to 5 use the knee, with poses 6 and 7 or 8 and 9 by the same side test;
              // only band 4 can hit.
              if((playerX>>1)+16 < ballX+5){
                currentPose = s6;
                nextPose = s7;
              } else if ((playerX>>1)+16>=ballX+5){
                currentPose = s8;
                nextPose = s9;
              }
              if(ballZone == 4){
                if(ballX<(playerX>>1)+24 && ballX>(playerX>>1)-2){
                  Ball.speed >>= 1;
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;
                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  // The & 13 mask gives 0, 1, 4, 5, 8, 9, 12 or 13, so velocityX becomes -6, -3,
                  // -2, 1, 2, 5 or 6, with 0 in place of -7.
                  Ball.velocityX = ((Rand.nextInt() & 13)) - 7;
                  if (Ball.velocityX == -7) {
                    Ball.velocityX = 0;
                  }
                  sumScore += bodyPartPoints[2];
                  hitCounts[2]++;
                  ballDropped = false;
                  combo = 0;
                }
              }
            }else if(ballZone<=8){
              // Bands 6 to 8 start the shoulder hop with pose 10 or 11 by side. When ball x + 5
              // lies from player x + 14 to player x + 19, neither branch runs and no hop starts.
              if ((playerX >> 1) + 19 < ballX + 5) {
                currentPose = s0;
                nextPose = s10;
                jumpOffset = -1;
              } else if ((playerX >> 1) + 13 >= ballX + 5) {
                currentPose = s0;
                nextPose = s11;
                jumpOffset = -1;
              }
              if (ballZone == 7) {
                // A hit needs band 7, a shoulder target pose, and ball x strictly between player x
                // - 1 and player x + 24.
                if((nextPose == 11 || nextPose == 10)&&(ballX<(playerX>>1)+24 && ballX>(playerX>>1)-1)){
                  Ball.speed >>= 1;
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;

                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  Ball.velocityX = ((Rand.nextInt() & 13)) - 7;
                  if (Ball.velocityX == -7) {
                    Ball.velocityX = 0;
                  }
                  sumScore += bodyPartPoints[1];
                  hitCounts[1]++;
                  ballDropped = false;
                  combo = 0;
                }

              }

            }else if(ballZone >=9){
              // Band 9 and above start the head jump. Only band 10 can hit, within the narrow
              // window of ball x from player x + 5 to player x + 14, and a header leaves
              // ballDropped unchanged.
              currentPose = s0;
              nextPose = s0;
              jumpOffset = -3;
              if (ballZone == 10) {
                if(ballX<(playerX>>1)+15 && ballX>(playerX>>1)+4){
                  Ball.speed >>= 1;
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;
                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  Ball.velocityX = ((Rand.nextInt() & 13)) - 7;
                  if (Ball.velocityX == -7) {
                    Ball.velocityX = 0;
                  }
                  sumScore += bodyPartPoints[0];
                  hitCounts[0]++;
                  combo = 0;
                }
              }
            }
          } else {
            // Facing away, bands 1 to 3 use the heel, 6 to 8 the shoulder hop and 9 and up the
            // head; bands 0, 4 and 5 change no pose.
            ballZone = Ball.getLevelIndex();
            ballX = Ball.offsetX >> 8;
            if (ballZone == 1 || ballZone == 2 || ballZone == 3) {
              if ((playerX >> 1) + 16 < ballX + 5) {
                currentPose = s18;
                nextPose = s19;
              } else if ((playerX >> 1) + 16 >= ballX + 5) {
                currentPose = s16;
                nextPose = s17;
              }
              if (ballZone <= 2) {
                // Heel hits need band 1 or 2 and the same window as the foot; they score 30.
                if(ballX<(playerX>>1)+26 && ballX>(playerX>>1)-3){
                  Ball.speed >>= 1;
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;
                  if (ballZone == 0) {
                    Ball.position = eBollFull - 1;
                  }
                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  Ball.velocityX = ((Rand.nextInt() & 13)) - 7;
                  if (Ball.velocityX == -7) {
                    Ball.velocityX = 0;
                  }
                  sumScore += bodyPartPoints[4];
                  hitCounts[4]++;
                  ballDropped = false;
                  combo = 0;
                }

              }

            } else if(ballZone <= 8 && ballZone >= 6){
              if ((playerX >> 1) + 19 < ballX + 5) {
                currentPose = s14;
                nextPose = s21;
                jumpOffset = -1;
              } else if ((playerX >> 1) + 13 >= ballX + 5) {
                currentPose = s14;
                nextPose = s20;
                jumpOffset = -1;
              }
              if (ballZone == 7) {

                if((nextPose == 21 || nextPose == 20) && (ballX<(playerX>>1)+24 && ballX>(playerX>>1)-1)){
                  Ball.speed >>= 1;
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;

                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  Ball.velocityX = ((Rand.nextInt() & 13)) - 7;
                  if (Ball.velocityX == -7) {
                    Ball.velocityX = 0;
                  }
                  sumScore += bodyPartPoints[1];
                  hitCounts[1]++;
                  ballDropped = false;
                  combo = 0;
                }
              }

            } else if (ballZone >= 9) {
              currentPose = s14;
              nextPose = s14;
              jumpOffset = -3;
              if (ballZone == 10) {
                if(ballX<(playerX>>1)+15 && ballX>(playerX>>1)+4){
                  Ball.speed >>= 1;
                  if(Ball.speed>0){
                    Ball.speed = -Ball.speed;
                  }
                  Ball.speed += -180;

                  Ball.frameSpeed = (Rand.nextInt() & 7) - 4;
                  Ball.velocityX = ((Rand.nextInt() & 13)) - 7;
                  if (Ball.velocityX == -7) {
                    Ball.velocityX = 0;
                  }
                  sumScore += bodyPartPoints[0];
                  hitCounts[0]++;
                  combo = 0;
                }

              }
            }
          }
        break;

      default:
          break;

    }
  }

  /**
   * Walking keys stop the player and re-enable input; turning and kick keys re-enable input.
   */
  public void keyReleased(int i) {
    if (showResults) {
      return;
    }
    switch (i) {

      // Releasing either direction stops walking, whichever direction was pressed.
      case RIGHT: // fall through

      case LEFT: // fall through

      case KEY_NUM4: // fall through

      case KEY_NUM6:

        moveDirection = 0;
        canInput = true;
        break;
      case DOWN: // fall through
      case KEY_NUM8:

        canInput = true;
        break;
      case UP: // fall through
      case KEY_NUM2:
        canInput = true;

        // Facing away, the kick aims back at standing pose 14.
        if (!facingFront) {
          nextPose = 14;
        } else {
          // Facing front, a kick still in progress is set to the first pose of its pair with
          // target 0, so the next frame draws standing pose 0; shoulder targets 10 and 11 just aim
          // at 0.
          switch (nextPose) {

            case 2: // fall through
            case 3:
              nextPose = 0;
              currentPose = 2;
              break;

            case 4: // fall through
            case 5:
              nextPose = 0;
              currentPose = 4;
              break;

            case 6: // fall through
            case 7:
              nextPose = 0;
              currentPose = 6;
              break;

            case 8: // fall through
            case 9:
              nextPose = 0;
              currentPose = 8;
              break;

            case 10: // fall through
            case 11:
              nextPose = 0;
              break;

            default:
              break;
          }
        }
        break;

      default:
        break;
    }
  }
}

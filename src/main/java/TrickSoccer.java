/*
 * Drives the whole game from one thread. It paces frames at 50 ms, repaints the canvas for the
 * current state, and on each transition state frees one canvas and builds the next. Canvases
 * request changes only by writing the static `state` field, which `run` reads on its next pass.
 * `startApp` must create the `SoundPlayer` before the thread starts, because `run` plays the intro
 * through `SoundPlayer.instance`. Static helpers draw the sky strip, shadowed text, progress bar
 * and results table for the mini-games.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet runs one thread that moves between canvases by state. Each MENU_TO_* and *_FINISH
 * state frees the old screen's images and runs gc before the next screen is built, so only one
 * screen's images are held at once.
 */
public class TrickSoccer extends MIDlet implements Runnable {
  Display display = null;
  MenuCanvas menuScreen = null;
  JuggleCanvas footbagScreen = null;
  KickoffCanvas kickoffScreen = null;
  PenaltyCanvas penaltyScreen = null;

  /**
   * An offscreen image shared across screens. `PenaltyCanvas` creates it if it is missing and
   * caches its static pitch drawing there.
   */
  static Image backBuffer;
  // game states
  public static final int STATE_MENU_RUNNING = 0;
  public static final int STATE_FOOTBAG_RUNNING = 1;
  public static final int STATE_START_MENU = 2;
  public static final int STATE_MENU_TO_FOOTBAG = 3;
  public static final int STATE_FOOTBAG_FINISH = 4;
  public static final int STATE_MENU_TO_KICKOFF = 5;
  public static final int STATE_KICKOFF_FINISH = 6;
  public static final int STATE_KICKOFF_RUNNING = 7;
  public static final int STATE_MENU_TO_PENALTY = 8;
  public static final int STATE_PENALTY_FINISH = 9;
  public static final int STATE_PENALTY_RUNNING = 10;

  public static final int STATE_EXIT = 14;

  // text styles
  public static final byte STYLE_WHITE = 0;
  public static final byte STYLE_ORANGE = 1;
  public static final byte STYLE_BLUE = 2;

  // difficulty levels
  public static final byte DIFFICULTY_EASY = 0;
  public static final byte DIFFICULTY_NORMAL = 1;
  public static final byte DIFFICULTY_HARD = 2;

  public static byte difficulty; // selected difficulty level

  public static String difficultyName;

  public boolean running;
  /**
   * Written by canvases, for example `PenaltyCanvas` on finish, and read once per loop pass. A
   * change takes effect within one frame.
   */
  public static int state;
  long lastTick;

  /**
   * The drawing helpers below assume this 128x127 screen. For example, text centred at x 64 relies
   * on it.
   */
  public static int SCREEN_HEIGHT =127;
  public static int SCREEN_WIDTH =128;

  public TrickSoccer() {

    state = STATE_MENU_RUNNING;

    running = true;


    Ball.loadImage();
  }


  public void run() {

    playIntro();


    while (running) {
      Thread.yield();
      // Each pass starts no sooner than 50 ms after the one before: 20 frames a second.
      long wait = lastTick + 50 - System.currentTimeMillis();
      if (wait > 0) {
        try { Thread.sleep(wait); } catch (InterruptedException e) { }
      }
      lastTick = System.currentTimeMillis();
      switch (state) {
        case STATE_MENU_RUNNING:
          // The menu screen is repainted only while it has flagged a pending paint.
          if (menuScreen.paintPending) {
            menuScreen.repaint();
            menuScreen.serviceRepaints();
          }
          break;
        case STATE_FOOTBAG_RUNNING:

          footbagScreen.repaint();
          footbagScreen.serviceRepaints();

          break;
        case STATE_FOOTBAG_FINISH:
          footbagScreen.releaseImage();
          footbagScreen = null;
          System.gc();
          // A finish state always goes through `STATE_START_MENU`, which builds a fresh
          // `MenuCanvas`, because the old one was dropped when the game began.
          state = STATE_START_MENU;
          break;

        case STATE_START_MENU:
          menuScreen = new MenuCanvas();
          menuScreen.currentScreen = MenuCanvas.STATE_MAIN;
          display.setCurrent(menuScreen);
          menuScreen.paintPending = true;

          state = STATE_MENU_RUNNING;


          break;
        case STATE_MENU_TO_FOOTBAG:
          menuScreen.releaseImages();
          menuScreen = null;
          System.gc();

          footbagScreen = new JuggleCanvas();
          display.setCurrent(footbagScreen);

          System.gc();
          Thread.yield();
          state = STATE_FOOTBAG_RUNNING;


          break;

        case STATE_MENU_TO_KICKOFF:

          menuScreen.releaseImages();
          menuScreen = null;
          System.gc();

          kickoffScreen = new KickoffCanvas();
          // Round setup must run before the canvas is shown, so the first paint finds a prepared
          // state.
          kickoffScreen.resetRound();

          display.setCurrent(kickoffScreen);


          state = STATE_KICKOFF_RUNNING;


          break;
        case STATE_KICKOFF_FINISH:
          KickoffCanvas.releaseImages();
          kickoffScreen = null;
          System.gc();

          state = STATE_START_MENU;

          break;
        case STATE_KICKOFF_RUNNING:

          kickoffScreen.repaint();
          kickoffScreen.serviceRepaints();
          break;

        case STATE_MENU_TO_PENALTY:
          menuScreen.releaseImages();
          menuScreen = null;
          System.gc();
          penaltyScreen = new PenaltyCanvas();
          // `resetShot` sets the marker speed and ball start. Without it the markers would stand
          // still on the first frames.
          penaltyScreen.resetShot();

          display.setCurrent(penaltyScreen);
          state = STATE_PENALTY_RUNNING;

          break;

        case STATE_PENALTY_FINISH:
          penaltyScreen.releaseImages();
          penaltyScreen = null;
          System.gc();

          state = STATE_START_MENU;

          break;
        case STATE_PENALTY_RUNNING:
          penaltyScreen.repaint();
          penaltyScreen.serviceRepaints();
          break;
        case STATE_EXIT:
          // Clearing `running` ends the loop after this pass. `notifyDestroyed` tells the platform
          // the MIDlet is done.
          running = false;
          exitGame();
          break;
      }
    }


    if (backBuffer != null) {backBuffer = null;}


  }

  protected void startApp() throws MIDletStateChangeException {
    // `menuScreen` is null only before the first start, so the sound player, intro and game thread
    // are set up once per launch.
    if (menuScreen == null)
    {
      menuScreen = new MenuCanvas();
      SoundPlayer.getInstance();
      menuScreen.showIntro();
      display = Display.getDisplay(this);

      display.setCurrent(menuScreen);

      new Thread(this).start();
    }

  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void exitGame() {
    notifyDestroyed();
  }

  public static void drawLoading(Graphics g) {
    g.setColor(255, 255, 255);
    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    g.drawString("Loading...", 64, 64, Graphics.HCENTER | Graphics.TOP);

  }

  public static void drawProgress(Graphics g, int attempts, int shots, int score, int target) {

    drawPitchBackground(g);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(0);
    // `targetScore` falls by each shot's score while `score` rises by it, so their sum stays the
    // original target. For example, after a 50-point shot on Normal the label reads "50/200".
    g.drawString("" + score + "/" + (target + score), 7, 6, Graphics.LEFT | Graphics.TOP);

    // `Ball.frameBits` is shared static state, so it is saved and restored around the icon
    // drawing. Each icon uses frame `i`, giving a different ball picture per remaining attempt.
    int sf = Ball.frameBits;

    // one ball icon per remaining attempt
    for (int i = attempts - shots; i > 0; i--) {
      Ball.frameBits = i << 5;
      // For example, 5 attempts with 2 shots taken draws 3 icons at x 95, 106 and 117.
      Ball.drawBall(g, 128 - i * 11, 5);
    }

    Ball.frameBits = sf;


  }

  public static void drawShadowedText(Graphics g, byte style, String text, int x, int y, int position) {
    g.setColor(0);
    // The text is drawn in black, then again one pixel up-left in the style colour. `STYLE_BLUE`
    // has no case, so it draws black on black.
    g.drawString(text, x, y, position);

    switch (style) {
      case STYLE_WHITE:
        g.setColor(0xffffff);
        break;
      case STYLE_ORANGE:
        g.setColor(0xffa000);
        break;
    }

    g.drawString(text, x-1, y-1, position);
  }


  public static void drawPitchBackground(Graphics g) {
    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    g.setColor(164, 223, 255);
    g.fillRect(0, 0, SCREEN_WIDTH, 2);
    g.setColor(144, 203, 255);
    g.fillRect(0, 2, SCREEN_WIDTH, 15);
    g.setColor(124, 183, 255);
    g.fillRect(0, 17, SCREEN_WIDTH, 2);
  }

  public static void drawResults(Graphics g, int attempts, int shots, int score, int[] results) {
    drawPitchBackground(g);
    g.setColor(0);
    g.drawString("Results, " + TrickSoccer.difficultyName, 64, 4, Graphics.HCENTER | Graphics.TOP);

    for (int i = 0; i < attempts; i++) {
      drawShadowedText(g, STYLE_ORANGE, "Attempt "+ (i+1), 10, 20 + 13*i, Graphics.LEFT | Graphics.TOP);
      // Rows are 13 px apart. A result of -1 marks an attempt never taken and shows as "--".
      if (results[i] != -1) drawShadowedText(g, STYLE_ORANGE, ""+ (results[i]), 118, 25 + 13*i, Graphics.RIGHT | Graphics.TOP);
      else drawShadowedText(g, STYLE_ORANGE, "--", 118, 25 + 13*i, Graphics.RIGHT | Graphics.TOP);
    }

    drawShadowedText(g, STYLE_ORANGE, "Balls left", 10, 98, Graphics.LEFT | Graphics.TOP);
    // 100 per unused attempt, matching the bonus `PenaltyCanvas` adds when the target is reached
    // early. It shows +0 when every attempt was used.
    drawShadowedText(g, STYLE_ORANGE, "+ "+(100*(attempts-shots)), 118, 98, Graphics.RIGHT | Graphics.TOP);

    drawShadowedText(g, STYLE_WHITE, "Total:", 10, 113, Graphics.LEFT | Graphics.TOP);
    drawShadowedText(g, STYLE_WHITE, ""+score, 118, 113, Graphics.RIGHT | Graphics.TOP);
  }

  public static void playIntro() {
    // start playing intro music
    SoundPlayer.instance.playTrack(0);
  }
}

/*
 * Runs the game's front end on a MIDP Canvas: an intro screen, a chain of text menus, a hiscore
 * table and scrolling help pages, chosen by the byte currentScreen. Screens change in showIntro
 * and keyPressed, and most changes clear screenInitialized so that the next paint reinstalls the
 * right soft commands and redraws. commandAction turns soft commands back into numeric key
 * presses. Picking a difficulty or Quit writes TrickSoccer.state (and TrickSoccer.difficulty),
 * which is how the menu hands control outward. Hiscores live in three static arrays indexed by
 * difficulty, and saveScores and loadScores copy them to and from an 18-byte record in the
 * HiScores record store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MenuCanvas extends Canvas implements CommandListener
{   public final static int UP = -1;
    public final static int DOWN = -2;
    public final static int LEFT = -3;
    public final static int RIGHT = -4;
    public final static int FIRE = -5;
    public final static int SOFT_KEY_LEFT = -6;
    public final static int SOFT_KEY_RIGHT = -7;

    /**
     * All four commands share type SCREEN and priority 1; emptyCommand (label " ") is added beside
     * Back on the hiscore and help screens, and commandAction has no branch for it, so choosing it
     * does nothing.
     */
    private Command backCommand = new Command("Back", Command.SCREEN, 1);
    private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
    private Command selectCommand = new Command("Select", Command.SCREEN, 1);
    private Command emptyCommand = new Command(" ", Command.SCREEN, 1);
 
    /**
     * Drops this canvas's references to the three images so their memory can be reclaimed;
     * logoImage and introImage are static, so they are cleared for every instance.
     */
    public void releaseImages()
    {   backgroundImage = null;
        introImage = null;
        logoImage = null;
    }

    /**
     * Used by wrapText, where a line is cut once its width reaches margin + 60 = 116 pixels.
     */
    public int margin = 49 + 7;

    /**
     * States 0 to 4 double as row indexes into menuItems and menuItemCounts. The help states are
     * recognised with currentScreen >= STATE_HELP_KICKOFF, so they must stay the highest values.
     * The negative states are the screens shown before the main menu.
     */
    public final byte STATE_INTRO = -3;
    public final byte STATE_LOGO = -2;
        public static final byte STATE_NONE = -1;
        public static final byte STATE_MAIN = 0;
        public final byte STATE_GAME_SELECT = 1;
        public final byte STATE_DIFFICULTY = 2;
        public final byte STATE_HELP_SELECT = 3;
        public final byte STATE_LOADING = 4;
        public final byte STATE_HISCORE = 5;
        public final byte STATE_HELP_KICKOFF = 6;
        public final byte STATE_HELP_PENALTY = 7;
        public final byte STATE_HELP_FOOTBAG = 8;

    /**
     * Same order as the game-select menu, so the cursor row is stored straight into
     * selectedCategory.
     */
    public static final byte CATEGORY_KICKOFF = 0;
    public static final byte CATEGORY_PENALTY = 1;
    public static final byte CATEGORY_FOOTBAG = 2;
    /**
     * Each array holds one score per difficulty slot 0 to 2, drawn in the Easy, Normal and Hard
     * columns of the hiscore screen.
     */
    public static int[] footbagScores = { 0, 0, 0 };
    public static int[] kickoffScores = { 0, 0, 0 };
    public static int[] penaltyScores = { 0, 0, 0 };

    /**
     * Row is currentScreen (menu states 0 to 4), column is selectedItem; row 4 is the loading
     * screen.
     */
    final public String[][] menuItems = {
        {"Play", "Hiscore", "Help", "Quit"}, {"Kickoff", "Penalty", "Footbag", "Back"}
        , {"Easy", "Normal", "Hard", "Back"}, {"Kickoff", "Penalty", "Footbag", "Back"}, {"Please Wait", "", "", ""} };

    /**
     * Number of entries drawn and cycled through for each row of menuItems; the loading row has 1,
     * so the cursor cannot leave "Please Wait".
     */
    final public byte[] menuItemCounts = { 4, 4, 4, 4, 1 };
	public static String title;
    /**
     * The leading space matters: the wrapping code starts each line one character after wrapStart,
     * which always sits on a space.
     */
    final public String kickoffHelp = " Try to get the ball in " +
        "the section with the highest value. With up/down you can " +
        "determine the angle and with the action- or 2-key you can " +
        "determine the speed of the ball. The top of the screen shows " +
        "the remaining points to achieve and the number of balls left. " +
        "At the end of the game you get extra points for each ball you " +
        "didn't use.  ";

    final public String penaltyHelp = " Try to shoot the ball in " +
        "one of the holes of the board. Note that hole-size varies " +
        "with value. The direction of the ball can be determined by " +
        "the horizontal and vertical powermeter. Stop them with the " +
        "action- or 2-key. The top of the screen shows the remaining " +
        "points to achieve and the number of balls left. At the end " +
        "of the game you get extra points for each ball you didn't use.  ";

    final public String footbagHelp = " Try to keep the ball in " +
        "the air. You may use your knee, heel, head, shoulder or foot " +
        "(action-key or up). The upperleft corner of the screen shows " +
        "the remaining time. The balls at the top of the screen are " +
        "showing the number of times the ball may touch the ground. " +
        "You can earn extra balls by clapping your hands (right soft key or 2). " +
        "You can turn around with down cursor.  ";


        /**
         * Text of the help page being shown, wrapped into visibleLines the first time that page is
         * painted.
         */
        public String helpText;

	/**
	 * Points at one of the three cached line vectors; each is filled only while empty, so a help
	 * text is wrapped once and reused on later paints.
	 */
	public static Vector visibleLines;	
	public static Vector kickoffLines;
        public static Vector penaltyLines;
        public static Vector footbagLines;

    /**
     * Cursor row in the current menu; reset to 0 after any selection.
     */
    public byte selectedItem; 
    public long lastTime;
    /**
     * Cleared on key press and set on release, so a held key acts only once.
     */
    public boolean canAcceptKey;

    public Image backgroundImage;
	public static Image logoImage,introImage;
    /**
     * Starts at STATE_MAIN until showIntro switches to the intro.
     */
    public byte currentScreen = 0;
    public byte pendingScreen = 0;
    /**
     * Static so it survives the game; the hiscore screen uses it to pick which row to highlight.
     */
    public static byte selectedCategory = 0;
    public Graphics graphics;
    /**
     * Y of the first menu item, recomputed on each menu paint from the item count.
     */
    public int menuTopY;
    /**
     * Scroll position of a help page in lines, from 0 down to -20; it is added to the line index,
     * so negative values move text up.
     */
    public int scrollOffset = 0;
    public int spareValue = 0;
    public int lineHeight = 0;
    public int lineIndex = 0;
    /**
     * wrapStart is the index of the space that begins the current line; wrapLength is the distance
     * from it to the space that ends the line.
     */
    public int wrapStart = 0;
    public int wrapLength = 0;
        /**
         * Set when the canvas is shown or hidden; forces the menu's full background redraw and
         * command reinstall on the next paint.
         */
        public boolean repaintNeeded = false;
       /**
        * Raised by key presses and visibility changes, cleared at the end of paint.
        */
       static public boolean paintPending = true;
       /**
        * Loop counter shared by paint, saveScores and loadScores.
        */
       public int slot;
       public static byte textStyle;
       /**
        * When true, the constructor writes scores to the store and the hiscore screen draws the
        * cell for selectedCategory and TrickSoccer.difficulty in white.
        */
       public static boolean newHiscore;


    public MenuCanvas()
    { screenInitialized = false;

      selectedItem = 0;
      canAcceptKey = true;
      try
      {
		// The same resource is loaded twice as separate images. Any failure stops the later loads,
		// so if the background fails the logo and intro stay null; the exception is only printed.
		backgroundImage = Image.createImage("/main.png");
                logoImage = Image.createImage("/logoaim.png");
                introImage = Image.createImage("/logoaim.png");
       }
       catch( Exception e ){System.out.println("[110]exception: " + e);}

        kickoffLines = new Vector(5, 1);
        penaltyLines = new Vector(5, 1);
        footbagLines = new Vector(5, 1);

        paintPending = true;
    
        // Allocated before saveScores runs, since that method fills it: 3 games times 3
        // difficulties times 2 bytes gives 18.
        scoreBuffer = new byte[18];
        // Scores are written only when newHiscore is set. It is cleared when a game is started
        // from the difficulty menu.
        if(newHiscore) saveScores();

    }

    /**
     * Switches to the intro screen and fills the score arrays from the record store.
     */
    public void showIntro()
    { currentScreen = STATE_INTRO;
      loadScores();
    }

    /**
     * Static. False means the next paint of the current screen must set up its soft commands (and,
     * for menus, redraw the whole background).
     */
    public static boolean screenInitialized = false;

    /**
     * Each add helper also registers this canvas as listener so commandAction receives the
     * commands.
     */
    public void addSelectCommand()
    {
        this.addCommand(selectCommand);
        this.setCommandListener(this);
    }

    public void addBackCommands()
    {
        this.addCommand(emptyCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public void addMenuCommand()
   { this.addCommand(menuCommand);
     this.setCommandListener(this);
   } 

    /**
     * Removes all four whatever was added; MIDP ignores removal of a command that is not present.
     */
    public void removeAllCommands()
    {
        this.removeCommand(selectCommand);
        this.removeCommand(emptyCommand);
        this.removeCommand(menuCommand);
        this.removeCommand(backCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable disp)
    {
        // soft commands are mapped onto the numeric keys 5 (select) and 8 (menu)
        if (backCommand != null && command == backCommand) {
            // Back also sends 5: on a help page, 5 falls to the default case and returns to help
            // selection, and on the hiscore screen any key returns to the main menu. A press is
            // dropped while a physical key is still held.
            keyPressed(KEY_NUM5);
            keyReleased(KEY_NUM5);
        }
        if (selectCommand != null && command == selectCommand) {
            keyPressed(KEY_NUM5);
            keyReleased(KEY_NUM5);
        }
         if (menuCommand != null && command == menuCommand) {
            // The Menu command is only added on the intro screen, where 8 acts as any key and
            // moves on to STATE_NONE.
            keyPressed(KEY_NUM8);
            keyReleased(KEY_NUM8);
        }
    }

    /**
     * Greedy word wrap into lines. Each step grows the line to the next space until its width
     * reaches margin + 60, then backs off to the previous space. For example, from wrapStart 0 in
     * a help text the first measure covers " Try", then " Try to", and so on until the 116-pixel
     * limit is passed.
     */
    public void wrapText(Graphics graphics, String text, Vector lines)
    {
        // An already filled vector is kept, so each text is wrapped only once.
        if (lines.size() != 0) return;

        wrapStart = 0;
        wrapLength = 0;

        // The loop ends through the exception: once indexOf finds no further space it returns -1,
        // which makes wrapLength negative and substringWidth throw.
        try
        {   while (wrapStart < text.length())
            {   while (graphics.getFont().substringWidth(text, wrapStart, wrapLength) < margin + 60)
                {   wrapLength = (text.indexOf(' ', wrapStart + wrapLength + 1) - wrapStart);
                }
                // Backs off to the last space before the overflowing word, so the line ends on a
                // whole word and the next line starts at that space.
                wrapLength = (text.lastIndexOf(' ', wrapStart + wrapLength - 1) - wrapStart);
                // The +1 skips the space at wrapStart; the line keeps its trailing space.
                lines.addElement(new String(text.substring(wrapStart + 1, wrapStart + 1 + wrapLength)));
                wrapStart += wrapLength;
                wrapLength = 0;
            }
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Hiding and showing both force a full repaint and command setup on the next paint.
     */
    protected void hideNotify()
    {   repaintNeeded = true;
        paintPending = true;
        screenInitialized = false;
    }
 protected void showNotify()
    {   repaintNeeded = true;
        paintPending = true;
        screenInitialized = false;
    }
    public void paint(Graphics graphics)
    {
        // Small plain font for every screen; menus switch to bold large further down.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (currentScreen == STATE_INTRO)
        {
            // Clears the whole screen to black, then draws the intro image and two centred credit
            // lines in orange.
            graphics.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
            graphics.setColor(0xffa000);
			graphics.drawImage(introImage, 10, 8, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("J2ME conversion by", 64, 101, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("EM-motion", 64, 115, Graphics.HCENTER | Graphics.TOP);
		        // Adds the Menu command once per showing of the intro.
		        if (!screenInitialized)
                {   addMenuCommand();
                    screenInitialized = true;
                }
        }else if (currentScreen == STATE_HISCORE)
        {   if (!screenInitialized)
                {   removeAllCommands();
                    addBackCommands();
                    screenInitialized = true;
                }
            
                graphics.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Header right-aligned at x 124; score columns are right-aligned at x = 55 + slot
                // * 33, i.e. 55, 88 and 121, under Easy, Normal and Hard.
                TrickSoccer.drawShadowedText(graphics, TrickSoccer.STYLE_ORANGE, "Easy   Normal  Hard", 124, 6, Graphics.RIGHT | Graphics.TOP);

                TrickSoccer.drawShadowedText(graphics, TrickSoccer.STYLE_ORANGE, "Kickoff:", 4, 24, Graphics.LEFT | Graphics.TOP);
                for( slot = 0; slot < 3; slot++ ) {
                    // highlight the score of the game that was just played
                    if (selectedCategory == CATEGORY_KICKOFF && TrickSoccer.difficulty == slot && newHiscore) textStyle = TrickSoccer.STYLE_WHITE; else textStyle = TrickSoccer.STYLE_ORANGE;
                    
                    TrickSoccer.drawShadowedText(graphics, textStyle, kickoffScores[slot] + "", 55 + slot * 33, 39, Graphics.RIGHT | Graphics.TOP);
                }

                TrickSoccer.drawShadowedText(graphics, TrickSoccer.STYLE_ORANGE, "Penalty:", 4, 59, Graphics.LEFT | Graphics.TOP);
                for( slot = 0; slot < 3; slot++ ) {
                    if (selectedCategory == CATEGORY_PENALTY && TrickSoccer.difficulty == slot && newHiscore) textStyle = TrickSoccer.STYLE_WHITE; else textStyle = TrickSoccer.STYLE_ORANGE;
                    TrickSoccer.drawShadowedText(graphics, textStyle, penaltyScores[slot] + "", 55 + slot * 33, 74, Graphics.RIGHT | Graphics.TOP);
                }

                TrickSoccer.drawShadowedText(graphics, TrickSoccer.STYLE_ORANGE, "Footbag:", 4, 94, Graphics.LEFT | Graphics.TOP);
                for( slot = 0; slot < 3; slot++ ) {
                    if (selectedCategory == CATEGORY_FOOTBAG && TrickSoccer.difficulty == slot && newHiscore) textStyle = TrickSoccer.STYLE_WHITE; else textStyle = TrickSoccer.STYLE_ORANGE;
                    TrickSoccer.drawShadowedText(graphics, textStyle, footbagScores[slot] + "", 55 + slot * 33, 109, Graphics.RIGHT | Graphics.TOP);
                };
           
        } else if (currentScreen >= STATE_HELP_KICKOFF)
        {   if (!screenInitialized) {
                // Help pages get the blank command and Back.
                removeAllCommands();
                addBackCommands();
                screenInitialized = true;
            }

            // States 6, 7 and 8 each select their own cached vector and text.
            if (currentScreen == STATE_HELP_KICKOFF)
            { visibleLines = kickoffLines;
                helpText = kickoffHelp;
            }

            if (currentScreen == STATE_HELP_PENALTY)
            { visibleLines = penaltyLines;
                helpText = penaltyHelp;
            }
            if (currentScreen == STATE_HELP_FOOTBAG)
            { visibleLines = footbagLines;
                helpText = footbagHelp;
            }

            // Same wrap as wrapText, with a 120-pixel limit (112 + 8). Here the catch adds the
            // rest of the text after wrapStart, so the final, shorter line is kept.
            if (visibleLines.size() == 0)
            {   wrapStart = 0;
                wrapLength = 0;

                try
                {   while (wrapStart < helpText.length())
                    {   while (graphics.getFont().substringWidth(helpText, wrapStart, wrapLength) < 112+8)
                        {   wrapLength = (helpText.indexOf(' ', wrapStart + wrapLength + 1) - wrapStart);
                        }
                        wrapLength = (helpText.lastIndexOf(' ', wrapStart + wrapLength - 1) - wrapStart);
                        visibleLines.addElement(new String(helpText.substring(wrapStart + 1, wrapStart + 1 + wrapLength)));
                        wrapStart += wrapLength;
                        wrapLength = 0;
                    }
                }
                catch(Exception e)
                {   visibleLines.addElement(new String(helpText.substring(wrapStart + 1, helpText.length())));
                }
            }

            graphics.setColor(0x000000);
            graphics.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
            // Clears all but the bottom 2 pixel rows before the text is drawn.
            graphics.fillRect(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT - 2);
            graphics.setColor(0xffffff);

          
            // Row spacing is the font height plus 4 pixels.
            lineHeight = graphics.getFont().getHeight() + 4;
            
            for (lineIndex = 0; lineIndex < visibleLines.size(); lineIndex++)
            {   
                graphics.drawString((String)visibleLines.elementAt(lineIndex), 8-3, 5 + (lineIndex + scrollOffset) * lineHeight, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setColor(0x000000);
           

            // Blacks out the last 2 rows so text running past the bottom edge is covered.
            graphics.fillRect(0, TrickSoccer.SCREEN_HEIGHT - 2, TrickSoccer.SCREEN_WIDTH, 3);

        } else if (currentScreen == STATE_NONE)
        {

        } else
        {   if (!repaintNeeded) { if (screenInitialized) {
          // On repaints of a menu already set up, only a 67 by 92 area is refreshed from the
          // background to erase the old items and cursor. Its x is menuTopY as left by the
          // previous paint (32 for a four-item menu).
          graphics.setClip(menuTopY, 33, 67, 92);
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT); }
            
           // First paint after a screen change: swap to the Select command and draw the whole
           // background.
           if (!screenInitialized)
                {   removeAllCommands();
                    addSelectCommand();
                    screenInitialized = true;
                    graphics.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
                    graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
        }

            // After a show or hide, the menu is rebuilt fully whatever screenInitialized says.
            if (repaintNeeded)  {
                removeAllCommands();
                addSelectCommand();
                 screenInitialized = true;
                graphics.setClip(0, 0, TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT);
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT); repaintNeeded = false; 
            }
            // With 4 items menuTopY is 76 - 44 = 32, so items sit at y 33, 57, 81 and 105; the
            // single loading line sits at 65 + 1 = 66.
            menuTopY = 76 - 11 * menuItemCounts[currentScreen];
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

            for (slot = 0; slot < menuItemCounts[currentScreen]; slot++)
            {
                TrickSoccer.drawShadowedText(graphics, TrickSoccer.STYLE_WHITE, menuItems[currentScreen][slot], 62+1, menuTopY + 1+(24 * slot),Graphics.HCENTER | Graphics.TOP);
 
            }
         
            graphics.setColor(0xffa000);
            // Redraws the selected item in orange one pixel left and up, over its white copy, to
            // mark the cursor.
            graphics.drawString(menuItems[currentScreen][selectedItem], 62, menuTopY +  (24 * selectedItem), Graphics.HCENTER | Graphics.TOP);
        }

         // Marks the requested repaint as done.
         paintPending = false;
    }

    public void keyPressed(int key)
    {   paintPending = true;
        if (!canAcceptKey) return;
        canAcceptKey = false;

        // Any key steps from logo to intro, from intro to the blank STATE_NONE screen, and from
        // there or the hiscore screen to the main menu.
        if (currentScreen == STATE_LOGO)
        {   currentScreen = STATE_INTRO;
            return;
        }

        if (currentScreen == STATE_INTRO)
        {   currentScreen = STATE_NONE;
            return;
        }

        if (currentScreen == STATE_NONE || currentScreen == STATE_HISCORE)
        {   currentScreen = STATE_MAIN;
			screenInitialized = false;
            removeAllCommands();
            return;
        }

        if (currentScreen == STATE_MAIN)
        {  switch (key)
            {   case SOFT_KEY_RIGHT:
                case SOFT_KEY_LEFT:
                {
				    // Soft keys on the main menu free the intro and logo images; with no return
				    // here, the same key then reaches the selection switch below, so the left soft
				    // key still selects and the right one exits.
				    if (logoImage != null){
					logoImage = null;
					}
					if (introImage != null) {
                                        introImage = null;
					}
                                break;
                }
            }
        }

        // On help pages, up or 2 scrolls back toward the top (offset 0), down or 8 scrolls up to
        // 20 lines, and any other key returns to help selection. The return keeps the menu switch
        // below from running.
        if (currentScreen >= STATE_HELP_KICKOFF)
        {   switch (key)
            {   case UP:
                case KEY_NUM2:
                {   if (scrollOffset < 0) scrollOffset++;
                    break;
                }

                case DOWN:
                case KEY_NUM8:
                {   if (scrollOffset > -20) scrollOffset--;
                    break;
                }

                default:
                {   currentScreen = STATE_HELP_SELECT;
                    removeAllCommands();
                    screenInitialized = false;
                }
            }

            return;
        }

        // Right, fire, left soft key and 5 all pick the highlighted item.
        switch (key)
        {   case RIGHT:
            case FIRE:
            case SOFT_KEY_LEFT:
            case KEY_NUM5:
            {   switch (currentScreen)
                {   case STATE_MAIN:
                    {   if (selectedItem == 0)
                        { currentScreen = STATE_GAME_SELECT;
			  screenInitialized = false;
                        } else if (selectedItem == 1)
                        {   currentScreen = STATE_HISCORE;
                            screenInitialized = false;
                        } else if (selectedItem == 2)
                        { currentScreen = STATE_HELP_SELECT;
                            removeAllCommands();
						
                            screenInitialized = false;
                        } else if (selectedItem == 3)
                        {   TrickSoccer.state = TrickSoccer.STATE_EXIT;
                        }
                        break;
                    }

                    case STATE_GAME_SELECT:
                    {   if (selectedItem == 3)  // Back
                        {   currentScreen = STATE_MAIN;
                            removeAllCommands();
                            screenInitialized = false;
							break;
						}
						
                        // screenInitialized stays set, so the next paint keeps the Select command
                        // and refreshes only the clipped menu area.
                        currentScreen = STATE_DIFFICULTY;
                        selectedCategory = selectedItem; 
                        break;
                    }

                    case STATE_DIFFICULTY:
                    {   if (selectedItem == 3)
                        {   
                            currentScreen = STATE_GAME_SELECT;
                            removeAllCommands();
                            screenInitialized = false;
                            break;
                        }
                        else
                        { currentScreen = STATE_LOADING;   
                            screenInitialized = false;
                            removeAllCommands();
                            // The cursor row becomes the difficulty; the name is set only when it
                            // matches one of the three constants.
                            TrickSoccer.difficulty = selectedItem;
                            switch( TrickSoccer.difficulty ) {
                                case TrickSoccer.DIFFICULTY_EASY:   { TrickSoccer.difficultyName = "Easy";   } break;
                                case TrickSoccer.DIFFICULTY_NORMAL: { TrickSoccer.difficultyName = "Normal"; } break;
                                case TrickSoccer.DIFFICULTY_HARD:   { TrickSoccer.difficultyName = "Hard";   } break;
                            }
                            // Cleared so the hiscore highlight and the constructor's save apply
                            // only to a game finished after this point.
                            newHiscore = false;
                            // The category chosen earlier decides which game TrickSoccer.state
                            // asks for.
                            if (selectedCategory == CATEGORY_KICKOFF) { TrickSoccer.state = TrickSoccer.STATE_MENU_TO_KICKOFF; }
                            if (selectedCategory == CATEGORY_PENALTY) { TrickSoccer.state = TrickSoccer.STATE_MENU_TO_PENALTY; }
                            if (selectedCategory == CATEGORY_FOOTBAG) { TrickSoccer.state = TrickSoccer.STATE_MENU_TO_FOOTBAG; }
                        }
                        break;
                    }
                    case STATE_HELP_SELECT:
                    {   if (selectedItem == 3) // Back
                        {   currentScreen = STATE_MAIN;
                            screenInitialized = false;
                            removeAllCommands();
                        } else
                        {   currentScreen = (byte)(STATE_HELP_KICKOFF + selectedItem);
                            removeAllCommands();
                            screenInitialized = false;
                            scrollOffset = 0;
                        }

                        break;
                    }
                };

                // Every selection puts the cursor back on the first item of the new screen.
                selectedItem = 0;
                break;
            }
			case SOFT_KEY_RIGHT:
                {  TrickSoccer.state = TrickSoccer.STATE_EXIT;
			break;
			}

            case DOWN:
            case KEY_NUM8:
            {   selectedItem++;
                // Wraps from the last item to the first: with 4 items, 3 becomes 0.
                if (selectedItem > menuItemCounts[currentScreen] - 1) selectedItem = 0;
                break;
            }

            case UP:
            case KEY_NUM2:
            {   selectedItem--;
                // Wraps from the first item to the last: with 4 items, 0 becomes 3.
                if (selectedItem < 0) selectedItem = (byte)(menuItemCounts[currentScreen] - 1);
                break;
            }
        }
	}

    /**
     * Re-arms key handling for the next press.
     */
    public void keyReleased(int key)
    {   canAcceptKey = true;
    }

    public static RecordStore scoreStore;
    byte[] scoreBuffer;

    // each score is stored as two bytes, low byte first
    public void saveScores()
    {
        int i = 0;
        for(slot = 0; slot < 3; slot++ )
        {   scoreBuffer[i++] = (byte)(kickoffScores[slot] & 0xff);
            scoreBuffer[i++] = (byte)((kickoffScores[slot] & 0xff00) >> 8);
            scoreBuffer[i++] = (byte)(penaltyScores[slot] & 0xff);
            scoreBuffer[i++] = (byte)((penaltyScores[slot] & 0xff00) >> 8);
            scoreBuffer[i++] = (byte)(footbagScores[slot] & 0xff);
            scoreBuffer[i++] = (byte)((footbagScores[slot] & 0xff00) >> 8);
        }
        try
        {   scoreStore = RecordStore.openRecordStore("HiScores", true);

            // Record 1 is overwritten when the store has any record; otherwise the data is added
            // as the first record, which gets ID 1.
            if (scoreStore.getNumRecords() > 0)
            {   scoreStore.setRecord(1, scoreBuffer, 0, scoreBuffer.length);
            }
            else
            {   scoreStore.addRecord(scoreBuffer, 0, scoreBuffer.length);
            }

            scoreStore.closeRecordStore();
        }
        catch(Exception ex)
        {   System.out.println("441Exception: " + ex);
        }
    }

    /**
     * Reads record 1 back in the layout saveScores writes. Opening with create set means a missing
     * store is created empty and the arrays keep their current values.
     */
    public void loadScores()
    {   int i = 0;
        try
        {   scoreStore = RecordStore.openRecordStore("HiScores", true);

            if (scoreStore.getNumRecords() > 0)
            {   byte[] data = scoreStore.getRecord(1);

                if (data != null)
                {   for(slot = 0; slot < 3; slot++ )
                    {   kickoffScores[slot] = (data[i] & 0xff) + ((data[i+1] & 0xff) << 8);
                        i += 2;
                        penaltyScores[slot] = (data[i] & 0xff) + ((data[i+1] & 0xff) << 8);
                        i += 2;
                        footbagScores[slot] = (data[i] & 0xff) + ((data[i+1] & 0xff) << 8);
                        i += 2;
                    }
                }
            }

            scoreStore.closeRecordStore();
        }
        catch(Exception ex)
        {   System.out.println("[465]Exception: " + ex);
        }
    }
}

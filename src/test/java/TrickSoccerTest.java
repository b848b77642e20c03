/*
 * Tests the MIDlet as a player meets it through Handset on a headless emulator: the intro with its
 * music and stored hiscores, the main, help, difficulty and hiscore menus by keys and soft
 * commands, saving a new best, and quitting. Each step waits for the MIDlet's own thread. The
 * in-memory record store lasts across starts within a run, so a record written before a start, or
 * saved by one, is what the next start loads, while Handset.start zeroes the static score arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MIDlet's own jobs, each started as a player starts it: the intro, the menus and quitting. */
public class TrickSoccerTest {
    /**
     * Nine two-byte scores, low byte first, ordered kickoff, penalty, footbag for best 1, then 2,
     * then 3: 4 and 1 read as 4 + 256 = 260, and 0xff 0xff as 65535.
     */
    static final byte[] RECORD = {1, 0, 2, 0, 3, 0, 4, 1, 5, 0, 6, 0, 7, 0, 8, 0, (byte) 0xff, (byte) 0xff};

    @After
    public void quit() {
        Handset.quit();
    }

    @Test
    public void startShowsTheIntroWithItsMenuCommandAndLoadsTheHiScores() throws Exception {
        // The emulator is booted first so the record can be written before the start that loads
        // it.
        Handset.boot();
        Handset.storeScores(RECORD);
        Handset.start();
        MenuCanvas intro = Handset.shown(MenuCanvas.class);
        assertEquals(intro.STATE_INTRO, intro.currentScreen);
        Handset.until("the Menu command", () -> Handset.labels(intro).contains("Menu"));
        assertArrayEquals(new int[] {1, 260, 7}, MenuCanvas.kickoffScores);
        assertArrayEquals(new int[] {2, 5, 8}, MenuCanvas.penaltyScores);
        assertArrayEquals(new int[] {3, 6, 65535}, MenuCanvas.footbagScores);
    }

    @Test
    public void theIntroMusicSounds() {
        // The file is deleted so only this start's sound is found; naming it in stubs.audio.out
        // makes Java Sound offer the file mixer.
        File out = new File("target/intro-test.raw");
        out.delete();
        String nowhere = System.setProperty("stubs.audio.out", out.getPath());
        try {
            Handset.start();
            // A file of zero bytes alone would hold silence, so a non-zero byte is waited for.
            Handset.until("non-zero samples from the intro", () -> sounds(out));
        } finally {
            System.setProperty("stubs.audio.out", nowhere);
        }
    }

    /**
     * A read that fails before the mixer has created the file counts as no sound yet.
     */
    private static boolean sounds(File file) {
        try {
            for (byte b : Files.readAllBytes(file.toPath())) if (b != 0) return true;
        } catch (IOException e) {
            // not written yet
        }
        return false;
    }

    @Test
    public void theMainMenuWrapsOpensAndGoesBack() {
        MenuCanvas menu = Handset.mainMenu();
        // The main menu has four items, 0 to 3, and wraps both ways.
        Handset.press(Handset.UP);
        Handset.until("up from Play wrapped to Quit", () -> menu.selectedItem == 3);
        Handset.press(Handset.DOWN);
        Handset.until("down from Quit wrapped to Play", () -> menu.selectedItem == 0);
        // Key 8 moves down like DOWN, and key 2 up like UP.
        Handset.press(Handset.KEY_8, Handset.KEY_8);
        Handset.until("Help", () -> menu.selectedItem == 2);
        // The Select soft command opens the item as FIRE does.
        Handset.command("Select");
        Handset.until("the help list", () -> menu.currentScreen == menu.STATE_HELP_SELECT);
        // The help list wraps too: up from its first item reaches Back at 3, and key 5 selects it.
        Handset.press(Handset.KEY_2);
        Handset.until("its Back item", () -> menu.selectedItem == 3);
        Handset.press(Handset.KEY_5);
        Handset.until("the main menu again", () -> menu.currentScreen == MenuCanvas.STATE_MAIN);
        // Play, then kickoff, opens the difficulties.
        Handset.choose(menu, 0, 0);
        Handset.until("the difficulties painted", () -> MenuCanvas.screenInitialized);
        // Item 3 of the difficulties is Back, which returns to the game list with the cursor at 0.
        Handset.choose(menu, 3);
        Handset.until("Back from the difficulties", () -> menu.currentScreen == menu.STATE_GAME_SELECT && menu.selectedItem == 0);
        Handset.command("Select");
        Handset.until("the difficulties again", () -> menu.currentScreen == menu.STATE_DIFFICULTY);
    }

    @Test
    public void hiscoreShowsTheStoredScoresAndAnyKeyGoesBack() throws Exception {
        Handset.boot();
        Handset.storeScores(RECORD);
        MenuCanvas menu = Handset.mainMenu();
        // Item 1 of the main menu shows the hiscores, loaded from the record.
        Handset.choose(menu, 1);
        assertEquals(menu.STATE_HISCORE, menu.currentScreen);
        assertArrayEquals(new int[] {1, 260, 7}, MenuCanvas.kickoffScores);
        // The Back command returns to the main menu.
        Handset.command("Back");
        Handset.until("the main menu", () -> menu.currentScreen == MenuCanvas.STATE_MAIN);
    }

    @Test
    public void helpWrapsEachTextToTheScreenAndScrolls() {
        MenuCanvas menu = Handset.mainMenu();
        Handset.choose(menu, 2);
        String[] texts = {menu.kickoffHelp, menu.penaltyHelp, menu.footbagHelp};
        // Each line is measured in the small plain system font, with a 5-pixel margin, against the
        // screen width.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        for (int game = 0; game < 3; game++) {
            Handset.choose(menu, game);
            assertEquals(menu.STATE_HELP_KICKOFF + game, menu.currentScreen);
            String text = texts[game];
            // each line ends at a space and the next begins after it, so they join to the whole text
            Handset.until("the whole text wrapped", () -> joined(MenuCanvas.visibleLines).equals(text.substring(1)));
            for (Object line : MenuCanvas.visibleLines) {
                assertTrue("too wide: " + line, 5 + font.stringWidth(((String) line).trim()) <= TrickSoccer.SCREEN_WIDTH);
            }

            // At the top key 2 leaves the offset at 0, so key 8 gives -1; back at 0 the second UP
            // stays. Twenty-five downs stop at -20, and key 2 then gives -19.
            Handset.press(Handset.KEY_2);
            Handset.press(Handset.KEY_8);
            Handset.until("one line down", () -> menu.scrollOffset == -1);
            Handset.press(Handset.UP, Handset.UP);
            Handset.until("back at the top", () -> menu.scrollOffset == 0);
            for (int i = 0; i < 25; i++) Handset.press(Handset.DOWN);
            Handset.press(Handset.KEY_2);
            Handset.until("no further than 20 lines, then one back", () -> menu.scrollOffset == -19);
            // RIGHT leaves a help text for the help list.
            Handset.press(Handset.RIGHT);
            Handset.until("the help list", () -> menu.currentScreen == menu.STATE_HELP_SELECT);
        }
    }

    private static String joined(Vector lines) {
        StringBuffer joined = new StringBuffer();
        // A null list joins to the empty string.
        for (int i = 0; lines != null && i < lines.size(); i++) joined.append(lines.elementAt(i));
        return joined.toString();
    }

    @Test
    public void aNewBestSavedWhenTheMenuIsRebuiltIsLoadedByTheNextStart() throws Exception {
        Handset.mainMenu();
        // as a game's result screen leaves it: a new best, and the flag that has it saved
        MenuCanvas.kickoffScores[2] = 4321;
        MenuCanvas.newHiscore = true;
        // STATE_START_MENU has the MIDlet loop rebuild the main menu, which saves the scores while
        // newHiscore is set.
        TrickSoccer.state = TrickSoccer.STATE_START_MENU;
        Handset.until("the menu rebuilt", () -> Handset.current() != null && ((MenuCanvas) Handset.current()).currentScreen == MenuCanvas.STATE_MAIN && TrickSoccer.state == TrickSoccer.STATE_MENU_RUNNING);
        // start zeroes the score arrays, so 4321 can only come back from the saved record.
        Handset.start();
        Handset.shown(MenuCanvas.class);
        assertEquals(4321, MenuCanvas.kickoffScores[2]);
    }

    @Test
    public void quitAndTheRightSoftKeyEndTheMIDlet() {
        MenuCanvas menu = Handset.mainMenu();
        // UP wraps from Play to Quit; FIRE there ends the MIDlet, so running goes false and the
        // emulator drops it as current.
        Handset.press(Handset.UP);
        Handset.until("Quit", () -> menu.selectedItem == 3);
        Handset.press(Handset.FIRE);
        TrickSoccer quit = Handset.midlet;
        Handset.until("notifyDestroyed", () -> MIDletBridge.getCurrentMIDlet() != quit);
        assertFalse(quit.running);

        Handset.mainMenu();
        // The right soft key ends it from the main menu too.
        Handset.press(Handset.SOFT_RIGHT);
        TrickSoccer softKey = Handset.midlet;
        Handset.until("notifyDestroyed", () -> MIDletBridge.getCurrentMIDlet() != softKey);
        assertFalse(softKey.running);
    }
}

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs TrickSoccer in MicroEmulator with no window, as its host does, and works the handset's
 * keys and soft commands. Key events reach the canvases on the emulator's event thread and the
 * MIDlet moves on its own thread, so every check waits for what it expects.
 */
class Handset {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
    static final int KEY_2 = 50, KEY_5 = 53, KEY_8 = 56;

    static TrickSoccer midlet;

    /** Starts a new TrickSoccer, as the host does; the first start boots the emulator. */
    static TrickSoccer start() {
        quit();
        // A handset gives each start a fresh VM; here the classes stay loaded, so the scores that a
        // fresh VM would start with are put back.
        for (int[] scores : new int[][] {MenuCanvas.kickoffScores, MenuCanvas.penaltyScores, MenuCanvas.footbagScores}) {
            Arrays.fill(scores, 0);
        }
        MenuCanvas.newHiscore = false;
        TrickSoccer previous = midlet;
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TrickSoccer"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        until("a new TrickSoccer", () -> MIDletBridge.getCurrentMIDlet() instanceof TrickSoccer && MIDletBridge.getCurrentMIDlet() != previous);
        midlet = (TrickSoccer) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** The emulator, for tests that drive a canvas frame by frame: no MIDlet loop runs after it. */
    static void boot() {
        if (midlet == null) start();
        quit();
    }

    /** Ends the running MIDlet's loop, as Quit does. */
    static void quit() {
        if (midlet == null || !midlet.running) return;
        // A transition that the loop is running may still overwrite the state, so it is set again
        // until the loop has taken it.
        until("the MIDlet destroyed", () -> {
            if (midlet.running) TrickSoccer.state = TrickSoccer.STATE_EXIT;
            return MIDletBridge.getCurrentMIDlet() != midlet;
        });
    }

    /** Starts TrickSoccer and leaves the intro (and the empty screen after it) for the main menu. */
    static MenuCanvas mainMenu() {
        start();
        MenuCanvas menu = shown(MenuCanvas.class);
        press(FIRE);
        until("the screen after the intro", () -> menu.currentScreen == MenuCanvas.STATE_NONE);
        press(FIRE);
        until("the main menu", () -> menu.currentScreen == MenuCanvas.STATE_MAIN);
        return menu;
    }

    /** Presses and releases each key in turn, as a player does. */
    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
        }
    }

    /** Chooses menu items from the top of each menu: the number of downs on each, then select. */
    static void choose(MenuCanvas menu, int... downs) {
        for (int down : downs) {
            int screen = menu.currentScreen;
            until("the cursor at the top", () -> menu.selectedItem == 0);
            for (int i = 0; i < down; i++) press(DOWN);
            until("item " + down, () -> menu.selectedItem == down);
            press(FIRE);
            until("the next screen", () -> menu.currentScreen != screen || TrickSoccer.state != TrickSoccer.STATE_MENU_RUNNING);
        }
    }

    /** Holds a key down until the condition holds, then lets it go. */
    static void hold(int key, String what, BooleanSupplier condition) {
        display().keyPressed(key);
        until(what, condition);
        display().keyReleased(key);
    }

    /** The screen shown, once the MIDlet has shown one of the given class. */
    static <T extends Displayable> T shown(Class<T> type) {
        until("a " + type.getName() + " shown", () -> type.isInstance(current()) && ((Displayable) current()).isShown());
        return type.cast(current());
    }

    /** The Graphics of a screen-sized image, for painting a canvas frame by frame. */
    static Graphics screen() {
        return Image.createImage(TrickSoccer.SCREEN_WIDTH, TrickSoccer.SCREEN_HEIGHT).getGraphics();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Gives the soft command with this label to the current screen, as the handset's soft key does:
     * on the event thread, after the keys pressed before it.
     */
    static void command(String label) {
        Displayable screen = current();
        until("the " + label + " command", () -> labels(screen).contains(label));
        for (Object command : commands(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                Display.getDisplay(midlet).callSerially(() -> display().commandAction((Command) command, screen));
            }
        }
    }

    /** The labels of the commands that a screen shows. */
    static Vector labels(Displayable screen) {
        Vector labels = new Vector();
        for (Object command : commands(screen)) labels.addElement(((Command) command).getLabel());
        return labels;
    }

    private static Vector commands(Displayable screen) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            return new Vector((Vector) commands.invoke(screen));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Writes the one record of the "HiScores" store, as saveScores does. */
    static void storeScores(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("HiScores", true);
        if (store.getNumRecords() > 0) store.setRecord(1, record, 0, record.length);
        else store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static DisplayAccess display() {
        assertTrue("no TrickSoccer started", midlet != null);
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }
}

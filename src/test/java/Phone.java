import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Runs the real MIDlet once per JVM in MicroEmulator's headless host and works it as the phone
 * does: keys and taps go to the canvas, commands to the listener that the soft keys call.
 */
class Phone {

    static GameCanvas canvas;
    static Block block;

    static synchronized void boot() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Block"});
            canvas = Block.gameCanvas;
            block = (Block) listener(canvas);
        }
    }

    static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    static CommandListener listener(Displayable d) throws Exception {
        return (CommandListener) call(d, "getCommandListener");
    }

    /** The command with this label on the screen, or null. */
    static Command command(Displayable d, String label) throws Exception {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    /** Presses the soft key of that command on the screen. */
    static void fire(Displayable d, String label) throws Exception {
        Command c = command(d, label);
        if (c == null) {
            throw new AssertionError(label + " is not on " + d);
        }
        listener(d).commandAction(c, d);
    }

    static Displayable current() {
        return Block.display.getCurrent();
    }

    static void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static GameTicker ticker() throws Exception {
        return (GameTicker) field(canvas, "ticker");
    }

    static GameBoard board() throws Exception {
        return (GameBoard) field(canvas, "board");
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to a minute; with skipWaits the ticker is kept past every pause of the animations. */
    static void waitFor(String what, boolean skipWaits, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (skipWaits) {
                ticker().ticks = 9;
            }
            Thread.sleep(10);
        }
    }

    /** Sets the ticks just after the ticker has run, so that they hold for a second. */
    static void setTicks(int ticks) throws Exception {
        final int before = ticker().ticks;
        waitFor("a tick", false, () -> ticker().ticks != before);
        Thread.sleep(5);
        ticker().ticks = ticks;
    }

    static void waitForGirlChoice() throws Exception {
        waitFor("the girl choice", true, () -> canvas.screenMode == 2 && canvas.stage == 4);
    }

    /** Shows the menu: by FIRE at the girl choice on the canvas, else as 回主菜单 and DONE do. */
    static List menu() throws Exception {
        if (!(current() instanceof List)) {
            if (current() == canvas && (canvas.screenMode == 1 || (canvas.screenMode == 2 && canvas.stage <= 4))) {
                waitForGirlChoice();
                key(Canvas.FIRE);
            } else {
                block.showGameList();
            }
        }
        waitForMenu();
        return (List) current();
    }

    static void waitForMenu() throws Exception {
        waitFor("the menu", false, () -> current() instanceof List);
    }

    static void waitForDifficulty() throws Exception {
        waitFor("the difficulty choice", false, () -> canvas.screenMode == 2 && canvas.stage == 6);
    }

    static void waitForHelp() throws Exception {
        waitFor("the help form", false, () -> "玩法".equals(current().getTitle()));
    }

    /** Starts the game type of that menu row; types 1 and 2 stop at the difficulty choice. */
    static void start(int row) throws Exception {
        List menu = menu();
        menu.setSelectedIndex(row, true);
        fire(menu, "START");
        if (row < 2) {
            waitForDifficulty();
        } else {
            waitForBoard();
        }
    }

    /** Starts type 1 or 2 at the difficulty it had and waits for the board. */
    static void play(int row) throws Exception {
        start(row);
        key(Canvas.FIRE);
        waitForBoard();
    }

    static void waitForBoard() throws Exception {
        waitFor("the board", true, () -> canvas.screenMode == 3);
    }

    /** Stops the repaint loop; frames() then draws the frames one by one. */
    static void pause() throws Exception {
        canvas.pauseGame();
        Thread.sleep(200);
    }

    static void frames(int n) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** Lets the time run out and waits for the result animation to begin. */
    static void timeUp() throws Exception {
        ticker().ticks = 500;
        waitFor("the end of the game", false, () -> canvas.screenMode == 4);
    }

    /** Runs the result animation on to the form, pressing a key at its prompt. */
    static Form resultForm() throws Exception {
        waitFor("the key prompt", true, () -> canvas.screenMode == 4 && canvas.stage == 4);
        key(Canvas.FIRE);
        waitFor("the result form", true, () -> current() instanceof Form && current().getTitle() != null);
        Thread.sleep(300);
        return (Form) current();
    }

    static ChoiceGroup choices(Form form) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup) {
                return (ChoiceGroup) form.get(i);
            }
        }
        throw new AssertionError("no choices on " + form.getTitle());
    }

    /** The best score that loadScore reads from the store, opened anew as the next start would. */
    static int savedScore() throws Exception {
        Field store = Block.class.getDeclaredField("recordStore");
        store.setAccessible(true);
        store.set(block, RecordStore.openRecordStore("HiScoreDB", false));
        canvas.bestScore = 0;
        block.loadScore();
        return canvas.bestScore;
    }

    /** Picks a row of the result form and presses OK. */
    static void choose(Form form, String choice) throws Exception {
        ChoiceGroup choices = choices(form);
        for (int i = 0; i < choices.size(); i++) {
            if (choices.getString(i).equals(choice)) {
                choices.setSelectedIndex(i, true);
            }
        }
        fire(form, "OK");
    }
}

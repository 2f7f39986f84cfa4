/*
 * Fires the canvas's soft-key commands through the listener Phone finds on it and checks which
 * commands the canvas carries at each stage, with one booted MIDlet shared across the tests in
 * name order. a_ runs before any game type is chosen, b_ starts a timed game, and c_ pauses and
 * resumes the MIDlet before EXIT writes the best score to the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The soft key commands of the canvas; the last test exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandsTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void a_selectHelpAndAboutFromTheCanvas() throws Exception {
        GameCanvas canvas = Phone.canvas;
        // Before a game type is chosen there is nothing to restart or score.
        assertNull(Phone.command(canvas, "RESTART"));
        assertNull(Phone.command(canvas, "SHOW SCORES"));

        // Commands are fired on the canvas even while the menu or help form is shown, since
        // Phone.fire calls its listener directly.
        Phone.fire(canvas, "SELECT");
        Phone.waitForMenu();

        Phone.fire(canvas, "HELP");
        Phone.waitForHelp();
        Phone.fire(Phone.current(), "DONE");
        Phone.waitForMenu();

        Phone.fire(canvas, "ABOUT");
        Phone.waitFor("the about alert", false, () -> Phone.current() instanceof Alert);
    }

    @Test
    public void b_restartPauseAndScoresInAGame() throws Exception {
        final GameCanvas canvas = Phone.canvas;
        Phone.start(0);
        // Once a game type is chosen, SELECT is gone from the canvas.
        assertNull(Phone.command(canvas, "SELECT"));
        Phone.key(Canvas.FIRE);
        Phone.waitForBoard();

        Phone.fire(canvas, "RESTART");
        Phone.waitForDifficulty();
        Phone.key(Canvas.FIRE);
        Phone.waitForBoard();

        final int frame = canvas.frameCounter;
        // Waiting for one frame shows the repaint loop is running before the pause, so an
        // unchanged counter over 500 ms comes from the pause.
        Phone.waitFor("a frame", false, () -> canvas.frameCounter != frame);
        Phone.pause();
        int paused = canvas.frameCounter;
        Thread.sleep(500);
        assertEquals(paused, canvas.frameCounter);

        Phone.fire(canvas, "SHOW SCORES");
        Phone.waitFor("the result form", false, () -> Phone.current() instanceof Form);
        Form form = (Form) Phone.current();
        // Item 1 of the form shows the board's current score.
        assertEquals("你的得分" + Phone.board().score + "\n", ((StringItem) form.get(1)).getText());
        assertNotNull(Phone.command(form, "OK"));
    }

    @Test
    public void c_pauseKeepsAndExitSavesTheBestScore() throws Exception {
        Phone.canvas.bestScore = 77;
        // A pause and resume of the MIDlet must not reset the best score held on the canvas.
        Phone.block.pauseApp();
        Phone.block.startApp();
        assertEquals(77, Phone.canvas.bestScore);
        Phone.fire(Phone.canvas, "EXIT");
        // savedScore reopens the store, so 77 comes from what EXIT wrote.
        assertEquals(77, Phone.savedScore());
    }
}

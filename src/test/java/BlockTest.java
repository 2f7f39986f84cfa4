/*
 * Plays the real MIDlet through Phone, which boots it once and then presses keys, taps the canvas,
 * fires commands and writes the ticker's count directly. All tests share that one running game, so
 * each begins on whatever screen the test before it left and relies on the name order: e_ runs
 * before f_ although it is written after it. The board tests call Phone.pause first so that only
 * Phone.frames draws, and each assertion sees the state after a known number of paint calls. f_
 * quits the MIDlet and then reads the saved best score back from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the running MIDlet. The order is fixed: the first test sees the intro, and the last
 * one quits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlockTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    /** A board with no equal neighbours, so nothing matches or falls. */
    static void quietBoard(GameBoard board) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                // Horizontal neighbours differ by 1 and vertical ones by 2 modulo 4, so no two
                // adjacent cells are equal; column 0 reads 0, 2, 0, 2 going down.
                board.grid[col][row] = (col + 2 * row) & 3;
            }
        }
        // Clearing these flags and the score stops match, fall or score state left from the game
        // before from acting on the new grid.
        board.hasMatches = false;
        board.pendingFall = false;
        board.score = 0;
    }

    static int[][] copy(GameBoard board) {
        int[][] grid = new int[8][];
        for (int col = 0; col < 8; col++) {
            // Each column is cloned, since grid is indexed [col][row], so later play does not
            // change the snapshot.
            grid[col] = board.grid[col].clone();
        }
        return grid;
    }

    @Test
    public void a_introRunsOnToGirlChoiceAndMenu() throws Exception {
        Phone.waitForGirlChoice();
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        assertEquals(2, Phone.field(Phone.canvas, "girlIndex"));
        Phone.key(Canvas.LEFT);
        assertEquals(1, Phone.field(Phone.canvas, "girlIndex"));

        List menu = Phone.menu();
        assertEquals(5, menu.size());
        assertEquals("过关", menu.getString(0));
        assertEquals("关于", menu.getString(4));
    }

    @Test
    public void b_timedClearIsLostWhenTheTimeRunsOut() throws Exception {
        Phone.start(0);
        // Ten LEFT presses reach the low end of the range whatever difficulty an earlier run left,
        // so the one RIGHT lands on the known value 2.
        for (int i = 0; i < 10; i++) {
            Phone.key(Canvas.LEFT);
        }
        Phone.key(Canvas.RIGHT);
        assertEquals(2, Phone.canvas.difficulty);
        Phone.key(Canvas.FIRE);
        Phone.waitForBoard();

        // Difficulty 2 allows 180 - 15 = 165 seconds.
        Phone.ticker().ticks = 160;
        // The sleep gives the game loop time to compare 160 with the limit; in 300 ms the
        // one-second ticker adds at most one, staying under 165.
        Thread.sleep(300);
        assertFalse(Phone.canvas.lost);
        Phone.ticker().ticks = 166;
        // skipWaits is false here because skipping waits writes 9 into ticks, which would undo the
        // 166.
        Phone.waitFor("the loss", false, () -> Phone.canvas.screenMode == 4);
        assertTrue(Phone.canvas.lost);

        Form form = Phone.resultForm();
        assertEquals("再来", Phone.choices(form).getString(0));
        assertEquals("回主菜单", Phone.choices(form).getString(1));
        assertEquals("退出", Phone.choices(form).getString(2));
    }

    @Test
    public void c_challengeBoardRisesAfterThirtyTicksAndIsLostAtTheTop() throws Exception {
        Phone.play(1);
        Phone.pause();
        GameBoard board = Phone.board();
        quietBoard(board);
        for (int col = 0; col < 8; col++) {
            // Row 0 is set to 31, the value test d finds in cells emptied by a clear, so the top
            // row starts empty.
            board.grid[col][0] = 31;
        }
        int[][] before = copy(board);
        int fallCycle = 11 - Phone.canvas.difficulty;
        // The rise comes at the first multiple of fallCycle that is at least 30; if difficulty is
        // 2, fallCycle is 9 and rise is (38 / 9) * 9 = 36.
        int rise = ((30 + fallCycle - 1) / fallCycle) * fallCycle;

        // setTicks writes just after the ticker has run, so the value holds for about a second
        // while the single frame is drawn.
        Phone.setTicks(rise - 1);
        Phone.frames(1);
        // One tick short of the rise, the board stays where it was.
        assertEquals(before[4][7], board.grid[4][7]);

        int cursorRow = Phone.canvas.cursorRow;
        Phone.setTicks(rise);
        Phone.frames(1);
        // Each row now holds what the row below it held, and the cursor moves up with the blocks
        // it was on.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 7; row++) {
                assertEquals(before[col][row + 1], board.grid[col][row]);
            }
        }
        assertEquals(cursorRow - 1, Phone.canvas.cursorRow);
        assertFalse(Phone.canvas.lost);

        // A block now stands in the top row, so the next rise ends the game.
        Phone.setTicks(rise + fallCycle);
        Phone.frames(1);
        assertTrue(Phone.canvas.lost);
        assertEquals(4, Phone.canvas.screenMode);
    }

    @Test
    public void d_boardRulesMoveSwapMatchScoreClearAndFall() throws Exception {
        Phone.play(0);
        Phone.pause();
        GameCanvas canvas = Phone.canvas;
        GameBoard board = Phone.board();
        // Zeroing the ticks keeps this timed game from running out while frames are drawn by hand.
        Phone.ticker().ticks = 0;

        // The cursor keys move the two-cell cursor and stop at the edges.
        canvas.cursorCol = 3;
        canvas.cursorRow = 3;
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.UP);
        assertEquals(2, canvas.cursorCol);
        assertEquals(2, canvas.cursorRow);
        for (int i = 0; i < 10; i++) {
            Phone.key(Canvas.RIGHT);
            Phone.key(Canvas.DOWN);
        }
        // The pair covers two columns, so the cursor stops at column 6 while the row goes down to
        // 7.
        assertEquals(6, canvas.cursorCol);
        assertEquals(7, canvas.cursorRow);

        // A tap moves the cursor; on the last column it takes the pair ending there.
        int cell = canvas.cellWidth;
        // The +2 puts the tap inside the cell; a tap in column 7 sets the cursor to 6 so the pair
        // stays on the board.
        canvas.pointerPressed(canvas.offsetX + 7 * cell + 2, canvas.offsetY + 4 * cell + 2);
        assertEquals(6, canvas.cursorCol);
        assertEquals(4, canvas.cursorRow);

        // A tap on the pixel just past the board's right or bottom edge is outside it.
        canvas.pointerPressed(canvas.offsetX + 8 * cell, canvas.offsetY + 4 * cell + 2);
        assertEquals(6, canvas.cursorCol);
        canvas.pointerPressed(canvas.offsetX + 6 * cell + 2, canvas.offsetY + 8 * cell);
        assertEquals(4, canvas.cursorRow);

        // A second tap on the same cell swaps the pair, and FIRE swaps it back.
        quietBoard(board);
        int left = board.grid[6][4];
        int right = board.grid[7][4];
        canvas.pointerPressed(canvas.offsetX + 6 * cell + 2, canvas.offsetY + 4 * cell + 2);
        assertEquals(right, board.grid[6][4]);
        assertEquals(left, board.grid[7][4]);
        Phone.key(Canvas.FIRE);
        assertEquals(left, board.grid[6][4]);

        // Swapping columns 2 and 3 of the bottom row makes a row of three; column 5 holds five.
        board.grid[0][7] = 0;
        board.grid[1][7] = 0;
        board.grid[2][7] = 1;
        board.grid[3][7] = 0;
        for (int row = 3; row < 8; row++) {
            board.grid[5][row] = 3;
        }
        int[][] before = copy(board);
        canvas.cursorCol = 2;
        canvas.cursorRow = 7;
        // Swapping 1 and 0 turns the row into 0, 0, 0, 1; column 4 holds (4 + 14) & 3 = 2, so the
        // run stops at three.
        Phone.key(Canvas.FIRE);
        // One frame marks the runs, and each marked cell reads 16 more than its block, so 0 reads
        // 16 and 3 reads 19.
        Phone.frames(1);
        for (int col = 0; col < 3; col++) {
            assertEquals(16, board.grid[col][7]);
        }
        assertEquals(19, board.grid[5][3]);
        assertEquals(19, board.grid[5][7]);
        // Runs of three and five score (3 - 2) + (5 - 2) = 4 at a combo of 1.
        assertEquals(1 + 3, board.score);

        // The marked blocks blink, clear, and the blocks above them fall into their place.
        Phone.frames(20);
        // Columns 0 to 2 lost one block each, so every block drops one row and an empty 31 enters
        // at the top.
        for (int col = 0; col < 3; col++) {
            assertEquals(31, board.grid[col][0]);
            for (int row = 1; row < 8; row++) {
                assertEquals(before[col][row - 1], board.grid[col][row]);
            }
        }
        // Column 5 lost five blocks, so its top five cells are empty and old rows 0 to 2 land in
        // rows 5 to 7.
        for (int row = 0; row < 5; row++) {
            assertEquals(31, board.grid[5][row]);
        }
        for (int row = 5; row < 8; row++) {
            assertEquals(before[5][row - 5], board.grid[5][row]);
        }
        // The score stays at 4, so the fall made no further run.
        assertEquals(4, board.score);

        // A run scores (n - 2) times the combo.
        quietBoard(board);
        // Rows 0 and 2 then hold 2 only in columns 2 and 3, and row 1 only in columns 3 and 4, so
        // the one run counted is this column: (3 - 2) * 2 = 2.
        board.grid[3][0] = 2;
        board.grid[3][1] = 2;
        board.grid[3][2] = 2;
        board.comboMultiplier = 2;
        // markMatches is called directly; no frame is painted.
        board.markMatches();
        assertEquals(2, board.score);
    }

    @Test
    public void f_resultFormRestartsGoesToMenuAndSavesTheBestScoreOnQuit() throws Exception {
        Phone.play(0);
        Phone.timeUp();
        // 再来 returns to the difficulty choice rather than straight to a board.
        Phone.choose(Phone.resultForm(), "再来");
        Phone.waitForDifficulty();

        Phone.key(Canvas.FIRE);
        Phone.waitForBoard();
        Phone.timeUp();
        Phone.choose(Phone.resultForm(), "回主菜单");
        Phone.waitForMenu();

        Phone.play(0);
        // A score 1000 above the stored best makes this game the new best when it ends.
        Phone.board().score = 1000 + Phone.canvas.bestScore;
        Phone.timeUp();
        Form form = Phone.resultForm();
        int best = Phone.canvas.bestScore;
        assertTrue(best >= 1000);
        // 退出 quits, so this test runs last; savedScore then reopens the store and reads the best
        // back.
        Phone.choose(form, "退出");

        assertEquals(best, Phone.savedScore());
    }

    @Test
    public void e_helpAndAboutFromTheMenu() throws Exception {
        // Row 3 of the menu opens the help form and row 4 the about alert.
        List menu = Phone.menu();
        menu.setSelectedIndex(3, true);
        Phone.fire(menu, "START");
        Phone.waitForHelp();
        Form help = (Form) Phone.current();
        int images = 0;
        for (int i = 0; i < help.size(); i++) {
            if (help.get(i) instanceof ImageItem && ((ImageItem) help.get(i)).getImage() != null) {
                images++;
            }
        }
        assertEquals(2, images);
        Phone.fire(help, "DONE");
        Phone.waitForMenu();

        menu = (List) Phone.current();
        menu.setSelectedIndex(4, true);
        Phone.fire(menu, "START");
        Phone.waitFor("the about alert", false, () -> Phone.current() instanceof Alert);
        assertNotNull(((Alert) Phone.current()).getImage());
    }
}

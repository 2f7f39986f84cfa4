import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 解迷 through its level files; each test goes on from the level the one before it left. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    /** Swaps the pair at column 2 of the bottom row, which each level is built around. */
    static void swapBottomAtColumnTwo() throws Exception {
        while (Phone.canvas.cursorCol > 2) {
            Phone.key(Canvas.LEFT);
        }
        while (Phone.canvas.cursorRow < 7) {
            Phone.key(Canvas.DOWN);
        }
        Phone.key(Canvas.FIRE);
    }

    /** The level is won; 下一关 then opens the given level with its move limit. */
    static void nextLevelIs(int level, int moves) throws Exception {
        Phone.waitFor("the win", false, () -> Phone.canvas.screenMode == 4);
        assertTrue(Phone.canvas.won);
        Form form = Phone.resultForm();
        assertEquals("胜利!", form.getTitle());
        assertEquals("下一关", Phone.choices(form).getString(0));
        Phone.choose(form, "下一关");

        Phone.waitForBoard();
        assertEquals(level, Phone.canvas.currentLevel);
        assertEquals(moves, Phone.canvas.moveCount);
    }

    @Test
    public void a_levelOneIsWonInOneSwapAndLeadsToLevelTwo() throws Exception {
        Phone.start(2);
        assertEquals(1, Phone.canvas.currentLevel);
        assertEquals(1, Phone.canvas.moveCount);
        assertEquals(0, Phone.board().grid[0][7]);
        assertEquals(31, Phone.board().grid[0][6]);

        swapBottomAtColumnTwo();
        assertEquals(0, Phone.canvas.moveCount);
        nextLevelIs(2, 2);
    }

    @Test
    public void b_levelTwoIsWonInTwoSwapsAndPlayFallsBackToLevelOne() throws Exception {
        assertEquals(2, Phone.canvas.currentLevel);
        swapBottomAtColumnTwo();
        // The second row falls once the first is cleared.
        Phone.waitFor("the fall", false, () -> Phone.board().grid[2][7] == 3);
        swapBottomAtColumnTwo();
        nextLevelIs(1, 1);
    }

    @Test
    public void c_theLastMoveWithoutAClearLoses() throws Exception {
        Phone.key(Canvas.FIRE);
        Phone.waitFor("the loss", false, () -> Phone.canvas.screenMode == 4);
        assertTrue(Phone.canvas.lost);
        assertEquals("失败!", Phone.resultForm().getTitle());
    }
}

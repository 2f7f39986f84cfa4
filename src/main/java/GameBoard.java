/*
 * Holds the block grid and the rules that change it: random fill or a loaded level, swapping two
 * neighbours, marking runs of three or more, closing gaps, scrolling in new columns and testing
 * for a cleared board. Cells hold 0 to 3 for colours, with 16 ORed in to flag a matched block, and
 * 31 for an empty cell. So the low four bits give the colour, and any value below 31 is a block.
 * markMatches and scrollBoard write win and loss state straight into Block.gameCanvas, and the
 * board size lives in static fields shared by all instances.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class GameBoard {

    static Random random = new Random();
    /**
     * Set to 8 by the constructor, so only an 8 by 8 corner of the 12 by 10 grid is used. The grid
     * is indexed [y][x].
     */
    static int boardHeight, boardWidth;
    int score;
    int[][] grid = new int[12][10];
    boolean hasMatches, boardCleared, pendingFall;
    /**
     * Multiplies the points per run in markMatches. slideRows raises it for each shift and resets
     * it to 1 otherwise.
     */
    int comboMultiplier;

    public GameBoard() {

        comboMultiplier = 1;
        boardHeight = 8;
        boardWidth = 8;
               
        hasMatches = false;
        boardCleared = false;
        pendingFall = false;

        score = 0;
    }

    public void reset() {

        comboMultiplier = 1;

        hasMatches = false;
        boardCleared = false;
        pendingFall = false;
        score = 0;

        //randomize grid
        for (int x = 0; x < boardWidth; x++) {
            for (int y = 0; y < boardHeight; y++) {

                // nextInt can be negative, but masking with 3 always yields one of the four
                // colours 0 to 3.
                grid[y][x] = random.nextInt() & 3;
            }
        }
    }

    /**
     * Exchanges the cell with the one at y + 1 in the same column. The caller must keep y + 1
     * inside the grid.
     */
    public void swapCells(int y, int x) {

        int temp;

        temp = grid[y][x];
        grid[y][x] = grid[y + 1][x];
        grid[y + 1][x] = temp;
    }

    // flags runs of three or more equal blocks, first along columns, then along rows
    public void markMatches() {

        // noOfMatches counts equal neighbour pairs, so a run is one cell longer. Equal blocks at y
        // 2, 3 and 4 give 2 pairs when y 4 fails against y 5. That adds 1 times comboMultiplier,
        // and the loop ORs 16 into y 4, 3 and 2. Masking with 15 lets flagged cells keep matching,
        // and empty cells (31 & 15 is 15) never equal a colour.
        int noOfMatches;

        noOfMatches = 0;

        for (int x = 0; x < boardWidth; x++) {

            int y;
            for (y = 0; y < boardHeight - 1; y++) {
                if (((grid[y][x] & 15) == (grid[y + 1][x] & 15)) && (grid[y][x] < 31)) {
                    noOfMatches++;
                } else {

                    if (noOfMatches >= 2) {

                        score += (noOfMatches - 1) * comboMultiplier;

                        while (noOfMatches >= 0) {

                            grid[y - noOfMatches--][x] |= 16;
                            hasMatches = true;
                        }
                    }
                    noOfMatches = 0;
                }
            }
            // After the loop y equals boardHeight - 1, so a run reaching the last cell is scored
            // and marked here.
            if (noOfMatches >= 2) {
                score += (noOfMatches - 1) * comboMultiplier;
                while (noOfMatches >= 0) {
                    grid[y - noOfMatches--][x] |= 16;
                    hasMatches = true;
                }
            }
            noOfMatches = 0;
        }
        noOfMatches = 0;
        for (int y = 0; y < boardHeight; y++) {
            int x;
            for (x = 0; x < boardWidth - 1; x++) {

                if (((grid[y][x] & 15) == (grid[y][x + 1] & 15)) && (grid[y][x] < 31)) {
                    noOfMatches++;
                } else {

                    if (noOfMatches >= 2) {
                        score += (noOfMatches - 1) * comboMultiplier;
                        while (noOfMatches >= 0) {
                            grid[y][x - noOfMatches--] |= 16;
                            hasMatches = true;
                        }
                        noOfMatches = 0;
                    }
                    noOfMatches = 0;
                }
            }
            if (noOfMatches >= 2) {
                score += (noOfMatches - 1) * comboMultiplier;
                while (noOfMatches >= 0) {
                    grid[y][x - noOfMatches--] |= 16;
                    hasMatches = true;
                }
            }
            noOfMatches = 0;
        }

        // hasMatches is never cleared in this method. In gameType 3, running out of moves with no
        // match flags a loss.
        Block.gameCanvas.animCounter = 0;

        if (Block.gameCanvas.gameType == 3) {

            if (Block.gameCanvas.moveCount == 0 && !hasMatches) {
                Block.gameCanvas.won = false;
                Block.gameCanvas.lost = true;
            }
        }
    }

    /**
     * In each row, an empty cell with a block on its left shifts every cell left of it one step
     * right and puts 31 at x 0. One pass therefore gathers all empties at low x: [A,B,31,31]
     * becomes [31,A,B,31] at x 2, then [31,31,A,B] at x 3.
     */
    public void slideRows() {
        int y, x;

        for (y = 0; y < boardHeight; y++) {
            x = 1;
            while (x < boardWidth) {
                if (grid[y][x] == 31 && grid[y][x - 1] < 31) {
                    comboMultiplier++;

                    for (int x2 = x - 1; x2 >= 0; x2--) {

                        grid[y][x2 + 1] = grid[y][x2];
                        hasMatches = true;
                    }
                    grid[y][0] = 31;

                } else {
                    comboMultiplier = 1;
                }
                x++;
            }
        }

    }

    public void checkLevelClear() {

        // Counts colours from x 1 upward, skipping column 0 and empty cells, while flagged cells
        // still count. gameType 3 needs no blocks left; other modes need fewer than three of each
        // colour.
        int noA, noB, noC, noD;

        noA = 0;
        noB = 0;
        noC = 0;
        noD = 0;


        for (int y = 0; y < boardHeight; y++) {
            for (int x = 1; x < boardWidth; x++) {

                if ((grid[y][x] & 15) == 0) {
                    noA++;
                }
                if ((grid[y][x] & 15) == 1) {
                    noB++;
                }
                if ((grid[y][x] & 15) == 2) {
                    noC++;
                }
                if ((grid[y][x] & 15) == 3) {
                    noD++;
                }
            }
        }

        if (Block.gameCanvas.gameType == 3) {

            if (noA == 0 && noB == 0 && noC == 0 && noD == 0) {

                boardCleared = true;

            }
        } else {

            if (noA < 3 && noB < 3 && noC < 3 && noD < 3) {
                boardCleared = true;

            }

        }
    }

    public void scrollBoard() {

        // If any column-0 cell is below 15, the game is lost and nothing moves. Flagged cells (16
        // to 19) and empties pass this test. Otherwise every column shifts one place toward x 0,
        // and the last column gets random colours.
        for (int y = 0; y < boardHeight; y++) {

            if (grid[y][0] < 15) {
                //game over
                Block.gameCanvas.won = false;
                Block.gameCanvas.lost = true;
                return;
            }
        }

        for (int x = 0; x < boardWidth - 1; x++) {
            for (int y = 0; y < boardHeight; y++) {
                grid[y][x] = grid[y][x + 1];
            }
        }
        for (int y = 0; y < boardHeight; y++) {
            grid[y][boardWidth - 1] = (random.nextInt() & 3);
        }
    }

    /**
     * Reads one ASCII digit as moveCount, then pairs of a letter (A to D, or space) and a raw byte
     * count. Cells fill down each column, so 'A' followed by byte 10 fills column 0 with colour 0
     * and the first two cells of column 1. An unknown letter repeats the previous block type.
     */
    public void loadLevel(InputStream input, int id) {


        int offset = 0;
        int colIndex = 0;
        int blockType = 0;
        int blockCode;
        int blockCount = 0;

        try {
            // the first character holds the number of moves as an ASCII digit
            Block.gameCanvas.moveCount = input.read() - '0';

            while ((blockCode = input.read()) != -1) {

                blockCount = input.read();

                switch (blockCode) {
                    case 'A':
                        blockType = 0;
                        break;
                    case 'B':
                        blockType = 1;
                        break;
                    case 'C':
                        blockType = 2;
                        break;
                    case 'D':
                        blockType = 3;
                        break;
                    case ' ':
                        blockType = 31;
                        break;
                }

                for (int count = 0; count < blockCount; count++) {

                    if (offset >= boardHeight) {
                        offset = 0;
                        colIndex++;
                    }
                    grid[offset++][colIndex] = blockType;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs a tile-swapping match game on one MIDP Canvas as a state machine keyed by screenMode (1
 * intro animation, 2 story and selection, 3 play, 4 result) and a per-mode stage counter.
 * startGame or restartLevel starts a thread whose run loop repaints about every 30 or 100 ms.
 * paint hands each frame to one draw method, and each call advances one animation step, loads
 * images or moves on to the next stage. A Timer-driven GameTicker supplies a tick count that
 * stages reset and compare against second counts. Key and pointer handlers change the stage,
 * cursor or difficulty, and the command listener receives List.SELECT_COMMAND when a choice or
 * result must be handled outside the canvas.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

/**
 * Draw methods both render and mutate state, so the order of paint calls is the game's clock. Grid
 * access is always board.grid[col][row], with GameBoard.boardHeight used as the column count and
 * GameBoard.boardWidth as the row count.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Runs the ticker every 1000 ms after a 50 ms start delay, so ticker.ticks advances about once
     * per second on the timer's own thread.
     */
    private Timer timer = new Timer();
    /**
     * Its ticks field is set to 0 at most stage changes, so each stage measures its own waits; its
     * scrolled flag limits board scrolling to once per tick.
     */
    private GameTicker ticker;

    /**
     * Scratch Graphics used to copy one cell of a sprite sheet into a smaller image; it is
     * reassigned for each image that is cut.
     */
    public static Graphics tileGraphics = null;

    Display display;
    private CommandListener commandListener;

    ChoiceGroup choiceGroup;

    private GameBoard board;
    private Form form;

    /**
     * Brightness from 0 to 0xf8 in steps of 8, used for text fades; 0xf8 is 31 steps of 8, so
     * fading in and back out lands exactly on 0xf8 and 0.
     */
    private int fadeLevel = 0;
    /**
     * True while fadeLevel climbs; it turns false only once the fade is full and the ticker has
     * reached 3.
     */
    private boolean fadingIn = true;
    /** 文本索引 */
    private int textIndex = 0;
    /** 女生索引 */
    private int girlIndex = 0;


    /**
     * Reused for several images in turn: the title sheet, the intro picture, the arrow sheet and
     * finally the block sheet that the tiles are cut from.
     */
    Image sheetImage;  
    Image logoImage;  
    Image bannerImage;  
    Image backgroundImage;
    /**
     * Normal tile images, indexed by the low four bits (0 to 3) of a grid cell and cut from row 0
     * of the block sheet.
     */
    Image tiles[] = new Image[4];
    /**
     * Highlighted versions of the tiles, cut from row 2 of the block sheet and drawn for the
     * cursor and for matched cells.
     */
    Image selectedTiles[] = new Image[4];    
    Image girlImages[] = new Image[5];
    Image arrowImages[] = new Image[2];

    int fontHeight;

    /** 游戏类型 */
    int gameType;
    
    /**
     * 1 intro, 2 story and selection, 3 play, 4 result; paint dispatches on it.
     */
    int screenMode;
    /**
     * Step within the current screenMode; each draw method switches on it and most branches
     * increment it when their animation ends.
     */
    int stage;
    int bestScore;
    /**
     * Incremented once per play frame; its low bit makes the cursor and matched cells blink on
     * alternate frames.
     */
    int frameCounter;
    /** 难度 */
    int difficulty = 1;
    /**
     * Counts blink frames of matched cells before they are settled; see drawHighlightedBlocks.
     */
    int animCounter;
    /** 移动次数 */
    int moveCount;
    /** 当前关数 */
    int currentLevel = 1;

    /** 画布宽度 */
    int canvasWidth;
    /** 画布高度 */
    int canvasHeight;
    /**
     * Position of the last touch, kept in fields and read by pointerPressed.
     */
    int pointerX;
    int pointerY;
    /** 单元格宽度 */
    int cellWidth;
    /** 单元格高度 */
    int cellHeight;
    /** X偏移量,游戏方块区左上角的X坐标 */
    int offsetX;
    /** Y偏移量,游戏方块区左上角的Y坐标 */
    int offsetY;

    /** x坐标值 */
    int cursorCol;
    /** y坐标值 */
    int cursorRow;
    /**
     * Reused as animation positions: intro arrow x positions, the banner's y position, and the
     * reveal window's left edge on the result screen.
     */
    int slideX;
    int slideY;
    /**
     * Reused as reveal sizes during animations and as the cell size of the arrow and block sheets
     * after they are cut.
     */
    int clipWidth;
    int clipHeight;
    boolean paused = false;

    /**
     * Set by drawBoard each play frame; either one makes the next play frame switch to the result
     * screen.
     */
    boolean won;
    boolean lost;

    /** 游戏标记 */
    boolean started;
    private boolean pointerDown = false;

    /**
     * 是否清除背景
     */
    private boolean clearBackground = true;

    /**
     * Only ever set true here and in restartLevel, so the frame and border are redrawn on every
     * play frame.
     */
    boolean showFrame;

    /**
     * The run loop keeps going only while this names its own thread; volatile so a change made on
     * another thread is seen by the loop.
     */
    private volatile Thread gameThread = null;

    String statusText = null;

    /**
     * Creates the canvas and starts the one-second ticker.
     */
    public GameCanvas(Display display) {
        this.display = display;

        ticker = new GameTicker();

        this.board = new GameBoard();

        // ticker must be a TimerTask for this call; the delay is 50 ms and the period 1000 ms.
        timer.schedule(ticker, 50, 1000);

        won = false;
        lost = false;
        showFrame = true;
        screenMode = 1;
        stage = 1;
        frameCounter = 0;
        animCounter = 0;
        fontHeight = Font.getDefaultFont().getHeight();

        // The first two assignments are replaced by a fixed 13-pixel cell, so cell size does not
        // depend on screen size.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        cellWidth = (canvasWidth < canvasHeight ? canvasWidth : canvasHeight);
        cellWidth = 13;
        cellHeight = cellWidth;
        // Centres the board horizontally; for example a 176-pixel canvas with a board of 6 columns
        // gives (176 - 78) / 2 = 49.
        offsetX = (canvasWidth - cellWidth * GameBoard.boardHeight) / 2;
        offsetY = 4;
        // The cursor covers cursorCol and cursorCol + 1 on row cursorRow.
        cursorCol = 3;
        cursorRow = 3;
        // Makes the first startGame call take its showing branch, which lets the intro run before
        // any board is prepared.
        started = true;

        // A failed load is only printed, so the intro's first stages then hit a null image when
        // they draw.
        try {
            //定义图片
            logoImage = Image.createImage("/ic_logo.png");
            bannerImage = Image.createImage("/interscape.png");
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Repaints the canvas at a fixed frame rate until this thread is replaced.
     */
    public void run() {
        // Remembered so the loop can tell when startGame, restartLevel or pauseGame has replaced
        // or cleared gameThread.
        Thread myThread = Thread.currentThread();
        int defaultDelay = 30;
        // The delay is fixed once per thread: 100 ms if the thread starts during play, otherwise
        // 30 ms, and it does not change when screenMode changes later.
        int delay = (screenMode == 3 ? 100 : defaultDelay);
        try {
            // serviceRepaints blocks until paint returns, so each pass draws exactly one frame
            // before timing the wait.
            while (myThread == gameThread) {
                long t1 = System.currentTimeMillis();
                this.repaint(0, 0, getWidth(), getHeight());
                this.serviceRepaints();

                long t2 = System.currentTimeMillis();
                // With a 30 ms delay and a 12 ms repaint the thread waits 18 ms; a repaint of 30
                // ms or more skips the wait.
                long repaintTime = t2 - t1;
                if (repaintTime < delay) {
                    synchronized (this) {
                        this.wait(delay - repaintTime);
                    }
                }
            }
        }
        catch (InterruptedException ie) {
        }
    }

    /** Draws the screen for the current mode. */
    protected void paint(Graphics g) {
        // Any other screenMode value draws nothing.
        switch (screenMode) {
            case 1: //开场启动画面
                drawIntroScreen(g);
                break;
            case 2:
                drawStoryScreen(g);
                break;
            case 3:
                drawGameScreen(g);
                break;
            case 4:
                drawResultScreen(g);
                break;
        }
    }

    /**
     * Handles the arrow and fire keys for the current screen.
     */
    public void keyPressed(int keyCode) {
        // Keys are mapped to game actions, so either a direction key or its number-key equivalent
        // drives the same case.
        int keyAction = getGameAction(keyCode);

        switch (screenMode) {
            case 2:
                // Stage 4 is the character picker: LEFT and RIGHT keep girlIndex in 0..4, matching
                // the five images loaded in drawStoryScreen.
                if (stage == 4) {
                    switch (keyAction) {
                        case LEFT:
                            if (girlIndex > 0) {
                                --girlIndex;
                            }
                            break;

                        case RIGHT:
                            if (girlIndex < 4) {
                                ++girlIndex;
                            }
                            break;

                        // The listener decides what follows the pick; the canvas itself does not
                        // change stage here.
                        case FIRE:
                            if (commandListener != null) {
                                commandListener.commandAction(List.SELECT_COMMAND, this);
                            }
                            break;
                    }
                }
                else if (stage == 6) {
                    // Stage 6 is the difficulty picker, clamped to 1..10; 10 is what fills the
                    // 100-pixel bar drawn in drawStoryScreen.
                    switch (keyAction) {
                        case LEFT:
                            if (difficulty > 1) {
                                --difficulty;
                            }
                            break;

                        case RIGHT:
                            if (difficulty < 10) {
                                ++difficulty;
                            }
                            break;

                        case FIRE:
                            // Jumps straight to stage 8, which loads the tiles and starts play;
                            // stage 7 has no drawing case.
                            stage = 8;
                            break;
                    }
                }
                break;
            case 3:
                // During play, directions move the two-cell cursor and FIRE swaps the pair under
                // it.
                switch (keyAction) {
                    case UP:
                        if (cursorRow > 0) {
                            --cursorRow;
                        }
                        break;

                    case DOWN:
                        if (cursorRow < GameBoard.boardWidth - 1) {
                            ++cursorRow;
                        }
                        break;

                    case LEFT:
                        if (cursorCol > 0) {
                            --cursorCol;
                        }
                        break;

                    case RIGHT:
                        // Stops at boardHeight - 2 because the cursor also covers the cell to its
                        // right.
                        if (cursorCol < GameBoard.boardHeight - 2) {
                            ++cursorCol;
                        }
                        break;

                    case FIRE:
                        // In level mode (gameType 3) each swap counts down moveCount, which the
                        // status line shows.
                        board.swapCells(cursorCol, cursorRow);
                        if (gameType == 3) {
                            moveCount--;
                        }
                        break;
                }
                break;
            case 4:
                // On the result screen any key works, but only once stage 4 (the blinking prompt)
                // has been reached; stage 5 then hands control to the listener.
                if (stage == 4) {
                    ++stage;
                }
                break;
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * Moves the cursor to the touched cell, or swaps when the cursor is already there.
     */
    protected void pointerPressed(int x, int y) {
        // Records the touch before acting; only play mode (3) responds to it.
        pointerDown = true;
        pointerX = x;
        pointerY = y;

        switch (screenMode) {
            case 3:
                // Touches outside the board rectangle are ignored.
                if (pointerX < offsetX || pointerX >= offsetX + GameBoard.boardHeight * cellWidth || pointerY < offsetY || pointerY >= offsetY + GameBoard.boardWidth * cellHeight) {
                    return;
                }
                // Touching the cursor's left cell swaps the pair, like FIRE, and does not move the
                // cursor.
                if (cursorCol == (pointerX - offsetX) / cellWidth && cursorRow == (pointerY - offsetY) / cellHeight) {
                    board.swapCells(cursorCol, cursorRow);
                    if (gameType == 3) {
                        moveCount--;
                    }
                    return;
                }

                // Otherwise the touched cell becomes the cursor's left cell; for example with
                // offsetX 49 and 13-pixel cells, x = 80 gives column (80 - 49) / 13 = 2.
                cursorCol = (pointerX - offsetX) / cellWidth;
                cursorRow = (pointerY - offsetY) / cellHeight;
                // A touch in the last column moves the cursor one column left so that its right
                // cell stays on the board.
                if (cursorCol == GameBoard.boardHeight - 1) {
                    --cursorCol;
                }
                break;
        }
    }

    /**
     * 开场启动画面
     * @param g
     */
    private void drawIntroScreen(Graphics g) {
        // Each case draws one frame of the intro and, when its animation or wait ends, increments
        // stage and resets ticker.ticks.
        switch (stage) {
            case 1:
                // The white clear happens only on the first frame; later frames draw over what is
                // already on screen.
                if (clearBackground) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    clearBackground = false;//下次就不清除背景
                }

                // Places the banner centred below the space reserved for the logo, with the banner
                // and logo stacked and centred vertically as a pair.
                g.translate((canvasWidth - bannerImage.getWidth()) / 2, (canvasHeight - bannerImage.getHeight() - logoImage.getHeight()) / 2 + logoImage.getHeight());
                // The clip starts 0 wide and grows 7 pixels per frame, so the banner is revealed
                // left to right; a 140-pixel banner takes 20 frames.
                g.setClip(0, 0, clipWidth, bannerImage.getHeight());
                g.drawImage(bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (clipWidth < bannerImage.getWidth()) {
                    clipWidth += 7;
                }
                else {
                    stage++;
                    ticker.ticks = 0;
                }
                break;

            case 2:
                // Draws the logo once directly above the banner and moves on at once.
                g.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2, (canvasHeight - bannerImage.getHeight() - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                stage++;
                ticker.ticks = 0;
                break;
            case 3: //等待2秒钟
                // Waits two ticks, then swaps in the title images and clears to white for the next
                // animation.
                if (ticker.ticks >= 2) {
                    try {
                        //定义图片
                        sheetImage = Image.createImage("/title_c.png");
                        bannerImage = Image.createImage("/ic.png");
                        logoImage = Image.createImage("/title_g.png");
                        arrowImages[0] = Image.createImage("/title_l.png");
                        arrowImages[1] = Image.createImage("/title_r.png");
                    }
                    catch (Exception e) {
                        System.out.println(e);
                    }

                    ticker.ticks = 0;
                    stage++;
                    clipHeight = 0;
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                }
                break;
            case 4://向上移出图片
                // First reveals the logo from its bottom edge upward, 8 pixels per frame, at the
                // bottom of the screen.
                if (clipHeight < logoImage.getHeight()) {
                    clipHeight = clipHeight + 8;

                    g.translate((canvasWidth - logoImage.getWidth()) / 2, canvasHeight - logoImage.getHeight());
                    g.setClip(0, logoImage.getHeight() - clipHeight, logoImage.getWidth(), clipHeight);
                    g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    // Then paints black upward from the bottom, 8 pixels per frame, until the
                    // black reaches about the middle of the screen, measured as half of
                    // canvasHeight plus the title sheet's height.
                    g.setColor(0x000000);
                    g.fillRect(0, canvasHeight - clipHeight, canvasWidth, clipHeight - logoImage.getHeight());

                    //往上移
                    if (clipHeight <= (canvasHeight + sheetImage.getHeight()) / 2) {
                        clipHeight = clipHeight + 8;
                    }
                    else {
                        // Sets the left arrow's x just off the left edge and the right arrow's x
                        // at the right edge; both slide inward in stage 5.
                        stage++;
                        ticker.ticks = 0;
                        //确定箭头移动的边界值
                        slideX = -arrowImages[0].getWidth();
                        slideY = canvasWidth;
                    }
                }
                break;
            case 5: //箭头从两端移入画面
                // After a one-tick wait, each frame clears the arrow band to white and moves both
                // arrows 2 pixels toward the centre until the left one passes x = 5.
                if (ticker.ticks >= 1) {
                    g.setColor(0xffffff);
                    g.fillRect(0, (canvasHeight - sheetImage.getHeight()) / 2 - arrowImages[0].getHeight() - 5, canvasWidth, arrowImages[0].getHeight());

                    g.drawImage(arrowImages[0], slideX, (canvasHeight - sheetImage.getHeight()) / 2 - arrowImages[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(arrowImages[1], slideY, (canvasHeight - sheetImage.getHeight()) / 2 - arrowImages[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                    if (slideX <= 5) {
                        slideX += 2;
                        slideY -= 2;
                    }
                    else {
                        // slideY now becomes the y position of the banner, starting fully above
                        // the screen.
                        slideY = -bannerImage.getHeight();
                        stage++;
                        ticker.ticks = 0;
                    }
                }
                break;
            //标题图标向下滑入画面
            case 6:
                g.setColor(0xffffff);
                // The white strip drawn above the banner's new position erases the part left
                // behind by the previous frame's 2-pixel move.
                g.fillRect((canvasWidth - bannerImage.getWidth()) / 2, slideY - bannerImage.getHeight() - 2, bannerImage.getWidth(), bannerImage.getHeight());
                g.drawImage(bannerImage, (canvasWidth - bannerImage.getWidth()) / 2, slideY - bannerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                // The banner stops just above the arrow band, at the same height the arrows were
                // drawn at.
                if (slideY <= (canvasHeight - sheetImage.getHeight()) / 2 - arrowImages[0].getHeight() - 4) {
                    slideY += 2;
                }
                else {
                    stage++;
                    ticker.ticks = 0;
                }
                break;
            case 7: //快速出现游戏名画面
                if (ticker.ticks >= 1) {
                    // After one tick draws the title sheet centred, 2 pixels above centre.
                    g.drawImage(sheetImage, (canvasWidth - sheetImage.getWidth()) / 2, (canvasHeight - sheetImage.getHeight()) / 2 - 2, Graphics.TOP | Graphics.LEFT);
                    ++stage;
                    ticker.ticks = 0;
                }
                break;
            case 8: //等待2秒后 出现女生画面
                // After two more ticks loads the intro picture, clears to black and hands over to
                // the story screen at its stage 1.
                if (ticker.ticks >= 2) {
                    try {
                        //定义图片
                        sheetImage = Image.createImage("/intro_girl.png");
                    }
                    catch (Exception e) {
                        System.out.println(e);
                    }

                    g.setColor(0x000000);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    clearBackground = false;

                    ticker.ticks = 0;
                    clipHeight = 0;
                    //转换到下一个画面
                    screenMode = 2;
                    stage = 1;
                }
                break;
        }
    }


    /**
     * 新手指导画面
     * @param g
     */
    private void drawStoryScreen(Graphics g) {
        // Text lines are rebuilt on each call for whichever stage needs them.
        String[] introString = new String[5];
        switch (stage) {
            case 1://等待2秒钟
                // Shows the intro picture for two ticks.
                if (ticker.ticks >= 2) {
                    ticker.ticks = 0;
                    ++stage;
                }
                else {
                    g.drawImage(sheetImage, (canvasWidth - sheetImage.getWidth()) / 2, (canvasHeight - sheetImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;

            // Grows a black band up from the bottom, 4 pixels per frame, until it covers a third
            // of the screen; the text of stage 3 is drawn inside it.
            case 2:
                g.setColor(0);
                g.fillRect(0, canvasHeight - clipHeight, canvasWidth, clipHeight);
                // On completion resets the fade state and starts at the first pair of lines.
                if (clipHeight < canvasHeight / 3) {
                    clipHeight += 4;
                }
                else {
                    ++stage;
                    ticker.ticks = 0;
                    fadeLevel = 0;
                    fadingIn = true;
                    textIndex = 0;
                }
                break;

            case 3://显示女生说话
                introString[0] = "欢迎来到IC乐园!";
                introString[1] = "我是艾米!";
                introString[2] = "让我来介绍";
                introString[3] = "我的朋友们.";

                // Grey text at fadeLevel on a black band, so raising the level fades the text in.
                g.setColor(fadeLevel, fadeLevel, fadeLevel);
                g.setFont(Font.getDefaultFont());
                //输出文字
                g.drawString("" + introString[textIndex], canvasWidth / 2, canvasHeight * 2 / 3 + fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("" + introString[textIndex + 1], canvasWidth / 2, canvasHeight * 2 / 3 + fontHeight * 3 / 2, Graphics.HCENTER | Graphics.TOP);

                // Fade in over 31 frames, hold until the ticker reaches 3, fade out, then either
                // show the next pair or finish.
                if (fadingIn) {
                    if (fadeLevel < 0xf8) {
                        fadeLevel += 8;
                    }
                    else if (ticker.ticks >= 3) {
                        fadingIn = false;
                    }
                }
                else if (fadeLevel > 0) {
                    fadeLevel -= 8;
                }
                else if (textIndex < 2) {
                    textIndex += 2;
                    ticker.ticks = 0;
                    fadingIn = true;
                }
                else {
                    // After the second pair, loads the five character images and splits the arrow
                    // sheet into left and right halves.
                    try {
                        int i;
                        //定义图片
                        for (i = 0; i < 5; ++i) {
                            girlImages[i] = Image.createImage("/s_girl" + i + ".png");
                        }

                        //把箭头图片切成左右两半
                        sheetImage = Image.createImage("/arrow.png");
                        // Each half is half the sheet wide; the right half is copied by drawing
                        // the sheet shifted left by that width.
                        clipWidth = sheetImage.getWidth() / 2;
                        clipHeight = sheetImage.getHeight();
                        arrowImages[0] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = arrowImages[0].getGraphics();
                        tileGraphics.drawImage(sheetImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        arrowImages[1] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = arrowImages[1].getGraphics();
                        tileGraphics.drawImage(sheetImage, -clipWidth, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    catch (Exception e) {
                        System.out.println(e);
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    ++stage;
                    ticker.ticks = 0;
                    fadingIn = true;
                    fadeLevel = 0;
                    girlIndex = 0;
                }
                break;
            case 4://显示女生的名字和选择
                introString[0] = "我是贝基.";
                introString[1] = "我是凯西.";
                introString[2] = "我是黛茜.";
                introString[3] = "我是艾米丽.";
                introString[4] = "简妮和朱蒂.";

                // Shows the left arrow only when a lower index exists; at index 0 the same spot is
                // painted black to erase an arrow left from earlier frames.
                if (girlIndex > 0) {
                    g.drawImage(arrowImages[0], (canvasWidth - girlImages[girlIndex].getWidth()) / 2 - clipWidth * 2,
                            canvasHeight / 3, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.setColor(0);
                    g.fillRect((canvasWidth - girlImages[girlIndex].getWidth()) / 2 - clipWidth * 2, canvasHeight / 3, clipWidth, clipHeight);
                }
                // Likewise the right arrow appears only below index 4, matching the limits in
                // keyPressed.
                if (girlIndex < 4) {
                    g.drawImage(arrowImages[1], (canvasWidth + girlImages[girlIndex].getWidth()) / 2 + clipWidth,
                            canvasHeight / 3, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.setColor(0);
                    g.fillRect((canvasWidth + girlImages[girlIndex].getWidth()) / 2 + clipWidth, canvasHeight / 3, clipWidth, clipHeight);
                }
                // The character image is centred at a quarter of the screen height, and the
                // caption area below it is cleared before the text is drawn.
                g.drawImage(girlImages[girlIndex], (canvasWidth - girlImages[girlIndex].getWidth()) / 2, canvasHeight / 4, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.fillRect(0, canvasHeight / 4 + girlImages[girlIndex].getHeight() + fontHeight / 2, canvasWidth, fontHeight * 4);

                g.setColor(0xff, 0xff, 0xff);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                //输出文字
                g.drawString("" + introString[girlIndex], canvasWidth / 2, canvasHeight / 4 + girlImages[girlIndex].getHeight() + fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                //画面下方显示文字
                g.drawString("我们一起玩吧!", canvasWidth / 2, canvasHeight / 4 + girlImages[girlIndex].getHeight() + fontHeight * 3 / 2, Graphics.HCENTER | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("OK ?", canvasWidth / 2, canvasHeight / 4 + girlImages[girlIndex].getHeight() + fontHeight * 5 / 2, Graphics.HCENTER | Graphics.TOP);
                break;
            case 5: //难度选择画面
                // Level mode has no difficulty choice and goes straight to loading the tiles.
                if (gameType == 3) {
                    stage = 8;
                    break;
                }
                introString[0] = "过关";
                introString[1] = "挑战";

                //清除前画面
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(255, 0, 0);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                // gameType is 1 or 2 here, since 3 left above, so the index is 0 or 1.
                g.drawString("" + introString[gameType - 1], canvasWidth / 2, fontHeight / 2, Graphics.HCENTER | Graphics.TOP);


                g.setColor(0, 255, 255);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("选择级别", canvasWidth / 2, fontHeight * 2, Graphics.HCENTER | Graphics.TOP);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("易", offsetX, fontHeight * 4, Graphics.TOP | Graphics.LEFT);
                // The easy and hard labels sit at the two ends of the board's width.
                g.drawString("难", offsetX + cellWidth * GameBoard.boardHeight, fontHeight * 4, Graphics.TOP | Graphics.RIGHT);

                g.setColor(0, 255, 0);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                g.drawString("OK", canvasWidth / 2, fontHeight * 8, Graphics.HCENTER | Graphics.TOP);

                // The static parts are drawn once; stage 6 redraws only what changes with
                // difficulty.
                ++stage;
                break;

            case 6://输出难度选择
            {
                //清除前图片
                g.setColor(0);
                // Clears the 100-pixel bar and the number before redrawing them, since this stage
                // does not clear the whole screen.
                g.fillRect(offsetX, fontHeight * 5, 100, 4);
                g.fillRect(canvasWidth / 2 - 10, fontHeight * 4, 20, fontHeight);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("" + difficulty, canvasWidth / 2, fontHeight * 4, Graphics.TOP | Graphics.HCENTER);

                g.setColor(0, 255, 255);
                // The bar is 10 pixels per level, so level 10 fills the full 100 pixels cleared
                // above.
                g.fillRect(offsetX, fontHeight * 5, difficulty * 10, 4);

                if (gameType == 1) {
                    g.setColor(0);
                    g.fillRect(0, fontHeight * 6, canvasWidth, fontHeight);

                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Time limit in seconds: 180 at level 1 down to 45 at level 10, 15 fewer per
                    // level; drawBoard uses the same formula.
                    int setSeconds = 180 - (difficulty - 1) * 15;
                    g.drawString("" + setSeconds + " 秒完成!", canvasWidth / 2, fontHeight * 6, Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;

            case 8:
                // After a tick, drops the intro images, cuts the tiles and loads the play
                // background, then starts play.
                if (ticker.ticks >= 1) {
                    logoImage = null;
                    bannerImage = null;
                    //清除标题画面
                    for (int i = 0; i < 5; ++i) {
                        girlImages[i] = null;
                    }
                    arrowImages[0] = null;
                    arrowImages[1] = null;
                    try {
                        sheetImage = Image.createImage("/blocks.png");
                        // The block sheet is a 4 by 3 grid of cells.
                        clipWidth = sheetImage.getWidth() / 4;
                        clipHeight = sheetImage.getHeight() / 3;

                        // calculate icon offsets
                        int iconXs[] = {0, -clipWidth, -clipWidth * 2, -clipWidth * 3};
                        // Negative offsets shift the sheet so that the wanted cell lands at the
                        // origin of a cell-sized image; row 1 of the sheet is not copied.
                        int iconYs[] = {0, -clipHeight, -clipHeight * 2};

                        tiles[0] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = tiles[0].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[0], iconYs[0], Graphics.TOP | Graphics.LEFT);
                        tiles[1] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = tiles[1].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[1], iconYs[0], Graphics.TOP | Graphics.LEFT);
                        tiles[2] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = tiles[2].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[2], iconYs[0], Graphics.TOP | Graphics.LEFT);
                        tiles[3] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = tiles[3].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[3], iconYs[0], Graphics.TOP | Graphics.LEFT);

                        selectedTiles[0] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = selectedTiles[0].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[0], iconYs[2], Graphics.TOP | Graphics.LEFT);
                        selectedTiles[1] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = selectedTiles[1].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[1], iconYs[2], Graphics.TOP | Graphics.LEFT);
                        selectedTiles[2] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = selectedTiles[2].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[2], iconYs[2], Graphics.TOP | Graphics.LEFT);
                        selectedTiles[3] = Image.createImage(clipWidth, clipHeight);
                        tileGraphics = selectedTiles[3].getGraphics();
                        tileGraphics.drawImage(sheetImage, iconXs[3], iconYs[2], Graphics.TOP | Graphics.LEFT);

                        // The play background depends on the chosen character.
                        backgroundImage = Image.createImage("/bg_girl" + girlIndex + ".png");
                        tileGraphics = null;
                    }
                    catch (Exception e) {
                        System.out.println(e);
                    }

                    screenMode = 3;
                    stage = 1;
                    ticker.ticks = 0;
                }
                break;
        }
    }


    /**
     * 游戏界面
     * @param g
     */
    private void drawGameScreen(Graphics g) {
        int row, col, tile;

        //清除背景
        if (showFrame) {
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);

            for (int i = 0; i < 5; ++i) {
                //画渐变边框
                g.setColor(0x7f + i * 10, 0x7f + i * 10, 0x7f + i * 10);
                // Draws five nested outlines 4 pixels outside the board, getting brighter from
                // 0x7f to 0xa7 toward the inside.
                g.drawRect(offsetX - 4 + i, offsetY - 4 + i, cellWidth * GameBoard.boardHeight + 8 - i * 2, cellHeight * GameBoard.boardWidth + 8 - i * 2);
            }
        }

        // The background goes under the tiles; tiles are drawn inset by 1 pixel within their
        // cells.
        g.drawImage(backgroundImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

        for (row=0; row<GameBoard.boardWidth; row++) {
            for (col=0; col<GameBoard.boardHeight; col++) {
                // Only the low four bits choose the tile, so a marked cell still shows its tile;
                // values outside 0..3 are left empty.
                tile = board.grid[col][row]&0x0F;

                if (tile >= 0 && tile <= 3) {
                    //绘制物块
                    g.drawImage(tiles[tile], col * cellWidth + offsetX + 1, row * cellHeight + offsetY + 1, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        drawBoard(g);

        //Cursor
        if ((frameCounter & 1) == 0) {
            // On even frames the cursor pair is outlined and drawn highlighted; on odd frames it
            // is drawn plain, which makes it blink.
            g.setColor(0);
            g.drawRect(cursorCol * cellWidth + offsetX, cursorRow * cellHeight + offsetY, cellWidth, cellHeight);
            g.drawRect((cursorCol + 1) * cellWidth + offsetX, cursorRow * cellHeight + offsetY, cellWidth, cellHeight);

            drawSelectedBlock(g, cursorCol, cursorRow);
            drawSelectedBlock(g, cursorCol + 1, cursorRow);
        }
        else {
            drawPlainBlock(g, cursorCol, cursorRow);
            drawPlainBlock(g, cursorCol + 1, cursorRow);
        }

        if (gameType == 2) {
            // Rising mode (gameType 2): after 30 ticks, the board scrolls whenever the tick count
            // is a multiple of 11 - difficulty, for example every 10 ticks at level 1 and every
            // tick at level 10.
            int fallCycleTicks = 11 - difficulty;
            if (!ticker.scrolled && ticker.ticks >= 30 &&
                    ticker.ticks % fallCycleTicks == 0) {
                board.scrollBoard();
                // Many frames are drawn within one tick; the flag stops all but the first from
                // scrolling, and no further scroll happens until it is false again.
                ticker.scrolled = true;

                // The cursor row goes up one with each scroll, stopping at row 0.
                if (cursorRow > 0) {
                    --cursorRow;
                }
            }
        }

        // The switch takes effect from the next frame; this frame still finishes drawing.
        if (won || lost) {
            stage = 1;
            screenMode = 4;
        }

        frameCounter++;


        //清除状态栏
        g.setColor(0x000000);
        // Clears the status line below the board before writing the new values.
        g.fillRect(offsetX + 25, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, canvasWidth, 15);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (gameType) {
            case 1:  //状态信息
                g.setColor(0xff0000);
                g.drawString("得分:" + board.score, canvasWidth / 2, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, Graphics.TOP | Graphics.LEFT);

                // Timed mode shows remaining seconds, which turn negative once the limit passes,
                // because ticks keep counting.
                int setSeconds = 180 - (difficulty - 1) * 15;
                g.drawString("时间:" + (setSeconds - ticker.ticks), offsetX - 4, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, Graphics.TOP | Graphics.LEFT);

                g.setColor(0x000000);
                //残り時間ゲージ
                g.fillRect(offsetX, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8 + fontHeight, canvasWidth - offsetX, 4);

                g.setColor(0x00ff00);
                // The gauge has up to 18 steps of 5 pixels; at level 1 each step is 180 / 18 = 10
                // seconds, so 95 seconds left gives 9 steps and 45 pixels.
                int gaugeSteps = (setSeconds - ticker.ticks) / (setSeconds / 18);
                //残り時間ゲージ
                g.fillRect(offsetX, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8 + fontHeight, gaugeSteps * 5, 4);
                break;
            case 2:
                g.setColor(0xff0000);
                g.drawString("时间:" + ticker.ticks, offsetX - 4, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, Graphics.TOP | Graphics.LEFT);
                g.drawString("得分:" + board.score, canvasWidth / 2, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.setColor(0xff0000);
                g.drawString("时间:" + ticker.ticks, offsetX - 4, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, Graphics.TOP | Graphics.LEFT);
                // Level mode shows elapsed seconds and the remaining move count.
                g.drawString("步数" + moveCount, offsetX + cellHeight * 4 + 2, cellHeight * GameBoard.boardWidth + offsetY + 2 + 8, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }


    /**
     * 游戏结果画面
     * @param g
     */
    private void drawResultScreen(Graphics g) {
        switch (stage) {
            case 1: //女生出现
                // Stage 1 loads the win or loss picture and sets up its reveal.
                if (won) {
                    try {
                        backgroundImage = Image.createImage("/girl" + girlIndex + ".png");
                    }
                    catch (Exception e) {
                        System.out.println(e);
                    }

                    // The win reveal starts as a zero-width window at the picture's horizontal
                    // centre.
                    slideX = backgroundImage.getWidth() / 2;
                    slideY = 0;
                    clipWidth = 0;
                    clipHeight = backgroundImage.getHeight();
                    stage++;
                }
                else {
                    try {
                        backgroundImage = Image.createImage("/lose_g.png");
                    }
                    catch (Exception e) {
                        System.out.println(e);
                    }
                    slideY = 0;
                    clipHeight = 0;
                    stage++;
                }
                break;
            case 2://往左移动窗口
                if (won) {
                    g.translate(offsetX, offsetY);
                    // Each frame the window moves left 4 and widens 8, so it grows evenly about
                    // the centre until it covers the picture.
                    g.setClip(slideX, slideY, clipWidth, clipHeight);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                    if (clipWidth < backgroundImage.getWidth()) {
                        slideX -= 4;
                        clipWidth += 8;
                    }
                    else {
                        stage++;
                        ticker.ticks = 0;
                        fadeLevel = 0;
                        fadingIn = true;
                    }
                }
                else {
                    g.translate(offsetX, offsetY);
                    // The loss picture is revealed from the top down, 4 pixels per frame.
                    g.setClip(0, 0, backgroundImage.getWidth(), clipHeight);
                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                    if (clipHeight < backgroundImage.getHeight()) {
                        clipHeight += 4;
                    }
                    else {
                        stage++;
                        ticker.ticks = 0;
                        fadeLevel = 0;
                        fadingIn = true;
                    }
                }
                break;
            case 3:
                //突出显示文字
                g.setColor(0x000000);
                // Clears the text area below the picture before each frame of the fading message.
                g.fillRect(0, offsetY + backgroundImage.getHeight() + 10, canvasWidth, canvasHeight - (offsetY + backgroundImage.getHeight()));
                if (won) {
                    g.setColor(fadeLevel, 0, 0);
                    g.drawString("成功!", canvasWidth / 2, offsetY + backgroundImage.getHeight() + 10, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    g.setColor(fadeLevel, 0, 0);
                    if (gameType == 1) {
                        g.drawString("时间到!", canvasWidth / 2, offsetY + backgroundImage.getHeight() + 10, Graphics.TOP | Graphics.HCENTER);
                    }
                    else {
                        g.drawString("挑战失败!", canvasWidth / 2, offsetY + backgroundImage.getHeight() + 10, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                //文字淡入淡出
                if (fadingIn) {
                    // Same fade pattern as the story text: in over 31 frames, held until the
                    // ticker reaches 3, then out, then the next stage.
                    if (fadeLevel < 0xf8) {
                        fadeLevel += 8;
                    }
                    else if (ticker.ticks >= 3) {
                        fadingIn = false;
                    }
                }
                else if (fadeLevel > 0) {
                    fadeLevel -= 8;
                }
                else {
                    ++stage;
                    ticker.ticks = 0;
                    fadingIn = true;
                    fadeLevel = 0;
                }
                break;

            case 4:
                g.setColor(fadeLevel, fadeLevel, fadeLevel);

                g.drawString("按任意键", canvasWidth / 2, offsetY + backgroundImage.getHeight() + 10, Graphics.TOP | Graphics.HCENTER);

                // The prompt fades in once and stays; keyPressed moves on from here.
                if (fadeLevel < 0xf8) {
                    fadeLevel += 8;
                }

                break;

            case 5:
                // One tick after the key, releases the picture and notifies the listener.
                if (ticker.ticks >= 1) {
                    backgroundImage = null;
                    if (commandListener != null) {
                        commandListener.commandAction(List.SELECT_COMMAND, this);
                    }
                }
                break;

        }
    }

    public void setCommandListener(CommandListener l) {
        // Keeps a reference so that the key handler and the result screen can call the listener
        // directly.
        super.setCommandListener(l);
        commandListener = l;
    }

    /**
     * 结果画面
     */
    public Screen createResultScreen() {
        // True when no record exists yet or the score beats it; with both at 0 it is still true.
        boolean bNewBest = bestScore == 0 || bestScore < board.score;
        String resultText = "得分";

        choiceGroup = new ChoiceGroup("选择", Choice.EXCLUSIVE);
        form = new Form(null);

        // A won level-mode game offers the next level; every other result offers a replay.
        if (gameType == 3 && won) {
            choiceGroup.append("下一关", null);
        }
        else {
            choiceGroup.append("再来", null);
        }
        choiceGroup.append("回主菜单", null);
        choiceGroup.append("退出", null);

        // Score modes show the record and the current score
        if (gameType == 1 || gameType == 2) {
            // Shows the record from before this game; it is updated only after both lines are
            // appended.
            form.append("记录 " + bestScore + "\n");
            form.append("你的得分" + board.score + "\n");
            form.append("\n");

            // For example, record 120 and score 150 sets the title to the congratulation text and
            // makes 150 the new record.
            if (bNewBest) {
                resultText = "恭喜！";
                bestScore = board.score;
            }
        }
        else {
            // Update game end results
            if (won) {
                // If both flags were false the title stays at the default score text.
                resultText = "胜利!";
            }
            if (lost) {
                resultText = "失败!";
            }
        }

        form.append(choiceGroup);

        form.setTitle(resultText);
        return form;
    }

    /**
     * 加载关数等级
     * @param level 关数等级
     */
    private boolean loadLevel(int level) {
    	InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream("/data/screen" + level + ".h");
            // A missing resource gives null and false, with no exception.
            if (is != null) {
                // The board parses the stream; the stream is closed only after a successful parse.
                board.loadLevel(is, level);
                is.close();

                return true;
            }
            else {
                System.out.println("Could not find the game board for level " + level);
                return false;
            }
        }
        catch (IOException e) {

        }
        // Reached only when reading throws an IOException.
        return false;
    }

    void pauseGame() {
        // run() ends at its next check once gameThread no longer names it.
        gameThread = null;
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Setting started makes the next startGame take its first branch, which only shows the canvas
     * and starts the loop without resetting the board.
     */
    void showCanvas() {
        if (!started)  {
            started = true;
        }
        this.repaint();
    }

    /**
     * 游戏开始
     */
    void startGame() {
        // The first branch is taken after construction or showCanvas: it clears the flag and shows
        // the canvas without touching the board or screen state.
        if (started) {
        	started = false;
        	display.setCurrent(this);
        }
        else {
            // Later calls reset the result flags and the level, then prepare a fresh board for the
            // current game type.
            won = false;
            lost = false;
            currentLevel = 1;

            //如果不成功就重新加载一次
            if (gameType == 3) {
                // If the level resource cannot be read, falls back to level 1 once; a second
                // failure is ignored.
                if (!loadLevel(currentLevel)) {
                    currentLevel = 1;
                    loadLevel(currentLevel);
                }
            }
            //ゲームを初期化(布局)
            else {
                board.reset();
            }

            // 设定最初画面显示
            display.setCurrent(this);
            this.repaint();
        }

        // Replacing gameThread makes any older run loop exit at its next check, so only one loop
        // repaints at a time.
        gameThread = new Thread(this);
        gameThread.start();
    }

    //レベルを読み込み直して難易度選択からやり直す
    void restartLevel() {
        // Returns to the difficulty screen (stage 5), which level mode passes through straight to
        // reloading the tiles and background.
        screenMode = 2;
        stage = 5;
        frameCounter = 0;
        showFrame = true;
        cursorCol = 3;
        cursorRow = 3;
        won = false;
        lost = false;
        // Clears the board's completion flag so that drawBoard does not report a win on the first
        // frame.
        board.boardCleared = false;

        // These intro images are released again, as in stage 8, in case the intro assets are still
        // held.
        logoImage = null;
        bannerImage = null;
        for (int i = 0; i < 5; ++i) {
            girlImages[i] = null;
        }
        arrowImages[0] = null;
        arrowImages[1] = null;

        // Level mode reloads the current level, falling back to level 1 if it cannot be read.
        if (gameType == 3) {

            if (!loadLevel(currentLevel)) {
                currentLevel = 1;
                loadLevel(currentLevel);
            }
        }
        //重新开始游戏
        else {
            board.reset();
        }

        // 设定最初画面显示
        display.setCurrent(this);
        this.repaint();

        // Starts a new loop; the loop it replaces ends at its next check.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 绘制被选择的连接状态物块
     * @param g
     * @param col
     * @param row
     */
    private void drawSelectedBlock(Graphics g, int col, int row) {
        int tile;
        // Uses the low four bits like drawGameScreen, so highlight marks in the upper bits do not
        // change which tile is shown.
        tile = board.grid[col][row]&0x0F;

        // Cells whose low bits fall outside 0..3 are skipped, leaving the background visible.
        if (tile >= 0 && tile <= 3) {
            g.drawImage(selectedTiles[tile], col * cellWidth + offsetX + 1, row * cellHeight + offsetY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 绘制（组成或者普通）物块
     * @param g
     * @param col
     * @param row
     */
    private void drawPlainBlock(Graphics g, int col, int row) {
        int tile;
        tile = board.grid[col][row]&0x0F;

        if (tile >= 0 && tile <= 3) {
            g.drawImage(tiles[tile], col * cellWidth + offsetX + 1, row * cellHeight + offsetY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 更新棋盘状态并判定胜负
     * @param g
     */
    private void drawBoard(Graphics g) {
        // Runs one step of board logic each frame: slide rows, find matches, blink them, settle
        // them, then check for a clear.
        board.slideRows();

        // New matches are searched for only when none are already pending, so a running blink is
        // not restarted.
        if (!board.hasMatches) {
            board.markMatches();
        }

        //同じブロックを持ってるところに色をつける
        if (board.hasMatches) {
            //ブロックをハイライトする。
            drawHighlightedBlocks(g);
        }

        // Checked after the highlight step, so settling happens in the same frame in which the
        // blink ends.
        if (board.pendingFall) {
            settleBlocks(g);
        }

        // May set board.boardCleared, which the win test below reads.
        board.checkLevelClear();

        int setSeconds = 180 - (difficulty - 1) * 15;
        // A clear counts as a win only while time remains; for example at level 1 a clear at tick
        // 180 still wins, and at tick 181 the game is lost.
        if (board.boardCleared && (setSeconds - ticker.ticks >= 0)) {
            won = true;
            lost = false;
        }
        else {
            // Losing on time applies whatever the game type, since the limit uses the same formula
            // everywhere.
            if (setSeconds - ticker.ticks < 0) {
                won = false;
                lost = true;
            }
        }
    }

    /**
     * 同じブロック(二つ以上)を持ってるところに色をつける
     * @param g
     */
    private void drawHighlightedBlocks(Graphics g) {
        int row;
        int col;

        // Walk the grid, looking for highlighted bits.
        for (row=0; row<GameBoard.boardWidth; row++) {
            for (col=0; col<GameBoard.boardHeight; col++) {
                // Matched cells hold values 16 to 30; 31, written by settleBlocks, is excluded, so
                // settled cells do not blink.
                if (board.grid[col][row] >= 16 && board.grid[col][row] < 31) {
                    //Blink it
                    if ((frameCounter & 1) == 0) {
                        drawSelectedBlock(g, col, row);
                    }
                    else {
                        drawPlainBlock(g, col, row);
                    }
                }
            }
        }

        // After a short blink, let the matched blocks settle
        if (animCounter <= 8) {
            // animCounter counts 0 through 8 and the tenth call sets pendingFall, so matches blink
            // for ten frames before settling.
            ++animCounter;
        }
        else {
            board.pendingFall = true;
            animCounter = 0;
        }
    }

    /**
     * 整理连接好的物块
     * @param g
     */
    private void settleBlocks(Graphics g) {
        int row;
        int col;
        // Walk the grid, looking for highlighted bits.
        for (row=0; row<GameBoard.boardWidth; row++) {
            for (col=0; col<GameBoard.boardHeight; col++) {
                // Every marked cell, 16 or more, becomes 31, whose low four bits (15) make the
                // draw methods skip it.
                if (board.grid[col][row] >= 16) {
                    board.grid[col][row] = 31;
                }
            }
        }
        // Clearing both flags lets drawBoard search for new matches on the next frame.
        board.pendingFall = false;
        board.hasMatches = false;
    }
}

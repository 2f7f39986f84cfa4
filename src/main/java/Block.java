/*
 * Runs the game as a MIDlet. It builds the shared display and game canvas, keeps the best score in
 * a record store, and routes every command from the canvas, game list, help form and result screen
 * through one listener. startApp opens the store and loads the score before starting the game.
 * pauseApp, destroyApp and both exit paths write the score back. Choosing a mode from the list
 * sets the canvas fields gameType and screenMode, swaps the canvas commands and calls
 * restartLevel. The result screen's choice group then replays, returns to the list or quits.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Block extends MIDlet implements CommandListener {

    public static Display display;
    /**
     * Both fields are static and assigned in the constructor, so other classes such as GameBoard
     * reach the canvas as Block.gameCanvas.
     */
    public static GameCanvas gameCanvas;
    private Screen currentScreen, spareScreen, altScreen;
    private RecordStore recordStore;
    /**
     * Set by loadScore and written to by saveScore. If loadScore never set it, setRecord fails and
     * the failure is swallowed.
     */
    private int recordId;

    private Command exitCommand = new Command("EXIT", Command.EXIT, 99);
    private Command doneCommand = new Command("DONE", Command.SCREEN, 1);
    private Command helpCommand = new Command("HELP", Command.HELP, 2);
    private Command aboutCommand = new Command("ABOUT", Command.HELP, 30);
    private Command restartCommand = new Command("RESTART", Command.HELP, 1);
    private Command selectCommand = new Command("SELECT", Command.SCREEN, 1);
    private Command okCommand = new Command("OK", Command.OK, 30);
    private Command startCommand = new Command("START", Command.OK, 2);
    private Command scoresCommand = new Command("SHOW SCORES", Command.SCREEN, 25);
    private Form helpForm = null;
    private List gameList = null;
    /**
     * Null until showGameList first runs, then "select". The final branch of commandAction reads
     * it.
     */
    private String listAction = null;
    private boolean skipToList = false;

    /**
     * The canvas starts with exit, select, help and about. Select is removed once a game starts.
     */
    public Block() {

        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(display);

        gameCanvas.setCommandListener(this);

        gameCanvas.addCommand(exitCommand);
        gameCanvas.addCommand(selectCommand);
        gameCanvas.addCommand(helpCommand);
        gameCanvas.addCommand(aboutCommand);
    }

    public void startApp() throws MIDletStateChangeException {

        try {
            // The store is created if absent and opened once, not again on resume; destroyApp
            // closes it. If opening fails, recordStore stays null and the score methods return
            // early, so the best score lives only in memory.
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore("HiScoreDB", true);
            }
        } catch (Exception e) {
        }


        // Reset before loading so that a failed or skipped load leaves 0 rather than a value kept
        // from before a pause.
        gameCanvas.bestScore = 0;
        loadScore();

        gameCanvas.startGame();

    }

    public void pauseApp() {

        // Saved here because startApp reloads the best score from the store on resume.
        saveScore();
        gameCanvas.showCanvas();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        // The canvas is paused before the score is saved. A failure to close the store is ignored.
        gameCanvas.pauseGame();
        saveScore();
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

    }

    /**
     * Commands are compared by identity, so each branch matches one Command instance from the
     * fields. List.SELECT_COMMAND is also tested against its source displayable.
     */
    public void commandAction(Command c, Displayable d) {

        // DONE is only added to the help form. It returns to the list once a game has started, and
        // to the canvas otherwise.
        if (c == doneCommand) {

            if (gameCanvas.isStarted()) {
                showGameList();
            } else {
                gameCanvas.showCanvas();
            }
        } else if (c == helpCommand) {
            gameCanvas.showCanvas();
            showHelp();
        } else if (c == selectCommand) {
            showGameList();
        } else if (c == startCommand) {
            // START is only added to the game list, so the current displayable is that list.
            // Indices 3 and 4 are help and about. Indices 0 to 2 become gameType 1 to 3, so the
            // third entry, index 2, gives gameType 3.
            List currentList = (List) display.getCurrent();

            if (currentList.getSelectedIndex() == 3) {
                gameCanvas.showCanvas();
                showHelp();
            } else if (currentList.getSelectedIndex() == 4) {
                gameCanvas.showCanvas();
                AboutDialog.showAbout(display);
            } else {

                gameCanvas.gameType = currentList.getSelectedIndex() + 1;
                gameCanvas.screenMode = 3;

                // While a game runs the canvas offers exit, restart and scores instead of select.
                // Adding exit again leaves the canvas unchanged, since a Displayable ignores a
                // command it already holds.
                gameCanvas.removeCommand(selectCommand);

                gameCanvas.addCommand(exitCommand);
                gameCanvas.addCommand(restartCommand);
                gameCanvas.addCommand(scoresCommand);
                gameCanvas.restartLevel();
            }
        } else if (c == exitCommand) {
            // destroyApp saves again itself. If it throws, notifyDestroyed is skipped and the
            // MIDlet keeps running.
            try {
                saveScore();
                destroyApp(false);
                notifyDestroyed();
            } catch (MIDletStateChangeException ce) {
            }
        } else if (c == aboutCommand) {

            AboutDialog.showAbout(display);
        } else if (c == restartCommand) {

            gameCanvas.restartLevel();
        } else if (c == scoresCommand) {
            // A new result screen is built on each request. OK and this listener are attached so
            // its answer reaches the okCommand branch.
            currentScreen = gameCanvas.createResultScreen();
            currentScreen.addCommand(okCommand);
            currentScreen.setCommandListener(this);
            display.setCurrent(currentScreen);
        } else if (c == List.SELECT_COMMAND && d == gameCanvas) {
            if (gameCanvas.screenMode == 2) {
                showGameList();
            } else {
                currentScreen = gameCanvas.createResultScreen();
                currentScreen.addCommand(okCommand);
                currentScreen.setCommandListener(this);
                display.setCurrent(currentScreen);
            }
        } else if (c == okCommand) {

            // Choice 0 replays, moving to the next level first when gameType 3 was won. Choice 1
            // returns to the game list. Any other choice saves and exits.
            if (gameCanvas.choiceGroup.getSelectedIndex() == 0) {
                gameCanvas.addCommand(exitCommand);

                gameCanvas.screenMode = 3;
                if (gameCanvas.gameType == 3 && gameCanvas.won) {
                    gameCanvas.currentLevel++;
                }
                gameCanvas.restartLevel();
            } else if (gameCanvas.choiceGroup.getSelectedIndex() == 1) {

                skipToList = true;
                showGameList();
            } else {

                try {
                    saveScore();
                    destroyApp(false);
                    notifyDestroyed();
                } catch (MIDletStateChangeException ce) {
                }
            }
        } else if (listAction.equals("select")) {
            List currentList = (List) display.getCurrent();

            if (currentList.getSelectedIndex() == 3) {
                gameCanvas.showCanvas();
                showHelp();
            } else if (currentList.getSelectedIndex() == 4) {
                gameCanvas.showCanvas();
                AboutDialog.showAbout(display);
            } else {
                gameCanvas.gameType = currentList.getSelectedIndex() + 1;
                gameCanvas.screenMode = 3;

                gameCanvas.removeCommand(selectCommand);

                gameCanvas.addCommand(exitCommand);
                gameCanvas.addCommand(restartCommand);
                gameCanvas.addCommand(scoresCommand);
                gameCanvas.restartLevel();
            }
        }
    }

    void showGameList() {
        // A new list is built on each call. Entries 0 to 2 are the three modes, 3 is help and 4 is
        // about, matching the indices tested in commandAction.
        gameList = new List("游戏选择", List.IMPLICIT);

        gameList.append("过关", null);
        gameList.append("挑战", null);
        gameList.append("解迷", null);
        gameList.append("玩法", null);
        gameList.append("关于", null);

            gameList.addCommand(exitCommand);
        gameList.addCommand(startCommand);
       
        gameList.setCommandListener(this);

        display.setCurrent(gameList);
        listAction = "select";
    }
    void showHelp() {
        Image helpImage;   
        
        // The form is built only once and then reused. A missing image is replaced by a text line
        // so the rest of the form still shows.
        if (helpForm == null) {

            helpForm = new Form("玩法");

            helpForm.append("1.移动或点击光标\n");
            helpForm.append("2.选择或双击可以交换两块\n");
            // display the help image
            try {
                helpImage = Image.createImage("/help_1.png");
                helpForm.append(new ImageItem("", helpImage, ImageItem.LAYOUT_DEFAULT,
                        "Image Cannot be shown"));
            }
            catch (IOException e) {
                helpForm.append("Failed in creating the image test!");
            }            
            helpForm.append(" \n");

            helpForm.append("3.三个以上相同块被消去\n");
            try {
                helpImage = Image.createImage("/help_2.png");
                helpForm.append(new ImageItem("", helpImage, ImageItem.LAYOUT_DEFAULT,
                        "Image Cannot be shown"));
            }
            catch (IOException e) {
                helpForm.append("Failed in creating the image test!");
            }            
            helpForm.append(" \n");

            helpForm.append("4.被消去块上方的块落下\n");
            helpForm.append("5.挑战模式方块会上涨\n");

            
        }

        
        helpForm.addCommand(doneCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);


    }

    public void saveScore() {

        if (recordStore == null) {
            return;
        }

        // The best score is stored as a 4-byte big-endian int that replaces the whole record.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(gameCanvas.bestScore);

        } catch (IOException ex) {
        }

        byte[] b = bytes.toByteArray();
        try {

            recordStore.setRecord(recordId, b, 0, b.length);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * On an empty store it adds a zero record and keeps the returned ID. Otherwise it takes
     * getNextRecordID minus one, which is the most recently added ID: after one addRecord returned
     * 1, the next ID is 2 and recordId becomes 1.
     */
    public void loadScore() {

        if (recordStore == null) {
            return;
        }
        try {
            if (recordStore.getNumRecords() == 0) {

                gameCanvas.bestScore = 0;

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeInt(gameCanvas.bestScore);

                } catch (IOException ex) {
                }

                byte[] b = bytes.toByteArray();
                recordId = recordStore.addRecord(b, 0, b.length);
            } else {
                recordId =
                        recordStore.getNextRecordID();
                if (recordId > 0) {
                    recordId--;
                    byte[] record = recordStore.getRecord(recordId);
                    if (record != null) {
                        ByteArrayInputStream bis =
                                new ByteArrayInputStream(record);
                        DataInputStream dis =
                                new DataInputStream(bis);

                        gameCanvas.bestScore = dis.readInt();

                    } else {
                        gameCanvas.bestScore = 0;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Singleton screen that runs the game's flow as a state machine: public entry methods such as
 * startIntro, continueGame, startNewGame, showStatistics and showHighScores set a state and show
 * this screen, and update() then does that state's work. That work is the splash, loading
 * resources behind a progress bar, building the menu or a table, or drawing the high-score and
 * statistics pages. handleKeyPressed moves between states, and both it and update are synchronized
 * so a key press cannot change state halfway through an update. High scores, statistics,
 * tournament times and saved games are kept in record stores tagged with the app version.
 * Resources come from the jar or, failing that, from a packed archive.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Also acts as its own KeyHandler (the constructor sets listener to this), so key presses on this
 * screen and on the dialogs it creates come back to handleKeyPressed.
 */
public final class PokerGameScreen extends DelegatingScreen implements KeyHandler {
    /**
     * State values only matter to update() and handleKeyPressed(); states that end in a waiting
     * state (HIGHSCORES, STATISTICS, RESUME_DIALOG) do nothing in update() and wait for a key.
     */
    private static final int STATE_STARTUP = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_OFFLINE_GAME = 2;
    private static final int STATE_RETURN_TO_MENU = 3;
    private static final int STATE_SHOW_HIGHSCORES = 6;
    private static final int STATE_HIGHSCORES = 7;
    private static final int STATE_SHOW_STATISTICS = 8;
    private static final int STATE_STATISTICS = 9;
    private static final int STATE_RESUME_GAME = 35;
    private static final int STATE_NEW_GAME = 36;
    private static final int STATE_RESUME_DIALOG = 37;
    /**
     * RGB colour used to clear the screen behind the splash, progress and result pages.
     */
    private static final int DISPLAY_BACKGROUND = 23073;
    /**
     * Height in pixels of the progress bar outline; drawProgress also uses it to centre the title
     * and bar together.
     */
    private static final int STATUS_HEIGHT = 6;
    public static TextFormatter smallFont = null;
    public static TextFormatter largeFont = null;
    public static StringBuffer[] introTexts = null;
    public static StringBuffer[] menuTexts = null;
    public static BitmapFont introGfx = null;
    private static PokerGameScreen instance = null;
    private int state;
    private StringBuffer message;
    private int screenHeight;
    private StringBuffer titleText;
    private MenuScreen menuScreen;
    private PokerCanvas gameScreen;
    private ScreenHandler errorDialog;
    private int tableType;
    private int stakeLevel;
    private ScreenHandler offlineDialog;
    private static StringBuffer versionText = null;
    private Sprite cardSprite;
    private BitmapFont cardGfx;
    private boolean showSecondList = true;
    private int statisticsPage;
    /**
     * Only settings[1] is read in this class, where it selects the card sprite layout in drawCard.
     */
    public static boolean[] settings = { true, false, true, true, true, true };
    /**
     * Indexed [list][rank 0..4]; a score of 0 marks an empty slot that drawWinners skips.
     */
    private int[][] highScores = new int[2][5];
    /**
     * Indexed [list][rank][card], holding the five card codes shown beside each high score.
     */
    private int[][][] highScoreHands = new int[2][5][5];
    /**
     * Indexed [list][stat]: 0 counts hands, 1 counts wins, 2 to 5 count hand types 2 to 5, and 6
     * counts every other type.
     */
    private int[][] gameStatistics = new int[2][7];
    
    /**
     * Lazily creates the single screen; openResource depends on this having run, because it takes
     * the class object from the instance.
     */
    public static final PokerGameScreen getInstance() {
        if (PokerGameScreen.instance == null) {
            PokerGameScreen.instance = new PokerGameScreen();
        }
        return PokerGameScreen.instance;
    }
    
    /**
     * Same as formatScore without the cents suffix for whole amounts.
     */
    public static final StringBuffer formatValue(final int v) {
        return formatScore(v, false);
    }
    
    /**
     * Treats s as a count of hundredths; whole amounts print without a point unless showCents adds
     * ".00", and other values get a point inserted two digits from the right, so 1234 gives
     * "12.34" and 300 gives "3" or "3.00".
     */
    public static final StringBuffer formatScore(final int s, final boolean showCents) {
        final StringBuffer sVal = new StringBuffer(15);
        if (s == 0) {
            sVal.append('0');
            if (showCents) {
                sVal.append('.');
                sVal.append('0');
                sVal.append('0');
            }
            return sVal;
        }
        if (s % 100 == 0) {
            sVal.append(s / 100);
            if (showCents) {
                sVal.append('.');
                sVal.append('0');
                sVal.append('0');
            }
            return sVal;
        }
        // Values below 10 get a leading zero before the point is inserted.
        if (s < 10) {
            sVal.append('0');
        }
        sVal.append(s);
        sVal.insert(sVal.length() - 2, '.');
        return sVal;
    }
    
    /**
     * High scores are read before any screen work so the statistics and high-score pages have data
     * from the start.
     */
    private PokerGameScreen() {
        super(Display2.getInstance().getGraphics());
        this.loadHighScores();
        this.listener = this;
        this.setDefaultHeight(true);
        this.state = STATE_STARTUP;
    }
    
    public static final void collectGarbage() {
        System.gc();
    }
    
    /**
     * The parameter is ignored; the height is fixed at 176.
     */
    private void setDefaultHeight(final boolean isHoriz) {
        this.screenHeight = 176;
    }
    
    /**
     * Called repeatedly by the display; loading states run once and then switch state, so their
     * work is not repeated on the next call.
     */
    public final synchronized void update() {
        final Display2 display = Display2.getInstance();
        switch (this.state) {
            // Leaves a table: releases table resources and the game screen, then rebuilds the menu
            // with the progress bar running from 10 to 100.
            case STATE_RETURN_TO_MENU: {
                this.titleText = PokerGameScreen.introTexts[5];
                this.message = null;
                this.drawProgress(0);
                this.unloadAll();
                this.gameScreen = null;
                collectGarbage();
                this.drawProgress(10);
                this.loadMenu(10, 100);
                this.state = STATE_MENU;
                Display2.getInstance().setScreen(this.menuScreen);
                break;
            }
            case STATE_RESUME_DIALOG: {
                break;
            }
            // Reached from the resume dialog; continueGame has already checked that the saved
            // records exist before this state can be set.
            case STATE_RESUME_GAME: {
                this.titleText = PokerGameScreen.introTexts[5];
                this.message = null;
                this.drawProgress(0);
                this.unloadMenu();
                collectGarbage();
                this.drawProgress(10);
                this.loadTable(10, 90);
                final byte[] data = loadRecord("GAMESTATE");
                // Defaults used if reading the saved bytes fails partway, since the IOException is
                // swallowed.
                final GameState gameState = new GameState(new StringBuffer("You"), 0, 1, 10, 100);
                try {
                    gameState.read(new DataInputStream(new ByteArrayInputStream(data)));
                }
                catch (IOException e) {}
                final StringBuffer[] txt = loadTexts("OfflineTableTexts.dat");
                // Unlike the new-game path, the host is started before the saved state is
                // attached.
                this.gameScreen = new OptionsHost(this.tableType, this.stakeLevel, txt);
                ((OptionsHost)this.gameScreen).start();
                this.gameScreen.attachGameState(gameState);
                this.drawProgress(100);
                this.state = STATE_OFFLINE_GAME;
                Display2.getInstance().setScreen(this.gameScreen);
                break;
            }
            // The splash is drawn from three frames of the intro graphics: frame 0 as full
            // background, frame 3 centred and frame 2 centred along the bottom edge.
            case STATE_STARTUP: {
                final long st = System.currentTimeMillis();
                PokerGameScreen.introGfx = loadGfx("IntroGfx.gfx");
                this.message = null;
                this.g.setColor(DISPLAY_BACKGROUND);
                this.g.fillRect(0, 0, 132, this.screenHeight);
                PokerGameScreen.introGfx.frame = 0;
                PokerGameScreen.introGfx.draw(0, 0, this.g);
                PokerGameScreen.introGfx.frame = 3;
                PokerGameScreen.introGfx.draw((132 - PokerGameScreen.introGfx.getWidth()) / 2, (this.screenHeight - PokerGameScreen.introGfx.getHeight()) / 2, this.g);
                PokerGameScreen.introGfx.frame = 2;
                PokerGameScreen.introGfx.draw((132 - PokerGameScreen.introGfx.getWidth()) / 2, this.screenHeight - PokerGameScreen.introGfx.getHeight(), this.g);
                this.flush();
                // The shared fonts and texts must be loaded here, before drawProgress, which uses
                // smallFont and introTexts.
                MenuListener.buildSlotGrid();
                final BitmapFont fntGfx = loadGfx("SharedFontGfx.gfx");
                PokerGameScreen.smallFont = loadFont("SharedFont.fnt", fntGfx, 1);
                PokerGameScreen.largeFont = loadFont("SharedFont.fnt", fntGfx, 0);
                PokerGameScreen.introTexts = loadTexts("SharedTexts.dat");
                // keep the splash screen visible for at least 2.5 seconds
                final long dt = 2500L - System.currentTimeMillis() + st;
                // If loading took 900 ms, dt is 1600 and the thread sleeps that long; if loading
                // took over 2.5 s, no sleep happens.
                if (dt > 0L) {
                    try {
                        Thread.sleep(dt);
                    }
                    catch (Exception ex) {}
                }
                this.titleText = PokerGameScreen.introTexts[5];
                this.drawProgress(0);
                // The menu loads from 20 to 90 percent and the bar is then completed to 100 before
                // the menu is shown.
                this.loadMenu(20, 90);
                this.drawProgress(100);
                display.setScreen(this.menuScreen);
                this.state = STATE_MENU;
                break;
            }
            // Redraws the menu on every update and clears any target the menu had set.
            case STATE_MENU: {
                this.menuScreen.draw();
                if (this.menuScreen.target != null) {
                    this.menuScreen.setTarget(null);
                    break;
                }
                break;
            }
            // Draws the high-score page once and switches to the waiting state so it is not
            // redrawn on each update.
            case STATE_SHOW_HIGHSCORES: {
                this.drawWinners(this.showSecondList);
                this.state = STATE_HIGHSCORES;
                break;
            }
            case STATE_HIGHSCORES: {
                break;
            }
            // Draws the current statistics page once; the key handler sets this state again after
            // a page flip to force a redraw.
            case STATE_SHOW_STATISTICS: {
                this.drawResults(this.statisticsPage);
                this.state = STATE_STATISTICS;
                break;
            }
            case STATE_STATISTICS: {
                break;
            }
            // Same loading sequence as resuming, but with a fresh GameState and the table type and
            // stake set by startNewGame.
            case STATE_NEW_GAME: {
                this.titleText = PokerGameScreen.introTexts[5];
                this.message = null;
                this.drawProgress(0);
                this.unloadMenu();
                collectGarbage();
                this.drawProgress(10);
                this.loadTable(10, 90);
                final GameState gameState = new GameState(new StringBuffer("You"), 0, 1, 10, 100);
                final StringBuffer[] txt = loadTexts("OfflineTableTexts.dat");
                this.gameScreen = new OptionsHost(this.tableType, this.stakeLevel, txt);
                this.gameScreen.attachGameState(gameState);
                this.drawProgress(100);
                this.state = STATE_OFFLINE_GAME;
                Display2.getInstance().setScreen(this.gameScreen);
                break;
            }
        }
    }
    
    /**
     * Splits pFrom..pTo into three equal steps; with 20..90 the step is 23, giving 20, 43, 66 and
     * 89, while with 10..100 it gives 10, 40, 70 and 100.
     */
    private void loadMenu(final int pFrom, final int pTo) {
        final int totalStages = 3;
        // unloadMenu clears introGfx, so it is reloaded here when coming back from a table.
        if (PokerGameScreen.introGfx == null) {
            PokerGameScreen.introGfx = loadGfx("IntroGfx.gfx");
        }
        final int stageLen = (pTo - pFrom) / totalStages;
        int pos = pFrom;
        this.drawProgress(pos);
        final BitmapFont menuGfx = loadGfx("MenuGfx.gfx");
        this.drawProgress(pos += stageLen);
        final Sprite ani = new Sprite(loadImage("chipanim.png"), 18, 18);
        this.drawProgress(pos += stageLen);
        PokerGameScreen.menuTexts = loadTexts("MenuTexts.dat");
        this.drawProgress(pos += stageLen);
        this.menuScreen = new MenuScreen(new DataInputStream(openResource("Menu.dat")), new DataInputStream(openResource("OfflineTableOptions.dat")), null, menuGfx, ani, PokerGameScreen.menuTexts);
    }
    
    /**
     * Drops the menu's statics so they can be collected before the table graphics are loaded.
     */
    private void unloadMenu() {
        PokerGameScreen.menuTexts = null;
        PokerGameScreen.introGfx = null;
        this.menuScreen = null;
    }
    
    /**
     * Each of 13 loads advances the bar by (pTo - pFrom) / 14; for 10..90 that is 5 per step,
     * reaching 75 before the final jump to pTo.
     */
    private void loadTable(final int pFrom, final int pTo) {
        final int totalStages = 14;
        final int stageLen = (pTo - pFrom) / totalStages;
        int pos = pFrom;
        final Image eTable = loadImage("emptytable.png");
        this.drawProgress(pos += stageLen);
        final BitmapFont avatarGfx = loadGfx("AvatarGfx.gfx");
        this.drawProgress(pos += stageLen);
        final BitmapFont haloGfx = loadGfx("HaloGfx.gfx");
        this.drawProgress(pos += stageLen);
        final BitmapFont tpiecesGfx = loadGfx("TablePiecesGfx.gfx");
        this.drawProgress(pos += stageLen);
        final BitmapFont mfontGfx = loadGfx("MicroFontGfx.gfx");
        this.drawProgress(pos += stageLen);
        final TextFormatter microFontNoUpd = loadFont("MicroFontBold.fnt", mfontGfx, 0);
        this.drawProgress(pos += stageLen);
        final TextFormatter microFontUpd = loadFont("MicroFontBold.fnt", mfontGfx, 1);
        this.drawProgress(pos += stageLen);
        final TextFormatter microFontBlue = loadFont("MicroFontBold.fnt", mfontGfx, 2);
        this.drawProgress(pos += stageLen);
        final TextFormatter statusFont = loadFont("MicroFont.fnt", mfontGfx, 3);
        this.drawProgress(pos += stageLen);
        final Sprite cSprite = new Sprite(loadImage("cards.png"), 7, 7);
        this.drawProgress(pos += stageLen);
        final BitmapFont panelGfx = loadGfx("PanelGfx.gfx");
        this.drawProgress(pos += stageLen);
        final StringBuffer[] txt = loadTexts("TableTexts.dat");
        this.drawProgress(pos += stageLen);
        // The same table pieces, card sprite, fonts and texts are shared by the table, control
        // panel and in-game menu classes rather than loaded once per class.
        MenuListener.init(eTable, tpiecesGfx, txt, cSprite, avatarGfx, haloGfx, microFontNoUpd, microFontUpd, microFontBlue);
        PokerCanvas.setMessageTexts(txt);
        final Image ePanel = loadImage("panelbackground.png");
        this.drawProgress(pos += stageLen);
        ControlPanel.setResources(ePanel, panelGfx, tpiecesGfx, statusFont, microFontBlue, txt, cSprite);
        final BitmapFont menuGfx = loadGfx("InGameMenuGfx.gfx");
        this.drawProgress(pTo);
        MenuView.setResources(menuGfx, txt);
    }
    
    /**
     * Releases the static resources handed out in loadTable, plus the current game screen if one
     * exists.
     */
    private void unloadAll() {
        ControlPanel.releaseResources();
        MenuListener.release();
        MenuView.releaseResources();
        PokerCanvas.clearMessageTexts();
        if (this.gameScreen != null) {
            this.gameScreen.release();
        }
    }
    
    /**
     * Clears the screen, draws the background frame if intro graphics are loaded, then the title,
     * the bar and an optional message, and flushes at once so progress shows during blocking
     * loads.
     */
    public final void drawProgress(final int progress) {
        this.g.clipRect(0, 0, 132, 176);
        this.g.setColor(DISPLAY_BACKGROUND);
        this.g.fillRect(0, 0, 132, this.screenHeight);
        if (PokerGameScreen.introGfx != null) {
            PokerGameScreen.introGfx.frame = 0;
            PokerGameScreen.introGfx.draw(0, 0, this.g);
        }
        else {
            this.g.setColor(DISPLAY_BACKGROUND);
            this.g.fillRect(0, 0, 132, this.screenHeight);
        }
        // title and progress bar are centered vertically together
        final int height = 2 * PokerGameScreen.smallFont.getHeight();
        // With a font height of 10, the block is 26 pixels high, so the title sits at y 75 and the
        // bar at y 95.
        final int y = (this.screenHeight - (STATUS_HEIGHT + height)) / 2;
        final int progressStatusY = y + height;
        if (this.titleText != null) {
            PokerGameScreen.smallFont.drawText(this.titleText, true, 66, y, 17, this.g);
        }
        final int progressAreaWidth = 112;
        // Maps 0..100 percent onto the fill width: 50 gives 54 and 100 gives 109; 0 gives -1, for
        // which the MIDP Graphics fillRect draws nothing.
        final int progressPosition = 110 * progress / 100 - 1;
        this.g.setColor(0);
        this.g.drawRect(10, progressStatusY, progressAreaWidth, STATUS_HEIGHT);
        this.g.setColor(16777215);
        this.g.fillRect(11, progressStatusY + 1, progressAreaWidth - 1, STATUS_HEIGHT - 1);
        this.g.setColor(17408);
        this.g.fillRect(12, progressStatusY + 2, progressPosition, STATUS_HEIGHT - 3);
        if (this.message == null) {
            this.flush();
            return;
        }
        PokerGameScreen.smallFont.drawText(this.message, true, 130, 174, 40, this.g);
        this.flush();
    }
    
    /**
     * Rebuilt on each call from the MIDlet-Version property; this string is what loadRecord
     * compares against stored data, so a new version makes older records read as missing.
     */
    public static final StringBuffer getVersion() {
        PokerGameScreen.versionText = new StringBuffer("v");
        try {
            PokerGameScreen.versionText.append(MobilePoker.getInstance().getAppProperty("MIDlet-Version"));
        }
        catch (NullPointerException ex) {}
        return PokerGameScreen.versionText;
    }
    
    /**
     * Shows this screen in the return-to-menu state so the next update unloads the table and
     * rebuilds the menu.
     */
    public final void startIntro() {
        this.state = STATE_RETURN_TO_MENU;
        Display2.getInstance().setScreen(this);
    }
    
    /**
     * Offers to resume only if both saved records exist and match this version; otherwise the
     * settings form is shown straight away.
     */
    public final void continueGame() {
        final byte[] gameInfo = loadRecord("OFFLINEPOKERGAME");
        final byte[] gameState = loadRecord("GAMESTATE");
        if (gameInfo == null || gameState == null) {
            Display2.getInstance().setScreen(this.menuScreen.settingsForm);
            return;
        }
        // The dialog's listener is this screen, so its key presses reach handleKeyPressed and then
        // handleOfflineCommand.
        this.offlineDialog = new ScreenHandler(1, 86, 130, 90, 5, 0, 16777215, PokerGameScreen.largeFont, this.g);
        this.offlineDialog.setMessage(PokerGameScreen.menuTexts[124]);
        this.offlineDialog.leftLabel = PokerGameScreen.menuTexts[125];
        this.offlineDialog.rightLabel = PokerGameScreen.menuTexts[126];
        this.offlineDialog.listener = this;
        this.state = STATE_RESUME_DIALOG;
        this.setTarget(this.offlineDialog);
        Display2.getInstance().setScreen(this);
    }
    
    /**
     * Any earlier saved game is discarded, and a missing store is ignored; the type and level are
     * stored for update() to use in the new-game state.
     */
    public final void startNewGame(final int type, final int level) {
        try {
            RecordStore.deleteRecordStore("OFFLINEPOKERGAME");
        }
        catch (Exception ex) {}
        this.tableType = type;
        this.stakeLevel = level;
        this.state = STATE_NEW_GAME;
        Display2.getInstance().setScreen(this);
    }
    
    /**
     * Card graphics are held only while the high-score page is open; they are released when that
     * page is left with key -4.
     */
    private void loadCardGfx() {
        this.cardGfx = loadGfx("TablePiecesGfx.gfx");
        this.cardSprite = new Sprite(loadImage("cards.png"), 7, 7);
    }
    
    private void unloadCardGfx() {
        this.cardGfx = null;
        this.cardSprite = null;
    }
    
    /** Opens the statistics screen. */
    public final void showStatistics() {
        // statisticsPage is not reset, so the page last viewed is shown again.
        this.state = STATE_SHOW_STATISTICS;
        Display2.getInstance().setScreen(this);
    }

    public final void showHighScores() {
        this.loadCardGfx();
        // Always opens list 0 of the high scores.
        this.showSecondList = false;
        this.state = STATE_SHOW_HIGHSCORES;
        Display2.getInstance().setScreen(this);
    }
    
    /**
     * Draws the chosen list as rank numbers plus five cards per non-empty row; rows with a zero
     * score are skipped and take no vertical space.
     */
    private void drawWinners(final boolean secondList) {
        final int x = secondList ? 1 : 0;
        this.g.clipRect(0, 0, 132, 176);
        this.g.setColor(DISPLAY_BACKGROUND);
        this.g.fillRect(0, 0, 132, 176);
        PokerGameScreen.smallFont.drawText(PokerGameScreen.menuTexts[109], true, 66, 10, 3, this.g);
        this.cardGfx.frame = 0;
        final int cardW = this.cardGfx.getWidth();
        // Cards sit one pixel apart; with cards 20 pixels wide the row is 104 wide and starts at x
        // 14, with cards at 14, 35, 56, 77 and 98.
        final int width = 5 * cardW + 4;
        int y = 25;
        final int height = this.cardGfx.getHeight() + 2;
        final StringBuffer rank = new StringBuffer();
        for (int i = 0; i < 5; ++i) {
            if (this.highScores[x][i] > 0) {
                rank.setLength(0);
                rank.append(i + 1);
                rank.append('.');
                PokerGameScreen.smallFont.drawText(rank, true, 66 - width / 2 - 12, y + 7, 20, this.g);
                for (int j = 0; j < 5; ++j) {
                    this.drawCard(this.cardGfx, this.cardSprite, this.highScoreHands[x][i][j], false, 66 - width / 2 + j * cardW + j * 1, y, this.g);
                }
                y += height;
            }
        }
        y = 176 - PokerGameScreen.smallFont.spacing / 2 - 2;
        PokerGameScreen.smallFont.drawText(PokerGameScreen.menuTexts[39], true, 130, y, 10, this.g);
    }
    
    /**
     * Page 0 or 1 selects the statistics row and the title; the bottom-left label names the other
     * page that key -1 flips to.
     */
    private void drawResults(final int page) {
        this.g.clipRect(0, 0, 132, 176);
        this.g.setColor(DISPLAY_BACKGROUND);
        this.g.fillRect(0, 0, 132, 176);
        StringBuffer pageLabel = PokerGameScreen.menuTexts[49];
        final StringBuffer tmp = new StringBuffer();
        int lineCount = 0;
        switch (page) {
            case 0: {
                lineCount = PokerGameScreen.smallFont.countLines(PokerGameScreen.menuTexts[112], 132);
                tmp.append(PokerGameScreen.menuTexts[112]);
                pageLabel = PokerGameScreen.menuTexts[50];
                break;
            }
            case 1: {
                lineCount = PokerGameScreen.smallFont.countLines(PokerGameScreen.menuTexts[113], 132);
                tmp.append(PokerGameScreen.menuTexts[113]);
                pageLabel = PokerGameScreen.menuTexts[49];
                break;
            }
        }
        // The title is placed half its own height down, so multi-line titles move lower.
        PokerGameScreen.smallFont.drawText(tmp, true, 66, lineCount * PokerGameScreen.smallFont.getHeight() / 2, 3, this.g);
        final int totalY = 30;
        final int itemHeight = PokerGameScreen.smallFont.getHeight() + 2;
        int itemY = totalY;
        // Pages outside 0 and 1 show only the labels and no figures.
        if (page == 0 || page == 1) {
            final int total = this.gameStatistics[page][0];
            tmp.setLength(0);
            tmp.append(PokerGameScreen.menuTexts[115]);
            tmp.append(' ');
            tmp.append(total);
            PokerGameScreen.smallFont.drawText(tmp, false, 66, totalY, 3, this.g);
            this.drawStatLine(PokerGameScreen.menuTexts[116], itemY += itemHeight, this.gameStatistics[page][1], total);
            this.drawStatLine(PokerGameScreen.menuTexts[117], itemY += itemHeight, this.gameStatistics[page][2], total);
            this.drawStatLine(PokerGameScreen.menuTexts[118], itemY += itemHeight, this.gameStatistics[page][3], total);
            this.drawStatLine(PokerGameScreen.menuTexts[119], itemY += itemHeight, this.gameStatistics[page][4], total);
            this.drawStatLine(PokerGameScreen.menuTexts[120], itemY += itemHeight, this.gameStatistics[page][5], total);
            this.drawStatLine(PokerGameScreen.menuTexts[121], itemY += itemHeight, this.gameStatistics[page][6], total);
        }
        final int labelY = 176 - PokerGameScreen.smallFont.spacing / 2 - 2;
        if (pageLabel != null) {
            PokerGameScreen.smallFont.drawText(pageLabel, true, 2, labelY, 6, this.g);
        }
        PokerGameScreen.smallFont.drawText(PokerGameScreen.menuTexts[39], true, 130, labelY, 10, this.g);
    }
    
    /**
     * Shows handCount as a whole percentage of gameCount, rounded down: 7 of 30 gives 700000 / 30
     * = 23333, then / 1000 = 23 percent; a zero gameCount shows 0 percent.
     */
    private void drawStatLine(final StringBuffer statName, final int y, final int handCount, final int gameCount) {
        final StringBuffer tmp = new StringBuffer();
        int percent = 0;
        if (gameCount > 0) {
            percent = handCount * 100000 / gameCount / 1000;
        }
        tmp.setLength(0);
        tmp.append(statName);
        tmp.append(' ');
        tmp.append(percent);
        tmp.append('%');
        PokerGameScreen.smallFont.drawText(tmp, false, 66, y, 3, this.g);
    }
    
    /**
     * Key presses on this screen act only in the two waiting states, and any other state ignores
     * them; presses on the resume dialog are passed to handleOfflineCommand.
     */
    public final synchronized void handleKeyPressed(final BaseCanvas c, final int cmd) {
        if (c == this) {
            switch (this.state) {
                case STATE_STATISTICS: {
                    switch (cmd) {
                        // Flips between pages 0 and 1 and returns to the drawing state so update()
                        // repaints the page.
                        case -1: {
                            switch (this.statisticsPage) {
                                case 0: {
                                    this.statisticsPage = 1;
                                    break;
                                }
                                case 1: {
                                    this.statisticsPage = 0;
                                    break;
                                }
                            }
                            this.state = STATE_SHOW_STATISTICS;
                            break;
                        }
                        case -4: {
                            this.state = STATE_MENU;
                            Display2.getInstance().setScreen(this.menuScreen.menuForm);
                            break;
                        }
                    }
                    break;
                }
                case STATE_HIGHSCORES: {
                    switch (cmd) {
                        case -4: {
                            this.unloadCardGfx();
                            this.state = STATE_MENU;
                            Display2.getInstance().setScreen(this.menuScreen.menuForm);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        else if (c == this.offlineDialog) {
            this.handleOfflineCommand(cmd);
        }
    }
    
    /**
     * Key -1 resumes the game through the next update; key -4 deletes the saved game, which is
     * enough for continueGame to skip the dialog next time because it needs both records.
     */
    private void handleOfflineCommand(final int cmd) {
        switch (cmd) {
            case -1: {
                this.setTarget(null);
                this.state = STATE_RESUME_GAME;
                break;
            }
            case -4: {
                this.setTarget(null);
                try {
                    RecordStore.deleteRecordStore("OFFLINEPOKERGAME");
                }
                catch (Exception ex) {}
                Display2.getInstance().setScreen(this.menuScreen.settingsForm);
                break;
            }
        }
    }
    
    /**
     * Required by KeyHandler; releases are not used by this screen.
     */
    public final void handleKeyReleased(final BaseCanvas c, final int id) {
    }
    
    /**
     * When exitWithoutRequest is set, no platform request is made and the app simply exits.
     */
    public final void launchUrl(final String addr, final boolean exitWithoutRequest) {
        try {
            // Per MIDP, platformRequest returns true when the MIDlet must exit before the request
            // can be served, so the app is then shut down.
            final boolean mustExit = exitWithoutRequest || MobilePoker.getInstance().platformRequest(addr);
            if (mustExit) {
                MobilePoker.getInstance().destroyApp(true);
                MobilePoker.getInstance().notifyDestroyed();
            }
        }
        catch (Exception e) {
            this.errorDialog = new ScreenHandler(1, 86, 130, 90, 5, 0, 16777215, PokerGameScreen.largeFont, this.g);
            this.errorDialog.setMessage(PokerGameScreen.introTexts[44]);
            this.errorDialog.leftLabel = null;
            this.errorDialog.rightLabel = PokerGameScreen.introTexts[1];
            this.errorDialog.listener = this;
            Display2.getInstance().show(this.errorDialog);
        }
    }
    
    /**
     * Reads the layout that saveHighScores writes: per list, five entries each of a score int and
     * five card ints, then two rows of seven statistic ints, for 74 ints in all.
     */
    private void loadHighScores() {
        try {
            final byte[] hsData = loadRecord("HIGHSCORES");
            if (hsData != null) {
                final DataInputStream r = new DataInputStream(new ByteArrayInputStream(hsData));
                for (int x = 0; x < 2; ++x) {
                    for (int i = 0; i < 5; ++i) {
                        this.highScores[x][i] = r.readInt();
                        for (int j = 0; j < 5; ++j) {
                            this.highScoreHands[x][i][j] = r.readInt();
                        }
                    }
                }
                for (int x = 0; x < 2; ++x) {
                    for (int i = 0; i < 7; ++i) {
                        this.gameStatistics[x][i] = r.readInt();
                    }
                }
            }
        }
        catch (IOException ex) {}
    }
    
    /**
     * The in-memory tables are zeroed only if the store delete returns without an exception, since
     * both are in the same try block.
     */
    public final void clearHighScores() {
        try {
            RecordStore.deleteRecordStore("HIGHSCORES");
            for (int x = 0; x < 2; ++x) {
                for (int i = 0; i < 5; ++i) {
                    this.highScores[x][i] = 0;
                    for (int j = 0; j < 5; ++j) {
                        this.highScoreHands[x][i][j] = 0;
                    }
                }
            }
            for (int x = 0; x < 2; ++x) {
                for (int i = 0; i < 7; ++i) {
                    this.gameStatistics[x][i] = 0;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Optionally inserts winAmount into the chosen list, then counts the hand in that list's
     * statistics and rewrites the whole record.
     */
    public final void saveHighScores(final boolean updateHighScores, final int winAmount, final byte[] winHand, final boolean secondList, final boolean won, final int type) {
        final int x = secondList ? 1 : 0;
        int pos = 0;
        if (updateHighScores) {
            // shift lower entries down to make room for the new score
            for (pos = 5; pos > 0 && this.highScores[x][pos - 1] < winAmount; --pos) {
                if (pos < 5) {
                    this.highScores[x][pos] = this.highScores[x][pos - 1];
                    for (int j = 0; j < 5; ++j) {
                        this.highScoreHands[x][pos][j] = this.highScoreHands[x][pos - 1][j];
                    }
                }
            }
            // pos stays 5 when the amount is not larger than all five scores, so nothing is
            // inserted; an equal score is placed below the existing one.
            if (pos < 5) {
                this.highScores[x][pos] = winAmount;
                for (int j = 0; j < 5; ++j) {
                    // winHand needs at least five entries whenever updateHighScores is set.
                    this.highScoreHands[x][pos][j] = winHand[j];
                }
            }
        }
        // The hand counts in the statistics row of the same list as its high score.
        ++this.gameStatistics[x][0];
        if (won) {
            ++this.gameStatistics[x][1];
        }
        // Hand types 2 to 5 have their own counters, and every other type, including 0 and 1, goes
        // to slot 6.
        switch (type) {
            default: {
                ++this.gameStatistics[x][6];
                break;
            }
            case 2: {
                ++this.gameStatistics[x][2];
                break;
            }
            case 3: {
                ++this.gameStatistics[x][3];
                break;
            }
            case 4: {
                ++this.gameStatistics[x][4];
                break;
            }
            case 5: {
                ++this.gameStatistics[x][5];
                break;
            }
        }
        // The write order must match loadHighScores exactly, or the next load will misread every
        // field.
        try {
            final ByteArrayOutputStream hsUpdStream = new ByteArrayOutputStream();
            final DataOutputStream w = new DataOutputStream(hsUpdStream);
            for (int list = 0; list < 2; ++list) {
                for (int i = 0; i < 5; ++i) {
                    w.writeInt(this.highScores[list][i]);
                    for (int j = 0; j < 5; ++j) {
                        w.writeInt(this.highScoreHands[list][i][j]);
                    }
                }
            }
            for (int list = 0; list < 2; ++list) {
                for (int i = 0; i < 7; ++i) {
                    w.writeInt(this.gameStatistics[list][i]);
                }
            }
            saveRecord("HIGHSCORES", hsUpdStream.toByteArray());
        }
        catch (IOException ex) {}
    }
    
    /**
     * Draws a card code 0..51 as a background frame plus a rank glyph and a suit glyph from the
     * sprite; negative codes are treated as an empty slot and draw nothing.
     */
    public final void drawCard(final BitmapFont cardGfx, final Sprite sCard, final int card, final boolean highlight, final int x, final int y, final Graphics g) {
        if (card < 0) {
            return;
        }
        final boolean newMode = PokerGameScreen.settings[1];
        if (highlight) {
            cardGfx.frame = 1;
        }
        else {
            cardGfx.frame = 0;
        }
        cardGfx.draw(x, y, g);
        // Card 27, for example, gives rank 1 and suit 2, so it uses rank frame 27 and suit frame
        // 54 in both layouts.
        final int rank = card % 13;
        final int suit = card / 13;
        int rankFrame = card;
        int suitFrame = 52 + suit;
        // pick rank and suit frames from the sprite sheet depending on the card style
        if (!newMode) {
            switch (suit) {
                // Codes above 51 fall through with rank frame equal to the code and suit frame 52
                // plus suit.
                default: {
                    break;
                }
                case 0: {
                    rankFrame = 39 + rank;
                    suitFrame = 56;
                    break;
                }
                case 1: {
                    rankFrame = 26 + rank;
                    suitFrame = 57;
                    break;
                }
                case 2: {
                    rankFrame = 26 + rank;
                    suitFrame = 54;
                    break;
                }
                case 3: {
                    rankFrame = 39 + rank;
                    suitFrame = 55;
                    break;
                }
            }
        }
        else {
            switch (suit) {
                default: {
                    break;
                }
                case 0: {
                    rankFrame = rank;
                    suitFrame = 52;
                    break;
                }
                case 1: {
                    rankFrame = 13 + rank;
                    suitFrame = 53;
                    break;
                }
                case 2: {
                    rankFrame = 26 + rank;
                    suitFrame = 54;
                    break;
                }
                case 3: {
                    rankFrame = 39 + rank;
                    suitFrame = 55;
                    break;
                }
            }
        }
        sCard.setFrame(rankFrame);
        // A highlighted card is drawn one pixel further right, matching its highlighted background
        // frame.
        if (highlight) {
            sCard.setRefPixelPosition(x + 1 + 1, y + 1);
        }
        else {
            sCard.setRefPixelPosition(x + 1, y + 1);
        }
        sCard.paint(g);
        sCard.setFrame(suitFrame);
        // The suit glyph goes below and right of the rank glyph, at an offset of 6 by 8 from the
        // card corner.
        sCard.setRefPixelPosition(x + (highlight ? 1 : 0) + 6, y + 8);
        sCard.paint(g);
    }
    
    /**
     * Keeps one best time per tournament type 0..3 in a four-byte record, where 0 means no time
     * yet; tourType must be in 0..3 to index the array.
     */
    public static final void recordTournamentStat(final int timeMinutes, final int tourType) {
        final byte[] tourStats = loadRecord("TOURNAMENTSTATS");
        final byte[] stats = new byte[4];
        if (tourStats != null) {
            try {
                final ByteArrayInputStream bais = new ByteArrayInputStream(tourStats);
                final DataInputStream r = new DataInputStream(bais);
                for (int i = 0; i < 4; ++i) {
                    stats[i] = r.readByte();
                }
                r.close();
                bais.close();
            }
            catch (IOException ex) {}
        }
        else {
            for (int i = 0; i < 4; ++i) {
                stats[i] = 0;
            }
        }
        // The first time, or any shorter time, replaces the stored one; times are cast to a byte,
        // so only 0..127 keep their value.
        if (stats[tourType] > timeMinutes || stats[tourType] == 0) {
            stats[tourType] = (byte)timeMinutes;
        }
        try {
            final ByteArrayOutputStream statsOut = new ByteArrayOutputStream();
            final DataOutputStream w = new DataOutputStream(statsOut);
            for (int i = 0; i < 4; ++i) {
                w.write(stats[i]);
            }
            saveRecord("TOURNAMENTSTATS", statsOut.toByteArray());
            statsOut.close();
            w.close();
        }
        catch (IOException ex) {}
    }
    
    /** Replaces the record store with the data as record 1 and the app version as record 2. */
    public static final void saveRecord(final String name, final byte[] data) {
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreException ex) {}
        RecordStore rs = null;
        try {
            final ByteArrayOutputStream verBaos = new ByteArrayOutputStream();
            final DataOutputStream wVer = new DataOutputStream(verBaos);
            wVer.writeUTF(getVersion().toString());
            final byte[] verData = verBaos.toByteArray();
            rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, data.length);
            rs.addRecord(verData, 0, verData.length);
        }
        catch (RecordStoreException e) {}
        catch (IllegalArgumentException iae) {}
        catch (IOException e) {}
        finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreException e) {}
        }
    }
    
    /** Returns the stored data, or null if missing or saved by another app version. */
    public static final byte[] loadRecord(final String name) {
        byte[] data = null;
        RecordStore rs = null;
        try {
            // A store that does not exist throws here, and null is returned.
            rs = RecordStore.openRecordStore(name, false);
        }
        catch (Exception e) {
            return null;
        }
        StringBuffer savedVersion = null;
        if (rs != null) {
            try {
                data = rs.getRecord(1);
                final byte[] verData = rs.getRecord(2);
                final DataInputStream r = new DataInputStream(new ByteArrayInputStream(verData));
                savedVersion = new StringBuffer(r.readUTF());
            }
            catch (RecordStoreException e) {}
            catch (IOException e) {}
            finally {
                try {
                    rs.closeRecordStore();
                }
                catch (RecordStoreException e) {}
            }
        }
        // If the store opened but either record could not be read, savedVersion is still null here
        // and nothing is returned.
        if (savedVersion == null || savedVersion.toString().compareTo(getVersion().toString()) != 0) {
            data = null;
        }
        return data;
    }
    
    /**
     * Any failure prints a stack trace and returns null, so callers get null rather than an
     * exception.
     */
    public static final BitmapFont loadGfx(final String name) {
        InputStream in = null;
        try {
            in = openResource(name);
            return new BitmapFont(new DataInputStream(in));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {}
            }
        }
        return null;
    }
    
    /**
     * Tries the jar path directly first, then the packed archive; in is set only in the fallback,
     * so only that stream needs closing.
     */
    public static final Image loadImage(final String name) {
        InputStream in = null;
        try {
            try {
                return Image.createImage("/" + name);
            }
            catch (Exception e) {
                return Image.createImage(in = openResource(name));
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {}
            }
        }
    }
    
    /**
     * type is passed through to TextFormatter, which lets one glyph sheet give several fonts, as
     * the calls with types 0 to 3 do.
     */
    public static final TextFormatter loadFont(final String name, final BitmapFont gfx, final int type) {
        InputStream in = null;
        try {
            in = openResource(name);
            return new TextFormatter(in, gfx, type);
        }
        catch (IOException e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {}
            }
        }
    }
    
    /**
     * Format: a short count, then for each text a short length followed by that many two-byte
     * chars; the length counts escape backslashes, so the 4 chars a, \, n, b become "a", a line
     * break and "b".
     */
    public static final StringBuffer[] loadTexts(final String name) {
        InputStream in = null;
        try {
            in = openResource(name);
            final DataInputStream r = new DataInputStream(in);
            final int count = r.readShort();
            final StringBuffer[] texts = new StringBuffer[count];
            for (int i = 0; i < count; ++i) {
                final int length = r.readShort();
                texts[i] = new StringBuffer(length);
                for (int j = 0; j < length; ++j) {
                    char c = r.readChar();
                    // "\n" becomes a line break, any other escaped char is taken as is
                    if (c == '\\' && j < length - 1) {
                        c = r.readChar();
                        ++j;
                        if (c == 'n') {
                            texts[i].append('\n');
                        }
                        else {
                            texts[i].append(c);
                        }
                    }
                    else {
                        texts[i].append(c);
                    }
                }
            }
            return texts;
        }
        catch (IOException e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {}
            }
        }
    }
    
    /** Opens a resource from the jar, falling back to the packed resource archive. */
    private static InputStream openResource(final String name) {
        try {
            InputStream in = PokerGameScreen.instance.getClass().getResourceAsStream("/" + name);
            if (in != null) {
                return in;
            }
            in = PokerGameScreen.instance.getClass().getResourceAsStream("/res.pak");
            return new PakInputStream(in, name);
        }
        catch (IOException e) {
            return null;
        }
    }
}

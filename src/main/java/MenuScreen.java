/*
 * Builds the poker game's menus from data streams, draws them, and turns menu selections into game
 * actions, acting as its own view and listener. The constructor reads the main menu first; during
 * that read onItemShown records the root, settings and menu items and applies each toggle's
 * current value. After that it reads the settings form and lays the stored "SETTINGS" record over
 * both. handleCommand maps command ids to setting flags, table type, stake level, the stats form
 * and a confirmation dialog, and the state field links that dialog to handleKeyPressed. The draw
 * methods share one multi-frame skin, so each sets skin.frame before drawing or measuring.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends FormItem
        implements KeyHandler {

    /**
     * Set to 0 by the constructor, set to 2 by command 16, and put back to 0 by handleKeyPressed
     * after any key on the dialog.
     */
    private int state;
    private StringBuffer[] strings;
    /**
     * Its frame field is shared by every draw method here, so a frame set in one method stays in
     * force until another method changes it.
     */
    private BitmapFont skin;
    /**
     * Filled in by onItemShown when an item reports isRoot(). It is the parent of settingsForm,
     * and drawRootImage compares against it.
     */
    private FormItem rootItem;
    /**
     * The item shown with order 1. It is saved and loaded together with settingsForm, and
     * saveOnChange compares against it.
     */
    private FormItem settingsItem;
    public FormItem settingsForm;
    private FormItem listItem;
    /**
     * The item shown with order 8. It is the parent of statsForm and hosts the confirmation dialog
     * through setTarget.
     */
    public FormItem menuForm;
    /**
     * Created on the first command 15 and reused after that, so its listener and view are set only
     * once.
     */
    private FormItem statsForm;
    /**
     * Ranges 0..3 and is set by commands 19..22 or by the order-11 item. It is passed to
     * startNewGame.
     */
    private int tableType;
    /**
     * Either 0 or 1, set by commands 23/24 or by the order-12 item.
     */
    private int stakeLevel;
    private Sprite spinnerSprite;
    /**
     * A single dialog that is relabelled and reused. The constructor gives it a right label, and
     * command 16 replaces both labels.
     */
    private ScreenHandler dialog;
    private int iconHeight;
    private int iconWidth;
    private int scrollArrowWidth;
    private int scrollArrowHeight;
    private int iconSpacing;
    private int lineHeight;
    private int logoWidth;
    private int logoHeight;
    /**
     * Time, in milliseconds, of the last spinner frame advance; drawSpinner uses it to limit the
     * frame rate.
     */
    private long lastFrameTime;

    public MenuScreen(DataInputStream dis, DataInputStream settDis, DataInputStream menuDis,
            BitmapFont skinFont, Sprite spinner, StringBuffer[] locStrings) {
        super(null);
        strings = locStrings;
        skin = skinFont;
        spinnerSprite = spinner;
        state = 0;

        // Passing this object as its own view and listener sends the menu's drawing and events
        // back to the methods below.
        setView(this);
        setListener(this);

        // The skin is a multi-frame bitmap, so frame must be set before each getWidth/getHeight;
        // frame 7 gives the arrow icon size, frame 6 the scroll arrow size.
        skin.frame = 7;
        iconHeight = skin.getHeight();
        iconWidth = skin.getWidth();
        // iconSpacing is the width of one space in the small font. drawOptionButton uses it as the
        // gap between an arrow and the value.
        iconSpacing = PokerGameScreen.smallFont.charWidth(' ', true);
        lineHeight = PokerGameScreen.smallFont.getLineHeight();
        skin.frame = 6;
        scrollArrowWidth = skin.getWidth();
        scrollArrowHeight = skin.getHeight();
        // The size of frame 0 (the logo) is cached here because drawRootImage switches introGfx to
        // frame 1, while drawBackground still needs the frame-0 size.
        PokerGameScreen.introGfx.frame = 0;
        logoWidth = PokerGameScreen.introGfx.getWidth();
        logoHeight = PokerGameScreen.introGfx.getHeight();

        try {
            read(dis);

            // Created after read(dis) because rootItem is filled in through onItemShown while
            // the main menu loads.
            settingsForm = new FormItem(rootItem);
            settingsForm.read(settDis);
            // The same buffer is wrapped to 132 px and then used as the settings form's bottom
            // message.
            PokerGameScreen.smallFont.wrapText(strings[87], 132);
            settingsForm.bottomMessage = strings[87];
            settingsForm.setListener(this);
            settingsForm.setView(this);
            // loadSettings runs last so that stored values replace those just read from settDis.
            // It needs settingsItem, which onItemShown set while dis was read.
            loadSettings();
        } catch (Exception e) {
        }

        // The dialog is built outside the try, so it exists even when loading threw. Command 16
        // and handleKeyPressed both depend on it.
        dialog = new ScreenHandler(1,
                86, 130, 90, 5, 0, 16777215, PokerGameScreen.largeFont, g);
        dialog.rightLabel = strings[44];
        dialog.listener = this;
    }

    /**
     * Writes settingsItem and then settingsForm into one byte array stored as "SETTINGS".
     * loadSettings reads them back in the same order, so the two must change together. If any step
     * throws, the trace is printed and nothing is stored.
     */
    public void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            settingsItem.write(dos);
            settingsForm.write(dos);

            PokerGameScreen.saveRecord("SETTINGS", baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no record exists, loadRecord returns null and the values already read from the
     * constructor streams stay in place. If reading throws partway, the items read before the
     * failure keep their loaded values.
     */
    public void loadSettings() {
        try {
            byte[] data = PokerGameScreen.loadRecord("SETTINGS");
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                settingsItem.read(dis);
                settingsForm.read(dis);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only changes whose parent is the settings item or the settings form trigger a save; changes
     * under any other parent are not persisted here.
     */
    public void saveOnChange(FormItem parentItem) {
        if (parentItem == settingsItem) {
            saveSettings();
        } else if (parentItem == settingsForm) {
            saveSettings();
        }
    }

    public void handleCommand(int cmd, FormItem source) {
        switch (cmd) {
            case 0:
                // Order 10002 is the order statsForm is created with in case 15, so closing the
                // stats screen returns to the menu instead of resuming the game.
                if (source.order == 10002) {
                    return;
                } else {
                    PokerGameScreen.getInstance().continueGame();
                }
                break;
            case 1:
                PokerGameScreen.getInstance().launchUrl("http://www.cardgames.example/api/mobile/register.php?affiliate=AFFILIATE_ID", false);
                break;
            case 2:
                // Commands 2 to 13 come in on/off pairs: 2k+2 sets settings[k] and 2k+3 clears
                // it, for k in 0..5.
                PokerGameScreen.settings[0] = true;
                break;
            case 3:
                PokerGameScreen.settings[0] = false;
                break;
            case 4:
                PokerGameScreen.settings[1] = true;
                break;
            case 5:
                PokerGameScreen.settings[1] = false;
                break;
            case 6:
                PokerGameScreen.settings[2] = true;
                break;
            case 7:
                PokerGameScreen.settings[2] = false;
                break;
            case 8:
                PokerGameScreen.settings[3] = true;
                break;
            case 9:
                PokerGameScreen.settings[3] = false;
                break;
            case 10:
                PokerGameScreen.settings[4] = true;
                break;
            case 11:
                PokerGameScreen.settings[4] = false;
                break;
            case 12:
                PokerGameScreen.settings[5] = true;
                break;
            case 13:
                PokerGameScreen.settings[5] = false;
                break;
            case 14:
                PokerGameScreen.getInstance().startIntro();
                break;
            // Builds the tournament stats text on each call. If no stats record exists yet,
            // recordTournamentStat(0, 0) is called and the record is loaded again.
            case 15:
                StringBuffer dialogText = null;
                if (statsForm == null) {
                    statsForm = new FormItem(menuForm, 3, 10002);
                    statsForm.infoTitle = strings[114];
                    statsForm.infoRightLabel = strings[39];
                    statsForm.setListener(this);
                    statsForm.setView(this);
                }
                byte[] record = null;
                record = PokerGameScreen.loadRecord("TOURNAMENTSTATS");
                if (record == null) {
                    PokerGameScreen.recordTournamentStat(0, 0);
                    record = PokerGameScreen.loadRecord("TOURNAMENTSTATS");
                }

                // Holds the first four bytes of the record. The highest index whose byte is 1
                // picks the closing text: index 3 gives strings[132], and so on down to
                // strings[128] when none is 1. For example, stats {1,0,1,0} select strings[131].
                byte[] tournyStats = new byte[4];
                StringBuffer[] tournyLines = new StringBuffer[4];

                if (record != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(record);
                        DataInputStream dis = new DataInputStream(bais);
                        int i = 0;
                        // readByte throws EOFException, which is an IOException, if the record is
                        // shorter than four bytes. That exception is caught, and the unread
                        // entries stay 0.
                        while (i < 4) {
                            tournyStats[i] = dis.readByte();
                            i++;
                        }
                        dis.close();
                        bais.close();
                    } catch (IOException ioe) {
                    }

                    if (tournyStats[3] == 1) {
                        dialogText = strings[132];
                    } else if (tournyStats[2] == 1) {
                        dialogText = strings[131];
                    } else if (tournyStats[1] == 1) {
                        dialogText = strings[130];
                    } else if (tournyStats[0] == 1) {
                        dialogText = strings[129];
                    } else {
                        dialogText = strings[128];
                    }

                    // Each line is a label, a colon and the byte value. StringBuffer.append(byte)
                    // goes through append(int), so a stored 2 gives "…:2".
                    tournyLines[0] = new StringBuffer(strings[71].toString());
                    tournyLines[0].append(':');
                    tournyLines[0].append(tournyStats[0]);

                    tournyLines[1] = new StringBuffer(strings[72].toString());
                    tournyLines[1].append(':');
                    tournyLines[1].append(tournyStats[1]);

                    tournyLines[2] = new StringBuffer(strings[73].toString());
                    tournyLines[2].append(':');
                    tournyLines[2].append(tournyStats[2]);

                    tournyLines[3] = new StringBuffer(strings[74].toString());
                    tournyLines[3].append(':');
                    tournyLines[3].append(tournyStats[3]);
                }

                // The caption is laid out as the heading, a blank line, the four stat lines, a
                // blank line and then the closing text.
                StringBuffer caption = new StringBuffer();
                caption.append(strings[127]);
                caption.append('\n');
                caption.append('\n');
                caption.append(tournyLines[0]);
                // Each line is set to null once it is copied, so by the time collectGarbage runs
                // only the caption holds the text.
                tournyLines[0] = null;
                caption.append('\n');
                caption.append(tournyLines[1]);
                tournyLines[1] = null;
                caption.append('\n');
                caption.append(tournyLines[2]);
                tournyLines[2] = null;
                caption.append('\n');
                caption.append(tournyLines[3]);
                tournyLines[3] = null;
                caption.append('\n');
                caption.append('\n');
                caption.append(dialogText);

                statsForm.setMessage(caption);

                PokerGameScreen.collectGarbage();
                Display2.getInstance().showItem(statsForm);
                break;
            // Reuses the shared dialog with new labels and attaches it to menuForm.
            // handleKeyPressed detaches it again.
            case 16:
                dialog.setMessage(strings[98]);
                dialog.rightLabel = strings[45];
                dialog.leftLabel = strings[44];
                dialog.listener = this;
                menuForm.setTarget(dialog);
                // State 2 tells handleKeyPressed that this dialog is the clear-high-scores
                // confirmation.
                state = 2;
                break;
            case 25:
                PokerGameScreen.getInstance().showHighScores();
                break;
            case 26:
                PokerGameScreen.getInstance().showStatistics();
                break;
            case 17:
                MobilePoker.getInstance().quit();
                break;
            // Settings are saved before the game starts, so the current choices persist. The game
            // then starts with the selected table type and stake level.
            case 18:
                saveSettings();
                PokerGameScreen.getInstance().startNewGame(tableType, stakeLevel);
                break;
            // Commands 19..24 only record a choice. The order-11 and order-12 items in onItemShown
            // map the same ids to the same values.
            case 19:
                tableType = 0;
                break;
            case 20:
                tableType = 1;
                break;
            case 21:
                tableType = 2;
                break;
            case 22:
                tableType = 3;
                break;
            case 23:
                stakeLevel = 0;
                break;
            case 24:
                stakeLevel = 1;
        }
    }

    /**
     * Runs as items are shown, including while the constructor reads the menus. It keeps
     * references to the root item, the order-1 item and the order-8 item, and it applies the
     * current value of the items with orders 2..7, 11 and 12 to game state without waiting for a
     * command.
     */
    public void onItemShown(FormItem item) {
        if (item.isRoot()) {
            rootItem = item;
        }

        switch (item.order) {
            case 1:
                settingsItem = item;
                break;
            case 2:
                // For order n in 2..7, the value 2n-1 (the "off" command, e.g. 3 for order 2, 13
                // for order 7) clears settings[n-2]; any other value sets it.
                if (item.getSelectedValue() == 3) {
                    PokerGameScreen.settings[0] = false;
                } else {
                    PokerGameScreen.settings[0] = true;
                }
                break;
            case 3:
                if (item.getSelectedValue() == (1 + 2 * 2)) {
                    PokerGameScreen.settings[1] = false;
                } else {
                    PokerGameScreen.settings[1] = true;
                }
                break;
            case 4:
                if (item.getSelectedValue() == (1 + 2 * 3)) {
                    PokerGameScreen.settings[2] = false;
                } else {
                    PokerGameScreen.settings[2] = true;
                }
                break;
            case 5:
                if (item.getSelectedValue() == (1 + 2 * 4)) {
                    PokerGameScreen.settings[3] = false;
                } else {
                    PokerGameScreen.settings[3] = true;
                }
                break;
            case 6:
                if (item.getSelectedValue() == (1 + 2 * 5)) {
                    PokerGameScreen.settings[4] = false;
                } else {
                    PokerGameScreen.settings[4] = true;
                }
                break;
            case 7:
                if (item.getSelectedValue() == (1 + 2 * 6)) {
                    PokerGameScreen.settings[5] = false;
                } else {
                    PokerGameScreen.settings[5] = true;
                }
                break;
            case 8:
                menuForm = item;
                break;
            case 11:
                // The value is the command id from handleCommand, so 19..22 set tableType 0..3 and
                // other values leave tableType unchanged.
                switch (item.getSelectedValue()) {
                    case 19:
                        tableType = 0;
                        break;
                    case 20:
                        tableType = 1;
                        break;
                    case 21:
                        tableType = 2;
                        break;
                    case 22:
                        tableType = 3;
                }
                break;
            // Values 23 and 24 map to stake levels 0 and 1, as in handleCommand. Any other value
            // leaves stakeLevel unchanged.
            case 12:
                int buyin = item.getSelectedValue();
                switch (buyin) {
                    case 23:
                        stakeLevel = 0;
                        break;
                    case 24:
                        stakeLevel = 1;
                }
        }
    }

    /**
     * Only keys coming from the shared dialog are handled; keys from any other canvas are ignored.
     */
    public void handleKeyPressed(BaseCanvas canvas, int key) {
        if (canvas == dialog) {
            switch (state) {
                case 2:
                    // A key of -1 means confirmed; any other key only closes the dialog.
                    if (key == -1) {
                        PokerGameScreen.getInstance().clearHighScores();
                    }
                    // The dialog is detached on both confirm and cancel. state is then reset to 0
                    // below, whatever the state was.
                    menuForm.setTarget(null);
                    break;
                default:
                    break;
            }
            state = 0;
        }
    }

    public void handleKeyReleased(BaseCanvas canvas, int key) {
    }

    /**
     * Display tied to the MobilePoker instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(MobilePoker.getInstance());
    }

    /**
     * The title is drawn at x 66, the horizontal centre of the 132 px wide area filled by
     * clearScreen, and 5 px from the top.
     */
    public void drawTitle(StringBuffer text, Graphics g) {
        PokerGameScreen.smallFont.drawText(text,
                true, 66, 5, 3, g);
    }

    /**
     * Advances the spinner by at most one frame per call, and only when more than 100 ms have
     * passed since the last advance. This keeps the animation at 10 frames per second or slower
     * however often it is repainted.
     */
    public void drawSpinner(int x, int y, Graphics g) {
        long now;
        if ((now = System.currentTimeMillis()) - lastFrameTime > 100) {
            spinnerSprite.nextFrame();
            lastFrameTime = now;
        }

        // The reference pixel goes to (x - 9, y - 3); for example, x 50 and y 20 give (41, 17).
        spinnerSprite.setRefPixelPosition(x - 9, y + (6 - 9));
        spinnerSprite.paint(g);
    }

    /**
     * Only the root item gets this image: introGfx frame 1, centred horizontally, with its bottom
     * edge 5 px above y 176. This leaves introGfx on frame 1, and drawBackground sets it back to
     * 0.
     */
    public void drawRootImage(Graphics g, FormItem item) {
        if (item == rootItem) {
            PokerGameScreen.introGfx.frame = 1;
            PokerGameScreen.introGfx.draw((132 - PokerGameScreen.introGfx.getWidth()) / 2,
                    176 - PokerGameScreen.introGfx.getHeight() - 5, g);
        }
    }

    /**
     * Both labels sit one line height plus 2 px above y 176; for example, a lineHeight of 10 gives
     * y 164. The anchor values 20 and 24 match MIDP's TOP|LEFT and TOP|RIGHT, which fits the left
     * label at x 2 and the right label at x 130.
     */
    public void drawTwoLabels(StringBuffer leftLabel, StringBuffer rightLabel, Graphics g) {
        int y = 176 - lineHeight - 2;
        if (leftLabel != null) {
            PokerGameScreen.smallFont.drawText(leftLabel, true,
                    2, y, 20, g);
        }
        if (rightLabel != null) {
            PokerGameScreen.smallFont.drawText(rightLabel, true, 130, y, 24, g);
        }
    }

    /**
     * The logo is centred horizontally and placed at one third of the free vertical space. For
     * example, a logoHeight of 50 gives y = (176 - 50) / 3 = 42.
     */
    public void drawBackground(Graphics g) {
        g.setColor(23073);
        g.fillRect(0, 0, 132, 176);
        PokerGameScreen.introGfx.frame = 0;
        PokerGameScreen.introGfx.draw((132 - logoWidth) / 2,
                (176 - logoHeight) / 3, g);
    }

    /**
     * The current clip is saved, narrowed to the 120 x 13 button while drawing, and restored at
     * the end, so the caller's clip is not changed. The label is centred on x 66 whatever x is
     * passed.
     */
    public void drawButton(StringBuffer label, boolean focused, int x, int y, Graphics g) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        g.clipRect(x, y, 120, 13);
        skin.frame = 9;
        Display2.drawFrame(skin, x, y, 120, 13, g);
        if (focused) {
            g.setColor(65293);
        } else {
            g.setColor(0);
        }
        // Graphics.drawRect covers height + 1 rows, so a height of 12 outlines exactly the 13 px
        // tall frame.
        g.drawRect(x, y, 120, 12);
        PokerGameScreen.smallFont.drawText(label,
                true, 66, y + 6, 3, g);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Lays the value out leftwards from 3 px inside the right edge. When focused, the order from
     * right to left is arrow frame 8, a space, the right-aligned value, a space, then arrow frame
     * 7. For example, with x 6, iconWidth 5, iconSpacing 3 and valueWidth 20: the right arrow is
     * at 118, the value ends at 115, and the left arrow is at 87.
     */
    public void drawOptionButton(StringBuffer label, StringBuffer value, boolean focused, int x, int y, Graphics g) {
        skin.frame = 9;
        Display2.drawFrame(skin, x, y, 120, 13, g);
        if (focused) {
            g.setColor(65293);
        } else {
            g.setColor(0);
        }
        g.drawRect(x, y, 120, 12);
        int baseY = y + 6;
        PokerGameScreen.smallFont.drawText(label,
                true, x + 9 + 2, baseY, 6, g);
        x = (x + 120) - 3;
        // Moves y down so that an icon of iconHeight is centred vertically in the 13 px tall
        // button.
        y += (13 - iconHeight) / 2;
        int valueWidth = PokerGameScreen.smallFont.getTextWidth(value, true);
        if (focused) {
            x -= iconWidth;
            skin.frame = 8;
            skin.draw(x, y, g);
            x -= iconSpacing;
            PokerGameScreen.smallFont.drawText(value,
                    true, x, baseY, 10, g);
            x -= valueWidth + iconSpacing + iconWidth;
            skin.frame = 7;
            skin.draw(x, y, g);
        } else {
            PokerGameScreen.smallFont.drawText(value,
                    true, x, baseY, 10, g);
        }
    }

    /**
     * Draws the label on one line and the 108 px wide box under it. The text is inset 3 px and
     * clipped to 102 px, which is the same width wrapFieldText wraps to. The caller's clip is
     * restored afterwards.
     */
    public void drawEditField(boolean highlight, StringBuffer label, StringBuffer value, int inputMode, boolean multiLine, int x, int y, Graphics g) {
        PokerGameScreen.smallFont.drawText(label, false, x, y, 20, g);
        y += lineHeight;
        int fieldHeight = 13;
        // The multiLine flag picks the 90 px tall box; when false the box is 13 px and the clip
        // shrinks to one line.
        if (multiLine) {
            fieldHeight = 90;
        }
        skin.frame = 9;
        Display2.drawFrame(skin, x, y, 108, fieldHeight, g);
        if (highlight) {
            g.setColor(65293);
        } else {
            g.setColor(0);
        }
        g.drawRect(x, y, 108, fieldHeight);
        // Centres the first text line inside a 13 px band at the top of the box.
        y += (13 - lineHeight) / 2;
        x += 3;
        int clipArea = fieldHeight;
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        if (!multiLine) {
            clipArea = lineHeight;
        }
        g.clipRect(x, y, 102, clipArea);
        // inputMode 1 masks the value with asterisks.
        if (inputMode != 1) {
            PokerGameScreen.smallFont.drawText(value, false, x, y, 20, g);
        } else {
            // masked input: one asterisk per character
            int charIndex = 0;
            while (charIndex < value.length()) {
                PokerGameScreen.smallFont.drawChar('*', x, y, g);
                x += PokerGameScreen.smallFont.charWidth('*', false);
                charIndex++;
            }
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * The list item shows 4 rows; every other item shows 6.
     */
    public int getRowCount(FormItem item) {
        if (item == listItem) {
            return 4;
        }
        return 6;
    }

    public int getListLeft() {
        return 12;
    }

    /**
     * The list starts 14 px plus the scroll arrow height from the top, which leaves room for the
     * up arrow drawn at y 12.
     */
    public int getListTop() {
        return 14 + scrollArrowHeight;
    }

    public int getButtonHeight() {
        return 13;
    }

    /**
     * One row is a label line plus its box, matching drawEditField: 13 + lineHeight for a single
     * line, or 90 + lineHeight when multiLine is set.
     */
    public int getRowHeight(boolean multiLine) {
        if (multiLine) {
            return 90 + lineHeight;
        }
        return 13 + lineHeight;
    }

    /**
     * Wraps to 102 px, the width of the text clip in drawEditField.
     */
    public void wrapFieldText(StringBuffer text) {
        PokerGameScreen.smallFont.wrapText(text, 102);
    }

    public int getRowGap() {
        return 2;
    }

    public void drawScrollUpArrow(Graphics g) {
        int x = (132 - scrollArrowWidth) / 2;
        int y = 0 + 12;
        skin.frame = 3;
        skin.draw(x, y, g);
    }

    /**
     * Places the down arrow just below the last visible row: listTop plus the row count times the
     * row pitch. The pitch is 15 (button height 13 plus gap 2), or a single-line row height plus 2
     * for the list item. For example, a scrollArrowHeight of 6 and 6 rows give 20 + 90 = 110.
     */
    public void drawScrollDownArrow(Graphics g, FormItem item) {
        int x = (132 - scrollArrowWidth) / 2;
        int y = getRowCount(item);
        int itemHeight = 15;
        if (item == listItem) {
            itemHeight = getRowHeight(false) + 2;
        }
        y = getListTop() + (y * itemHeight);
        skin.frame = 6;
        skin.draw(x, y, g);
    }

    /**
     * Centres the message in the space between y and 176; for example, y 100 gives 100 + 38 = 138.
     */
    public void drawMessageAt(StringBuffer message, int y, Graphics g) {
        int offset = (176 - y) / 2;
        PokerGameScreen.smallFont.drawText(message,
                false, 66, offset + y, 3, g);
    }

    public void clearScreen(Graphics g) {
        g.setColor(23073);
        g.fillRect(0, 0, 132, 176);
    }

    /**
     * The header band is frame 0, using its own height, across the full 132 px width, and the
     * caption is centred in it.
     */
    public void drawHeader(StringBuffer caption, Graphics g) {
        skin.frame = 0;
        Display2.drawFrame(skin, 0, 0,
                132, skin.getHeight(), g);
        PokerGameScreen.smallFont.drawText(caption,
                true, 66, skin.getHeight() / 2, 3, g);
    }

    /**
     * Clips to the area between the header and footer bands, which have the same frame-0 height,
     * and shifts the text up by scrollY whole lines. For example, a startY of 18, a lineHeight of
     * 10 and a scrollY of 3 put the first line at 20 - 30 = -10.
     */
    public void drawScrollingText(StringBuffer text, int scrollY, Graphics g) {
        skin.frame = 0;
        int startY = skin.getHeight();
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        g.clipRect(0, startY, 132, 176 - (2 * startY));
        PokerGameScreen.smallFont.drawText(text, false,
                2, (startY + 2) - (scrollY * PokerGameScreen.smallFont.getLineHeight()), 20, g);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public void drawScrollBar(int position, int size, Graphics g) {
        skin.frame = 0;
        int y = skin.getHeight();
        // The track runs between the header and footer bands with 1 px kept clear at each end. The
        // thumb is 2 px wide at x 129.
        int barHeight = 176 - (y * 2) - 2;
        // size and position are percentages: e.g. barHeight 140, size 25 gives a 35 px thumb,
        // and position 100 puts it at the bottom.
        int barSize = (barHeight * size) / 100;
        y += 1 + ((barHeight - barSize) * position) / 100;
        g.setColor(0);
        g.fillRect(132 - 3, y, 2, barSize);
    }

    public void drawFooter(Graphics g) {
        skin.frame = 0;
        Display2.drawFrame(skin, 0, 176 - skin.getHeight(),
                132, skin.getHeight(), g);
    }

    /**
     * The labels are centred vertically in the footer band: y = 176 - (band height / 2).
     */
    public void drawFooterLabels(StringBuffer leftLabel, StringBuffer rightLabel, Graphics g) {
        TextFormatter formatter = PokerGameScreen.smallFont;
        skin.frame = 0;
        int y = 176 - (skin.getHeight() / 2);
        if (leftLabel != null) {
            formatter.drawText(leftLabel, true, 2, y, 6, g);
        }
        if (rightLabel != null) {
            formatter.drawText(rightLabel, true, 130, y, 10, g);
        }
    }

    /**
     * Counts lines at 118 px width in the large font.
     */
    public int countLines(StringBuffer caption) {
        return PokerGameScreen.largeFont.countLines(caption, 118);
    }

    /**
     * Counts the whole large-font lines that fit between the header and footer bands. For example,
     * bands of 18 px and a line height of 12 give 140 / 12 = 11 lines.
     */
    public int getVisibleRows() {
        skin.frame = 0;
        return (176 - (skin.getHeight() * 2)) / PokerGameScreen.largeFont.getLineHeight();
    }
}

/*
 * Holds one node of a menu tree that is read from and written back to a data stream, where a type
 * code decides which group of fields is live: a button, a choice list, a text field, a scrolling
 * info page or a submenu of child nodes. read and write must mirror each other field for field.
 * read builds submenu children recursively, handing each the same view and listener before it
 * reads. Info and submenu nodes draw themselves through the MenuScreen view and react to key
 * codes, while button, choice and text nodes are drawn and driven by their parent submenu. Text
 * nodes are edited in a system TextBox, which hands control back to the Display2 singleton when a
 * command is chosen.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A menu node read from and written to a data stream; its type field picks which of the per-type
 * fields are in use, and SUB_TYPE nodes hold child nodes, forming a tree whose root has no parent
 * (parent is null).
 */
public class FormItem
    extends DelegatingScreen
    implements CommandListener
{
    /**
     * Type codes are stored as the first byte of each serialized node; read throws on any other
     * value, and a node built with only a parent keeps type -1 until read fills it.
     */
    private static final int BUTTON_TYPE = 0;
    private static final int CHOICE_TYPE = 1;
    private static final int TEXT_TYPE = 2;
    private static final int INFO_TYPE = 3;
    private static final int SUB_TYPE = 4;

    private int type;
    public int order;

    /**
     * Null only for the root; info and submenu nodes move back to it on key -4, and the root
     * ignores that key apart from the save call.
     */
    private FormItem parent;
    private MenuScreen screen;
    private MenuScreen actionListener;

    private StringBuffer buttonLabel;
    private int buttonAction;

    private StringBuffer label;
    /**
     * entries and entryValues are parallel arrays of the same length, and selectedEntry indexes
     * both, wrapping at either end in nextEntry and previousEntry.
     */
    private StringBuffer[] entries;
    private int[] entryValues;
    private int selectedEntry;

    /**
     * An inputMode of 1 maps to a PASSWORD constraint, 2 to PHONENUMBER, and any other value to no
     * constraint.
     */
    private int inputMode;
    private StringBuffer fieldLabel;
    /**
     * The committed text shown in the list row; it changes only on OK in the TextBox or on
     * deleteLastChar.
     */
    private StringBuffer enteredText;
    private boolean multiLine;
    private TextBox textBox;
    private Command cancelCommand;
    private Command okCommand;

    public StringBuffer infoTitle;
    private StringBuffer msg;
    // current scroll position, its upper bound and the full height of msg
    private int offset;
    /**
     * Lets the first frame after a press move the text by one line, however little time has
     * passed.
     */
    private boolean justPressed;
    private int scrollMax;
    private int lineCount;
    // scroll direction while a key is held: 1, -1 or 0
    private int scrollDirection;
    /**
     * Time of the last scroll step; drawInfo takes a new step only when more than 10 ms have
     * passed since then.
     */
    private long lastFrameTime;
    public StringBuffer infoRightLabel;
    private StringBuffer infoLeftLabel;
    /**
     * Command sent for info nodes on key -1; a value of -1 means no action.
     */
    private int action;
    private StringBuffer subTitle;
    private FormItem[] children;
    /**
     * When non-null, drawn below the last list row in place of the root image.
     */
    public StringBuffer bottomMessage;
    // focused child and the first child shown on screen
    private int selected;
    private int firstVisible;
    private StringBuffer subRightLabel;
    private int subAction;
    private StringBuffer subLeftLabel;

    /**
     * Passes the Graphics of the Display2 singleton to the superclass; this is the g that the draw
     * methods paint with. Type and order start at -1, so the node has no usable fields until read
     * fills them.
     */
    public FormItem(FormItem parent) {
        super(Display2.getInstance().getGraphics());
        this.parent = parent;
        type = -1;
        order = -1;
    }

    /**
     * Sets type and order only; the per-type fields stay unset until read runs.
     */
    public FormItem(
        FormItem parent,
        int type, 
        int order)
    {
        this(parent);
        this.type = type;
        this.order = order;
    }

    public final boolean isRoot() {
        return parent == null;
    }

    /**
     * Reads the type byte and order int, then the fields for that type; write must emit the same
     * fields in the same order or later reads go out of step. The view and listener must be set
     * before reading, because INFO_TYPE measures its message through screen and SUB_TYPE passes
     * both down to the children it creates.
     */
    public final void read(DataInputStream in) 
        throws IOException 
    {
        // readByte sign-extends, so any byte outside 0 to 4 reaches the default branch and fails
        // with a Parse Error.
        type = in.readByte();
        order = in.readInt();
        switch (type)
        {
            case BUTTON_TYPE: 
                this.buttonLabel = new StringBuffer(in.readUTF());
                this.buttonAction = in.readInt();
                break;

            case CHOICE_TYPE:
                this.label = new StringBuffer(in.readUTF());
                // The count and the selected index are one byte each, matching writeByte in write.
                // The stream must give an index below n, because getSelectedValue and drawSubMenu
                // use it unchecked.
                byte n = in.readByte();
                this.selectedEntry = in.readByte();
                this.entries = new StringBuffer[n];
                this.entryValues = new int[n];
                for (int i = 0; i < n; ++i)
                {
                    this.entries[i] = new StringBuffer(in.readUTF());
                    this.entryValues[i] = in.readInt();
                }
                break;

            case TEXT_TYPE:
                this.fieldLabel = new StringBuffer(in.readUTF());
                this.inputMode = in.readByte();
                // Entered text always starts empty after read, because write stores only the
                // label, the mode and the multiLine flag for text nodes.
                this.enteredText = new StringBuffer();
                int constraint = 0;
                if (inputMode == 1) constraint = TextField.PASSWORD;
                else if (inputMode == 2) constraint = TextField.PHONENUMBER;
                this.multiLine = in.readBoolean();
                // The box allows at most 120 characters and has the field label as its title. This
                // node listens for its OK and Cancel commands in commandAction.
                this.textBox = new TextBox(
                    fieldLabel.toString(),
                    enteredText.toString(), 
                    120,
                    constraint);
                this.cancelCommand = new Command("Cancel", Command.BACK, 1);
                this.okCommand = new Command("OK", Command.OK, 1);
                textBox.addCommand(cancelCommand);
                textBox.addCommand(okCommand);
                textBox.setCommandListener(this);
                break;

            case INFO_TYPE:
                this.infoTitle = new StringBuffer(in.readUTF());
                this.infoRightLabel = new StringBuffer(in.readUTF());
                String s;
                if ((s = in.readUTF()) != null && s.length() > 0)
                    this.infoLeftLabel = new StringBuffer(s);
                else 
                    this.infoLeftLabel = new StringBuffer();
                this.action = in.readInt();
                this.msg = new StringBuffer(in.readUTF());
                // Needs screen to be set before read. For example, 25 lines with 10 visible rows
                // give scrollMax 15, while 6 lines give 0, so there is no scrolling and no scroll
                // bar.
                this.lineCount = screen.countLines(msg);
                this.scrollMax = Math.max(0, lineCount - screen.getVisibleRows());
                break;

            case SUB_TYPE:
                this.subTitle = new StringBuffer(in.readUTF());
                this.subRightLabel = new StringBuffer(in.readUTF());
                if ((s = in.readUTF()) != null && s.length() > 0)
                    this.subLeftLabel = new StringBuffer(s);
                else 
                    this.subLeftLabel = new StringBuffer();
                this.subAction = in.readInt();
                byte items = in.readByte();
                // Each child gets this node as its parent and the same view and listener before
                // its own read, so nested info children can measure their text and notify the
                // listener while reading.
                this.children = new FormItem[items];
                for (int i=0; i<items; i++) {
                    children[i] = new FormItem(
                        this);
                    children[i].setView(this.screen);
                    children[i].setListener(this.actionListener);
                    children[i].read(in);
                }
                break;

            default:
                throw new IOException("Parse Error");
        }
        // Runs after all fields are read, and for submenus after every child, so children are
        // reported before their parent.
        if (actionListener != null)
            actionListener.onItemShown(this);
    }

    public final void write(
        DataOutputStream out) 
        throws IOException
    {
        // Fields go out in the same order read takes them in; a text node's entered text is not
        // written.
        out.writeByte(type);
        out.writeInt(order);       
        switch (type)
        {
            case BUTTON_TYPE:
                out.writeUTF(this.buttonLabel.toString());
                out.writeInt(this.buttonAction);
                break;

            case CHOICE_TYPE:
                out.writeUTF(this.label.toString());
                out.writeByte(entries.length);
                out.writeByte(this.selectedEntry);
                for (int i = 0; i < entries.length; ++i)
                {
                    out.writeUTF(this.entries[i].toString());
                    out.writeInt(this.entryValues[i]);
                }
                break;

            case TEXT_TYPE:
                out.writeUTF(this.fieldLabel.toString());
                out.writeByte(this.inputMode);
                out.writeBoolean(this.multiLine);
                break;

            case INFO_TYPE:
                out.writeUTF(this.infoTitle.toString());
                out.writeUTF(this.infoRightLabel.toString());
                out.writeUTF(this.infoLeftLabel.toString());
                out.writeInt(this.action);
                out.writeUTF(this.msg.toString());
                break;

            case SUB_TYPE:
                out.writeUTF(this.subTitle.toString());
                out.writeUTF(this.subRightLabel.toString());
                out.writeUTF(this.subLeftLabel.toString());
                out.writeInt(this.subAction);
                out.writeByte(children.length);
                for (int i=0;i<children.length;i++) {
                    children[i].write(out);
                }
                break;

        }
    }

    /**
     * Only info nodes scroll, so other types ignore this call.
     */
    public final void resetScroll() {
        if (this.type == INFO_TYPE)
            this.offset = 0;
    }

    /**
     * Only info and submenu nodes draw themselves; the other types appear only as rows in their
     * parent's drawSubMenu.
     */
    public final void draw() {
        switch (type) {
            case INFO_TYPE:
                drawInfo();
                break;
            case SUB_TYPE:
                drawSubMenu();
                break;
        }
    }

    /**
     * Recurses through submenu children, so the whole subtree shares one listener; on an unread
     * node the type is -1 and only this node changes.
     */
    public final void setListener(MenuScreen l) {
        this.actionListener = l;
        if (type == SUB_TYPE)
            for (int i=0; i<children.length; i++)
                children[i].setListener(l);
    }

    /**
     * Sets the view for this node and, like setListener, for every child of a submenu.
     */
    public final void setView(MenuScreen s) {
        this.screen = s;
        if (type == SUB_TYPE)
            for (int i=0; i<children.length; i++)
                children[i].setView(s);
    }

    /**
     * When the inherited target is set, every key goes to it and this node's own handling is
     * skipped.
     */
    public final void keyPressed(int k) {
        if (target != null) {
            target.keyPressed(k);
            return;
        }
        switch (type)
        {
            case INFO_TYPE: 
                infoKeyPressed(k); 
                break;
            case SUB_TYPE: 
                subMenuKeyPressed(k); 
                break;
        }
    }

    public final void keyReleased(int k) {
        if (target != null) {
            target.keyReleased(k);
            return;
        }
        if (type == INFO_TYPE)
            infoKeyReleased(k);
    }

    /**
     * Wraps forward, so with 3 entries index 2 becomes 3 % 3 = 0. The listener then gets the new
     * entry's value along with this node.
     */
    private void nextEntry() {
        selectedEntry = ++selectedEntry % entries.length;
        if (actionListener != null)
            actionListener.handleCommand(entryValues[selectedEntry], this);
    }

    /**
     * Stepping back from index 0 wraps to the last entry, and the listener is told the new value
     * just as in nextEntry.
     */
    private void previousEntry() {
        selectedEntry = --selectedEntry;
        if (selectedEntry < 0)
            selectedEntry = entries.length - 1;
        if (actionListener != null)
            actionListener.handleCommand(entryValues[selectedEntry], this);
    }

    public final int getSelectedValue() {
        return entryValues[selectedEntry];
    }

    private void drawTextField(
        boolean focused,
        int x, 
        int y, 
        Graphics gc)
    {
        screen.drawEditField(focused, fieldLabel, enteredText, inputMode, multiLine, x, y, gc);
    }

    /**
     * Handles only this node's own TextBox. OK replaces enteredText with the box contents after
     * screen.wrapFieldText, while Cancel keeps the old text. Both commands return the display to
     * the Display2 singleton.
     */
    public final void commandAction(
        Command c,
        Displayable s)
    {
        if (s == this.textBox)
        {

            if (c == this.okCommand)
            {
                this.enteredText.setLength(0);
                StringBuffer t = new StringBuffer(textBox.getString());
                screen.wrapFieldText(t);
                this.enteredText.append(t);
            }
            screen.getDisplay().setCurrent(Display2.getInstance());
        }
    }

    /**
     * Opens the box only for key -26, seeding it with the current text so the user edits what is
     * already there.
     */
    private void editText(int k) {
        if (k == -26)
        {
            this.textBox.setString(this.enteredText.toString());
            screen.getDisplay().setCurrent(this.textBox);
        }
    }

    /**
     * Does nothing when the text is already empty.
     */
    private void deleteLastChar() {
        int n;
        if ((n = this.enteredText.length()) > 0)
            this.enteredText.deleteCharAt(n - 1);
    }

    /**
     * Draws the page, then moves offset by scrollDirection while a key is held, keeping it within
     * 0 to scrollMax.
     */
    private void drawInfo() {
        screen.clearScreen(g);

        screen.drawHeader(this.infoTitle, g);

        screen.drawScrollingText(this.msg, this.offset, g);

        screen.drawFooter(g);

        screen.drawFooterLabels(this.infoLeftLabel, this.infoRightLabel, g);

        // Both values are percentages. With 25 lines, 10 visible rows and offset 6 (scrollMax 15),
        // the thumb size b is 1000 / 25 = 40 and the position s is 600 / 15 = 40. scrollMax > 0
        // implies lineCount > 0, so the division is defined.
        if (this.scrollMax > 0)
        {
            int h = screen.getVisibleRows();
            int b = (100 * h) / this.lineCount;
            int s = (100 * this.offset) / this.scrollMax;
            screen.drawScrollBar(s, b, g);
        }

        if (scrollDirection == 0)
            return;

        // At most one line per frame, so how fast the text scrolls depends on how often draw is
        // called.
        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTime;
        if (elapsed > 10 || justPressed)
        {
            justPressed = false;
            lastFrameTime = now;
            this.offset += scrollDirection;
        }
        this.offset = Math.max(this.offset, 0);
        this.offset = Math.min(this.offset, this.scrollMax);
    }

    private void infoKeyPressed(int k) {
        switch (k)
        {
            // Key -60 scrolls forward (offset grows) and -59 scrolls back. Both restart the frame
            // timer and mark the press so the next frame moves at once.
            case -60:
                scrollDirection = 1; 
                justPressed = true;
                lastFrameTime = System.currentTimeMillis();
                break;
            case -59:
                scrollDirection = -1; 
                justPressed = true;
                lastFrameTime = System.currentTimeMillis();
                break;
            case -4:
                if (this.parent != null)
                {
                    Display2.getInstance().showItem(this.parent);
                    return;
                }
                break;
            // Sends the page's action only if one is set and a listener exists.
            case -1:
                if (this.action != -1 && this.actionListener != null)
                {
                    this.actionListener.handleCommand(this.action, this);
                    return;
                }
                break;
        }
    }

    /**
     * Releasing any key stops scrolling.
     */
    private void infoKeyReleased(int k) {
        scrollDirection = 0;
    }

    /**
     * Recomputes the scroll bound for the new text; the offset is not reset here, only clamped to
     * the new bound.
     */
    public final void setMessage(StringBuffer s) {
        // Needs screen to be set, since the line count and visible rows come from it.
        this.msg = s;
        this.lineCount = screen.countLines(this.msg);
        this.scrollMax = Math.max(0, this.lineCount - screen.getVisibleRows());
        this.offset = Math.min(this.offset, this.scrollMax);
    }

    private void drawSubMenu() {
        screen.drawBackground(g);

        screen.drawTitle(this.subTitle, g);


        // Rows start at firstVisible and stop after getRowCount rows or at the end of the
        // children. y grows by each row's own height plus the gap, so multi-line text fields push
        // later rows down.
        int x = screen.getListLeft();
        int y = screen.getListTop();

        int last = Math.min(
            children.length, 
            this.firstVisible + screen.getRowCount(this));

        int focusX = 0;
        int focusY = 0;
        int focusType = -1;

        for (int i = this.firstVisible; i < last; i++) 
        {
            FormItem e = children[i];
            boolean hi;
            // Records where the focused row was drawn, so the spinner can be placed there after
            // the loop.
            if (hi = i == selected) {
                focusX = x;
                focusY = y;
                focusType = e.type;
            }
            switch (e.type)
            {
                case BUTTON_TYPE:
                    screen.drawButton(e.buttonLabel, hi, x, y, g);
                    y += screen.getButtonHeight();
                    break;

                case CHOICE_TYPE:
                    screen.drawOptionButton(e.label, e.entries[e.selectedEntry], hi, x, y, g);                    
                    y += screen.getButtonHeight();
                    break;

                case TEXT_TYPE:
                    e.drawTextField(hi, x, y, g);
                    y += screen.getRowHeight(e.multiLine);
                    break;

                case INFO_TYPE:
                    screen.drawButton(e.infoTitle, hi, x, y, g);
                    y += screen.getButtonHeight();
                    break;

                case SUB_TYPE:
                    screen.drawButton(e.subTitle, hi, x, y, g);
                    y += screen.getButtonHeight();
                    break;
            }
            y += screen.getRowGap();
        }

        if (this.firstVisible > 0)
            screen.drawScrollUpArrow(g);

        // The down arrow shows while children remain past the visible window.
        if (children.length - this.firstVisible > screen.getRowCount(this))
            screen.drawScrollDownArrow(g, this);

        // Text fields show focus through the focused flag passed to drawEditField, so they get no
        // spinner.
        if (focusType != TEXT_TYPE)
            screen.drawSpinner(focusX, focusY, g);

        // y now sits just below the last drawn row.
        if (this.bottomMessage != null)
            screen.drawMessageAt(this.bottomMessage, y, g);
        else
            screen.drawRootImage(g, this);

        screen.drawTwoLabels(this.subLeftLabel, this.subRightLabel, g);
    }

    /**
     * Moves the selection and keeps it inside the window of getRowCount rows. With 5 children and
     * 3 rows, moving down from selected 2 (firstVisible 0) gives selected 3, and since 3 - 0 >= 3,
     * firstVisible becomes 1. Moving up from 0 gives selected 4 and firstVisible max(0, 5 - 3) =
     * 2.
     */
    private void subMenuKeyPressed(int k) {
        FormItem e;
        switch (k) {
            case -60:
                // move down, wrapping to the top
                if (this.selected == children.length-1)
                {
                    this.selected = 0;
                    this.firstVisible = 0;
                    return;
                }

                this.selected++;

                if (this.selected - this.firstVisible >= screen.getRowCount(this))
                    this.firstVisible++;

                break;

            case -59:
                // move up, wrapping to the bottom
                if (this.selected == 0)
                {
                    this.selected = children.length - 1;
                    this.firstVisible = Math.max(0, 
                        children.length - screen.getRowCount(this));
                    return;
                }

                this.selected--;

                if (this.selected - this.firstVisible < 0)
                    this.firstVisible--;

                break;

            // Keys -62 and -61 step a choice row forward or back; -61 also deletes the last
            // character of a text row.
            case -62:
                e = this.children[selected];
                if (e.type == CHOICE_TYPE)
                    e.nextEntry();
                break;

            case -61:
                e = this.children[selected];
                if (e.type == CHOICE_TYPE)
                    e.previousEntry();
                else if (e.type == TEXT_TYPE)
                    e.deleteLastChar();
                break;

            // Key -26 activates the focused row: a button sends its action through the child's own
            // listener, a text row opens its TextBox, and info or submenu rows are shown through
            // Display2.
            case -26:
                e = this.children[selected];
                MenuScreen l = e.actionListener;
                switch (e.type) {
                    case BUTTON_TYPE:
                        if (l != null)
                            l.handleCommand(e.buttonAction, e);
                        break;
                    case CHOICE_TYPE:
                        break;
                    case TEXT_TYPE:
                        e.editText(k);
                        break;
                    case INFO_TYPE:
                    case SUB_TYPE:
                        Display2.getInstance().showItem(e);
                        break;
                 }
                 break;

            // The listener gets a chance to save before the submenu is left; this call happens on
            // the root too, even though the root does not move anywhere.
            case -4:
                if (this.actionListener != null)
                    this.actionListener.saveOnChange(this);

                if (this.parent != null)
                {
                    Display2.getInstance().showItem(this.parent);
                    return;
                }
                break;
            case -1:
                // A subAction of -1 means the submenu has no action.
                if (this.subAction != -1 && this.actionListener != null)
                {
                    this.actionListener.handleCommand(this.subAction, this);
                    return;
                }
                break;
            default:
                e = this.children[selected];
                if (e.type == TEXT_TYPE) {
                    e.editText(k);
                }
        }
    }

}

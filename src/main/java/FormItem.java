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
 * (actual is null).
 */
public class FormItem
    extends DelegatingScreen
    implements CommandListener
{
    private static final int BUTTON_TYPE = 0;
    private static final int CHOICE_TYPE = 1;
    private static final int TEXT_TYPE = 2;
    private static final int INFO_TYPE = 3;
    private static final int SUB_TYPE = 4;

    private int type;
    public int sort;

    private FormItem actual;
    private MenuScreen screen;
    private MenuScreen action_listener;

    private StringBuffer types;
    private int value;

    private StringBuffer label;
    private StringBuffer[] entries;
    private int[] entry_types;
    private int count;

    private int apply;
    private StringBuffer flags;
    private StringBuffer int_value;
    private boolean link;
    private TextBox eye;
    private Command cmd_1;
    private Command cmd_2;

    public StringBuffer label_2;
    private StringBuffer msg;
    // current scroll position, its upper bound and the full height of msg
    private int offset;
    private boolean repeating;
    private int arrows;
    private int text_height;
    // scroll direction while a key is held: 1, -1 or 0
    private int arrows_type;
    private long lastFrameTime;
    public StringBuffer val_1;
    private StringBuffer text;
    private int action;
    private StringBuffer name_1;
    private FormItem[] encodings;
    public StringBuffer caps;
    // focused child and the first child shown on screen
    private int selected;
    private int palette_entries;
    private StringBuffer label_3;
    private int offset_2;
    private StringBuffer label_4;

    public FormItem(FormItem actual) {
        super(Display2.getInstance().getGraphics());
        this.actual = actual;
        type = -1;
        sort = -1;
    }

    public FormItem(
        FormItem actual,
        int type, 
        int sort)
    {
        this(actual);
        this.type = type;
        this.sort = sort;
    }

    public final boolean isRoot() {
        return actual == null;
    }

    /**
     * Reads the type byte and sort int, then the fields for that type; write must emit the same
     * fields in the same order or later reads go out of step. The view and listener must be set
     * before reading, because INFO_TYPE measures its message through screen and SUB_TYPE passes
     * both down to the children it creates.
     */
    public final void read(DataInputStream in) 
        throws IOException 
    {
        type = in.readByte();
        sort = in.readInt();
        switch (type)
        {
            case BUTTON_TYPE: 
                this.types = new StringBuffer(in.readUTF());
                this.value = in.readInt();
                break;

            case CHOICE_TYPE:
                this.label = new StringBuffer(in.readUTF());
                // The entry count and the selected index are both signed bytes, so more than 127
                // entries cannot be stored; write truncates entries.length to a byte the same way.
                byte n = in.readByte();
                this.count = in.readByte();
                this.entries = new StringBuffer[n];
                this.entry_types = new int[n];
                for (int i = 0; i < n; ++i)
                {
                    this.entries[i] = new StringBuffer(in.readUTF());
                    this.entry_types[i] = in.readInt();
                }
                break;

            case TEXT_TYPE:
                this.flags = new StringBuffer(in.readUTF());
                this.apply = in.readByte();
                // The entered text is never part of the stream, so every read starts with an empty
                // value and write leaves it out.
                this.int_value = new StringBuffer();
                int constraint = 0;
                // The stored byte picks the input constraint: 1 is a password, 2 is a phone
                // number, anything else is unconstrained.
                if (apply == 1) constraint = TextField.PASSWORD;
                else if (apply == 2) constraint = TextField.PHONENUMBER;
                this.link = in.readBoolean();
                this.eye = new TextBox(
                    flags.toString(),
                    int_value.toString(), 
                    120,
                    constraint);
                this.cmd_1 = new Command("Cancel", Command.BACK, 1);
                this.cmd_2 = new Command("OK", Command.OK, 1);
                eye.addCommand(cmd_1);
                eye.addCommand(cmd_2);
                eye.setCommandListener(this);
                break;

            case INFO_TYPE:
                this.label_2 = new StringBuffer(in.readUTF());
                this.val_1 = new StringBuffer(in.readUTF());
                String s;
                if ((s = in.readUTF()) != null && s.length() > 0)
                    this.text = new StringBuffer(s);
                else 
                    this.text = new StringBuffer();
                this.action = in.readInt();
                this.msg = new StringBuffer(in.readUTF());
                // Measured right after reading; for example 30 lines of text with 8 visible rows
                // gives a scroll bound of 22, and text that fits gives 0.
                this.text_height = screen.getTextWidth(msg);
                this.arrows = Math.max(0, text_height - screen.getVisibleRows());
                break;

            case SUB_TYPE:
                this.name_1 = new StringBuffer(in.readUTF());
                this.label_3 = new StringBuffer(in.readUTF());
                if ((s = in.readUTF()) != null && s.length() > 0)
                    this.label_4 = new StringBuffer(s);
                else 
                    this.label_4 = new StringBuffer();
                this.offset_2 = in.readInt();
                // A signed byte, so at most 127 children can be read back.
                byte items = in.readByte();
                this.encodings = new FormItem[items];
                for (int i=0; i<items; i++) {
                    // Each child gets the view and listener before its own read, since reading an
                    // INFO_TYPE or SUB_TYPE child already needs them.
                    encodings[i] = new FormItem(
                        this);
                    encodings[i].setView(this.screen);
                    encodings[i].setListener(this.action_listener);
                    encodings[i].read(in);
                }
                break;

            default:
                // An unknown type byte stops the whole parse; callers see it as an IOException.
                throw new IOException("Parse Error");
        }
        // Runs after the children of a SUB_TYPE have been read, so the listener sees them before
        // their parent.
        if (action_listener != null)
            action_listener.onItemShown(this);
    }

    /**
     * Mirror of read: the field order per type must match it exactly.
     */
    public final void write(
        DataOutputStream out) 
        throws IOException
    {
        out.writeByte(type);
        out.writeInt(sort);       
        switch (type)
        {
            case BUTTON_TYPE:
                out.writeUTF(this.types.toString());
                out.writeInt(this.value);
                break;

            case CHOICE_TYPE:
                out.writeUTF(this.label.toString());
                // Written as a byte, so lists longer than 127 entries will not read back
                // correctly.
                out.writeByte(entries.length);
                out.writeByte(this.count);
                for (int i = 0; i < entries.length; ++i)
                {
                    out.writeUTF(this.entries[i].toString());
                    out.writeInt(this.entry_types[i]);
                }
                break;

            case TEXT_TYPE:
                out.writeUTF(this.flags.toString());
                out.writeByte(this.apply);
                out.writeBoolean(this.link);
                break;

            case INFO_TYPE:
                out.writeUTF(this.label_2.toString());
                out.writeUTF(this.val_1.toString());
                out.writeUTF(this.text.toString());
                out.writeInt(this.action);
                out.writeUTF(this.msg.toString());
                break;

            case SUB_TYPE:
                out.writeUTF(this.name_1.toString());
                out.writeUTF(this.label_3.toString());
                out.writeUTF(this.label_4.toString());
                out.writeInt(this.offset_2);
                // Child count as a byte, matching the byte read back.
                out.writeByte(encodings.length);
                for (int i=0;i<encodings.length;i++) {
                    encodings[i].write(out);
                }
                break;

        }
    }

    public final void resetScroll() {
        if (this.type == INFO_TYPE)
            this.offset = 0;
    }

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
     * Propagates down the whole subtree so every child reports to the same listener.
     */
    public final void setListener(MenuScreen l) {
        this.action_listener = l;
        if (type == SUB_TYPE)
            for (int i=0; i<encodings.length; i++)
                encodings[i].setListener(l);
    }

    /**
     * Propagates down the whole subtree so every child draws on the same screen.
     */
    public final void setView(MenuScreen s) {
        this.screen = s;
        if (type == SUB_TYPE)
            for (int i=0; i<encodings.length; i++)
                encodings[i].setView(s);
    }

    /**
     * When a delegate target is set, it takes every key and this node handles none.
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

    private void nextEntry() {
        // Steps forward and wraps: with 3 entries, index 2 becomes 0. Every change is reported
        // with the new entry's value.
        count = ++count % entries.length;
        if (action_listener != null)
            action_listener.handleCommand(entry_types[count], this);
    }

    /**
     * Steps back and wraps: index 0 becomes the last entry.
     */
    private void previousEntry() {
        count = --count;
        if (count < 0)
            count = entries.length - 1;
        if (action_listener != null)
            action_listener.handleCommand(entry_types[count], this);
    }

    public final int getSelectedValue() {
        return entry_types[count];
    }

    private void drawTextField(
        boolean focused,
        int x, 
        int y, 
        Graphics gc)
    {
        screen.drawEditField(focused, flags, int_value, apply, link, x, y, gc);
    }

    public final void commandAction(
        Command c,
        Displayable s)
    {
        // Only commands from this node's own text box are handled; OK replaces the stored value
        // with the edited text, and both commands return to the main display.
        if (s == this.eye)
        {

            if (c == this.cmd_2)
            {
                this.int_value.setLength(0);
                StringBuffer t = new StringBuffer(eye.getString());
                screen.drawCaption(t);
                this.int_value.append(t);
            }
            screen.getDisplay().setCurrent(Display2.getInstance());
        }
    }

    private void editText(int k) {
        if (k == -26)
        {
            this.eye.setString(this.int_value.toString());
            screen.getDisplay().setCurrent(this.eye);
        }
    }

    private void deleteLastChar() {
        int n;
        if ((n = this.int_value.length()) > 0)
            this.int_value.deleteCharAt(n - 1);
    }

    private void drawInfo() {
        screen.clearScreen(g);

        screen.drawHeader(this.label_2, g);

        screen.drawScrollingText(this.msg, this.offset, g);

        screen.drawFooter(g);

        screen.drawFooterLabels(this.text, this.val_1, g);

        if (this.arrows > 0)
        {
            int h = screen.getVisibleRows();
            // Bar length and position as percentages: 8 visible of 40 rows gives 20, and offset 16
            // of a bound of 32 gives 50.
            int b = (100 * h) / this.text_height;
            int s = (100 * this.offset) / this.arrows;
            screen.drawProgressBar(s, b, g);
        }

        // A held key scrolls one row per frame once more than 10 ms have passed; the first frame
        // after a press always moves, so a short tap still scrolls.
        if (arrows_type == 0)
            return;

        long real_last = System.currentTimeMillis();
        long elapsed = real_last - lastFrameTime;
        if (elapsed > 10 || repeating)
        {
            repeating = false;
            lastFrameTime = real_last;
            this.offset += arrows_type;
        }
        // Keeps offset within 0 and the scroll bound, so it never goes past the ends of the text.
        this.offset = Math.max(this.offset, 0);
        this.offset = Math.min(this.offset, this.arrows);
    }

    private void infoKeyPressed(int k) {
        switch (k)
        {
            case -60:
                arrows_type = 1; 
                repeating = true;
                lastFrameTime = System.currentTimeMillis();
                break;
            case -59:
                arrows_type = -1; 
                repeating = true;
                lastFrameTime = System.currentTimeMillis();
                break;
            case -4:
                // Back goes to the parent; at the root the key is ignored.
                if (this.actual != null)
                {
                    Display2.getInstance().showItem(this.actual);
                    return;
                }
                break;
            case -1:
                // An action of -1 means the item has no action.
                if (this.action != -1 && this.action_listener != null)
                {
                    this.action_listener.handleCommand(this.action, this);
                    return;
                }
                break;
        }
    }

    private void infoKeyReleased(int k) {
        arrows_type = 0;
    }

    /**
     * Recomputes the scroll bound for the new text; the offset is not reset here, only clamped to
     * the new bound.
     */
    public final void setMessage(StringBuffer s) {
        this.msg = s;
        this.text_height = screen.getTextWidth(this.msg);
        this.arrows = Math.max(0, this.text_height - screen.getVisibleRows());
        this.offset = Math.min(this.offset, this.arrows);
    }

    private void drawSubMenu() {
        screen.drawBackground(g);

        screen.drawText(this.name_1, g);


        int x = screen.getItemSpacing();
        int y = screen.getListTop();

        // Only the rows from the first visible child through the row count are drawn, cut short at
        // the end of the list.
        int last = Math.min(
            encodings.length, 
            this.palette_entries + screen.getRowCount(this));

        int current = 0;
        int yf = 0;
        int hotTypeF = -1;

        for (int i = this.palette_entries; i < last; i++) 
        {
            FormItem e = encodings[i];
            boolean hi;
            // Remembers where the focused child is drawn and what type it is, for the focus marker
            // drawn after the loop.
            if (hi = i == selected) {
                current = x;
                yf = y;
                hotTypeF = e.type;
            }
            switch (e.type)
            {
                case BUTTON_TYPE:
                    screen.drawButton(e.types, hi, x, y, g);
                    y += screen.getButtonHeight();
                    break;

                case CHOICE_TYPE:
                    screen.drawOptionButton(e.label, e.entries[e.count], hi, x, y, g);                    
                    y += screen.getButtonHeight();
                    break;

                case TEXT_TYPE:
                    e.drawTextField(hi, x, y, g);
                    y += screen.getRowHeight(e.link);
                    break;

                case INFO_TYPE:
                    screen.drawButton(e.label_2, hi, x, y, g);
                    y += screen.getButtonHeight();
                    break;

                case SUB_TYPE:
                    screen.drawButton(e.name_1, hi, x, y, g);
                    y += screen.getButtonHeight();
                    break;
            }
            y += screen.getPriority();
        }

        if (this.palette_entries > 0)
            screen.drawLogo(g);

        // The scroll indicator is shown only when the children do not all fit in the visible rows.
        if (encodings.length - this.palette_entries > screen.getRowCount(this))
            screen.drawItemAt(g, this);

        // Compares with TEXT_TYPE's value 2, so a focused text field gets no focus marker.
        if (hotTypeF != 2)
            screen.drawSpinner(current, yf, g);

        if (this.caps != null)
            screen.drawMessageAt(this.caps, y, g);
        else
            screen.drawFocusedLabel(g, this);

        screen.drawTwoLabels(this.label_4, this.label_3, g);
    }

    private void subMenuKeyPressed(int k) {
        FormItem e;
        switch (k) {
            case -60:
                // move down, wrapping to the top
                if (this.selected == encodings.length-1)
                {
                    this.selected = 0;
                    this.palette_entries = 0;
                    return;
                }

                this.selected++;

                // Scrolls the window down by one when the selection moves past the last visible
                // row.
                if (this.selected - this.palette_entries >= screen.getRowCount(this))
                    this.palette_entries++;

                break;

            case -59:
                // move up, wrapping to the bottom
                if (this.selected == 0)
                {
                    this.selected = encodings.length - 1;
                    // Shows the last page after wrapping; never negative when all children fit.
                    this.palette_entries = Math.max(0, 
                        encodings.length - screen.getRowCount(this));
                    return;
                }

                this.selected--;

                // Scrolls the window up by one when the selection moves above the first visible
                // row.
                if (this.selected - this.palette_entries < 0)
                    this.palette_entries--;

                break;

            case -62:
                e = this.encodings[selected];
                if (e.type == CHOICE_TYPE)
                    e.nextEntry();
                break;

            case -61:
                e = this.encodings[selected];
                if (e.type == CHOICE_TYPE)
                    e.previousEntry();
                else if (e.type == TEXT_TYPE)
                    e.deleteLastChar();
                break;

            case -26:
                e = this.encodings[selected];
                MenuScreen l = e.action_listener;
                switch (e.type) {
                    case BUTTON_TYPE:
                        if (l != null)
                            l.handleCommand(e.value, e);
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

            case -4:
                // The listener gets a chance to save before the parent is shown, even at the root.
                if (this.action_listener != null)
                    this.action_listener.saveOnChange(this);

                if (this.actual != null)
                {
                    Display2.getInstance().showItem(this.actual);
                    return;
                }
                break;
            case -1:
                // An offset_2 of -1 means the submenu has no action.
                if (this.offset_2 != -1 && this.action_listener != null)
                {
                    this.action_listener.handleCommand(this.offset_2, this);
                    return;
                }
                break;
            default:
                // Any other key goes to a focused text field, though editText only reacts to -26;
                // a submenu with no children would fail here.
                e = this.encodings[selected];
                if (e.type == TEXT_TYPE) {
                    e.editText(k);
                }
        }
    }

}

import javax.microedition.lcdui.Graphics;

/**
 * A modal dialog: a framed box with a message and two soft-key labels. Only the soft keys answer
 * it: -1 (left) and -4 (right) go to its listener, every other key is ignored.
 */
public class ScreenHandler extends BaseCanvas {

    public StringBuffer leftLabel;
    public StringBuffer rightLabel;

    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final int padding;
    private final int bgColor;
    private final int fgColor;
    private final TextFormatter font;
    private StringBuffer message;

    public ScreenHandler(int x, int y, int w, int h, int padding, int bgColor, int fgColor,
            TextFormatter font, Graphics g) {
        super(g);
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.padding = padding;
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.font = font;
    }

    public void setMessage(StringBuffer s) {
        message = s;
    }

    /**
     * Called when the dialog is shown: the message is wrapped to the box, which the font does in
     * place and only once however often it is asked.
     */
    public void activate() {
        if (message != null) {
            font.wrapText(message, w - 2 * padding);
        }
    }

    public void keyPressed(int key) {
        if ((key == -1 || key == -4) && listener != null) {
            listener.handleKeyPressed(this, key);
        }
    }

    public void draw() {
        g.setClip(x, y, w, h);
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(fgColor);
        g.drawRect(x, y, w - 1, h - 1);
        if (message != null) {
            font.drawText(message, false, x + padding, y + padding, Graphics.TOP | Graphics.LEFT, g);
        }
        // Soft-key labels sit in the bottom corners, over the phone's soft keys.
        int by = y + h - padding;
        if (leftLabel != null) {
            font.drawText(leftLabel, true, x + padding, by, Graphics.BOTTOM | Graphics.LEFT, g);
        }
        if (rightLabel != null) {
            font.drawText(rightLabel, true, x + w - padding, by, Graphics.BOTTOM | Graphics.RIGHT, g);
        }
        g.setClip(0, 0, 132, 176);
    }
}

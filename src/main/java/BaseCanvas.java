import javax.microedition.lcdui.Graphics;

/**
 * A screen that draws into the one off-screen Graphics of Display2 and hands its keys to its
 * KeyHandler; Display2's frame loop delivers the keys, so handlers run on that thread only.
 */
public abstract class BaseCanvas {

    public Graphics g;
    public KeyHandler listener;

    public BaseCanvas(Graphics g) {
        this.g = g;
    }

    public void keyPressed(int key) {
        if (listener != null) {
            listener.handleKeyPressed(this, key);
        }
    }

    public void keyReleased(int key) {
        if (listener != null) {
            listener.handleKeyReleased(this, key);
        }
    }

    /**
     * Shows what was drawn into g so far at once, for work that keeps the frame loop busy, such as
     * loading.
     */
    public final void flush() {
        Display2.getInstance().flush();
    }
}

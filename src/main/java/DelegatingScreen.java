/*
 * Routes key presses and releases to the attached ScreenHandler when one is set, and falls back to
 * the BaseCanvas handling when none is. setTarget swaps the handler and activates it.
 */
import javax.microedition.lcdui.Graphics;

public abstract class DelegatingScreen extends BaseCanvas {

    public ScreenHandler target;

    public DelegatingScreen( Graphics graphics ) {
        super(graphics);
    }

    /**
     * Passing null detaches the handler, so keys go back to the superclass.
     */
    public final void setTarget( ScreenHandler delegate ) {
        target = delegate;
        if (target != null) {
            target.activate();
        }
    }

    public void keyPressed(int keyCode) {
        if (target != null) {
            target.keyPressed(keyCode);
        } else {
            super.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (target != null) {
            target.keyReleased(keyCode);
        } else {
            super.keyReleased(keyCode);
        }
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows Display2 full screen and starts its frame loop, which runs the game.
 */
public class MobilePoker extends MIDlet {

    private static MobilePoker instance;

    public MobilePoker() {
        instance = this;
    }

    public static MobilePoker getInstance() {
        return instance;
    }

    protected void startApp() {
        Display2 d = Display2.getInstance();
        Display.getDisplay(this).setCurrent(d);
        d.start();
    }

    protected void pauseApp() {
    }

    /** Closing at the table leaves it, which saves the game. */
    public void destroyApp(boolean unconditional) {
        Display2 d = Display2.getInstance();
        d.stop();
        if (d.getScreen() instanceof PokerCanvas) {
            ((PokerCanvas) d.getScreen()).onLeave();
        }
    }

    /** Ends the MIDlet. */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one full-screen Canvas of the game. Every screen draws into its 132x176 off-screen image;
 * its frame loop (about 20 frames a second) hands on the queued keys, runs the game and the
 * current screen, and shows the image. Keys are queued by the system's event thread and handled
 * on the loop thread only, so the game code never runs on two threads.
 */
public final class Display2 extends Canvas implements Runnable {

    private static Display2 instance;

    private final Image buffer;
    private final Graphics graphics;
    private final Vector keys = new Vector();
    private BaseCanvas screen;
    private ScreenHandler alert;
    private Thread loop;

    private Display2() {
        setFullScreenMode(true);
        buffer = Image.createImage(132, 176);
        graphics = buffer.getGraphics();
    }

    public static Display2 getInstance() {
        if (instance == null) {
            instance = new Display2();
        }
        return instance;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void setScreen(BaseCanvas s) {
        screen = s;
    }

    public BaseCanvas getScreen() {
        return screen;
    }

    public void showItem(FormItem item) {
        item.resetScroll();
        setScreen(item);
    }

    /**
     * Lays the dialog over whatever screen is current and gives it every key until a soft key
     * (-1 or -4) has been passed to it; then it is dropped.
     */
    public void show(ScreenHandler dialog) {
        alert = dialog;
        dialog.activate();
    }

    /** Tiles f's current frame over the w x h area at x, y; nothing is drawn outside it. */
    public static void drawFrame(BitmapFont f, int x, int y, int w, int h, Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int fw = f.getWidth();
        int fh = f.getHeight();
        if (fw > 0 && fh > 0) {
            for (int j = y; j < y + h; j += fh) {
                for (int i = x; i < x + w; i += fw) {
                    f.draw(i, j, g);
                }
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void stop() {
        loop = null;
    }

    /** Puts the off-screen image on the phone's screen now. */
    public void flush() {
        repaint();
        serviceRepaints();
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            try {
                deliverKeys();
                PokerGameScreen.getInstance().update();
                BaseCanvas s = screen;
                if (s instanceof PokerCanvas) {
                    ((PokerCanvas) s).tick();
                } else if (s instanceof FormItem) {
                    ((FormItem) s).draw();
                }
                if (s instanceof DelegatingScreen && ((DelegatingScreen) s).target != null) {
                    ((DelegatingScreen) s).target.draw();
                }
                if (alert != null) {
                    alert.draw();
                }
                flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Each queued entry is {key, 1 for pressed or 0 for released}. A release waits for the next
     * frame after a press, so the screens see a quick tap as a press that lasted a frame.
     */
    private void deliverKeys() {
        boolean pressed = false;
        while (true) {
            int[] k;
            synchronized (keys) {
                if (keys.isEmpty() || pressed && ((int[]) keys.elementAt(0))[1] == 0) {
                    return;
                }
                k = (int[]) keys.elementAt(0);
                keys.removeElementAt(0);
            }
            pressed |= k[1] == 1;
            if (alert != null) {
                ScreenHandler a = alert;
                if (k[1] == 1 && (k[0] == -1 || k[0] == -4)) {
                    alert = null;
                }
                deliver(a, k);
            } else if (screen != null) {
                deliver(screen, k);
            }
        }
    }

    private static void deliver(BaseCanvas c, int[] k) {
        if (k[1] == 1) {
            c.keyPressed(k[0]);
        } else {
            c.keyReleased(k[0]);
        }
    }

    private void queueKey(int key, int pressed) {
        synchronized (keys) {
            keys.addElement(new int[] { key, pressed });
        }
    }

    protected void keyPressed(int key) {
        queueKey(key, 1);
    }

    protected void keyReleased(int key) {
        queueKey(key, 0);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(buffer, (getWidth() - 132) / 2, (getHeight() - 176) / 2, Graphics.TOP | Graphics.LEFT);
    }
}

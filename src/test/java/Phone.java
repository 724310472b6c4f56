import java.lang.reflect.Field;

/**
 * Test helper: starts the MIDlet once per test run in MicroEmulator's headless host, presses the
 * phone's keys on Display2 and reads the program's own state.
 */
public final class Phone {

    public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -26, SOFT_LEFT = -1, SOFT_RIGHT = -4;

    private static boolean started;

    /** Starts the game and waits for the main menu. */
    public static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MobilePoker" });
        }
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception {
                return state() == 1;
            }
        }, 30000);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, then lets two frames run. */
    public static void press(int key) throws Exception {
        Display2.getInstance().keyPressed(key);
        Display2.getInstance().keyReleased(key);
        Thread.sleep(120);
    }

    public static Object get(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    public static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    public static int state() throws Exception {
        return ((Integer) get(PokerGameScreen.getInstance(), "state")).intValue();
    }

    public static Object screen() throws Exception {
        return get(Display2.getInstance(), "screen");
    }

    public static MenuScreen menu() throws Exception {
        return (MenuScreen) get(PokerGameScreen.getInstance(), "menuScreen");
    }
}

import java.lang.reflect.Field;

/**
 * Test helper: starts the MIDlet once per test run in MicroEmulator's headless host, presses the
 * phone's keys on Display2 and reads the program's own state.
 */
public final class Phone {

    public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -26, SOFT_LEFT = -1, SOFT_RIGHT = -4;

    private static boolean started;
    /** Milliseconds from the start to the main menu. */
    public static long startupMs;

    /** Starts the game and waits for the main menu. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        long t = System.currentTimeMillis();
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MobilePoker" });
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception {
                return state() == 1;
            }
        }, 30000);
        startupMs = System.currentTimeMillis() - t;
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

    public static void waitForScreen(final Object s) throws Exception {
        waitFor("screen " + s, new Condition() {
            public boolean holds() throws Exception {
                return screen() == s;
            }
        }, 10000);
    }

    /** Moves the focus of the sub form shown to child i and selects it. */
    public static void choose(int i) throws Exception {
        FormItem f = (FormItem) screen();
        while (((Integer) get(f, "selected")).intValue() != i) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Starts the game if needed and goes back to the main menu from wherever it is. */
    public static void toMainMenu() throws Exception {
        start();
        for (int i = 0; i < 8 && !(state() == 1 && screen() == menu()); i++) {
            if (screen() instanceof OptionsHost) {
                leaveTable();
            } else {
                press(SOFT_RIGHT);
                Thread.sleep(200);
            }
        }
        waitForScreen(menu());
    }

    public static OptionsHost table() throws Exception {
        return (OptionsHost) screen();
    }

    /** From the main menu: Play, then Start on the options form with the given table type. */
    public static OptionsHost newGame(int tableType) throws Exception {
        toMainMenu();
        choose(0);
        if (state() == 37 && screen() == PokerGameScreen.getInstance()) {
            press(SOFT_RIGHT);
        }
        waitForScreen(menu().settingsForm);
        FormItem type = ((FormItem[]) get(menu().settingsForm, "children"))[0];
        while (type.getSelectedValue() != 19 + tableType) {
            press(RIGHT);
        }
        choose(2);
        waitFor("the table", new Condition() {
            public boolean holds() throws Exception {
                return screen() instanceof OptionsHost;
            }
        }, 15000);
        return table();
    }

    /** Waits until the action panel asks for the player's action. */
    public static void waitForMyTurn() throws Exception {
        waitFor("your turn", new Condition() {
            public boolean holds() throws Exception {
                return table().controlPanel.mode == 4 && table().controlPanel.buttonCount > 0;
            }
        }, 30000);
    }

    /**
     * The in-game menu: leave table, then 1 to confirm; again when a message of the table took the
     * prompt's place first.
     */
    public static void leaveTable() throws Exception {
        for (int i = 0; i < 5 && screen() instanceof OptionsHost; i++) {
            press(SOFT_RIGHT);
            press(DOWN);
            press(DOWN);
            press(SELECT);
            if (table().controlPanel.mode == 13) {
                press('1');
                Thread.sleep(1000);
            }
        }
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception {
                return state() == 1 && screen() == menu();
            }
        }, 15000);
    }}

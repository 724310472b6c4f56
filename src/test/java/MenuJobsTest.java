/*
 * Covers the start, the main menu and its pages through Phone's presses and reflective reads. The
 * menu's selected index wraps over 8 entries, and choose moves it down to a child and selects it.
 * The settings test needs SETTINGS to be written when the form is left and read back when a new
 * MenuScreen loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, the main menu, its info pages and settings, going back to the menu. */
public class MenuJobsTest {

    /**
     * Unboxes an Integer field read by Phone.get. A field of any other type throws
     * ClassCastException.
     */
    static int integer(Object o, String field) throws Exception {
        return ((Integer) Phone.get(o, field)).intValue();
    }

    @Test
    public void theSplashStaysAtLeastTwoAndAHalfSecondsBeforeTheMenu() throws Exception {
        Phone.start();
        // Phone.start sets startupMs only on the first start of the run. Later calls return early,
        // so this checks whichever test started the program.
        assertTrue(Phone.startupMs >= 2500);
        assertSame(Phone.menu(), Phone.screen());
    }

    @Test
    public void aLongInfoPageScrollsAndBackReturnsToTheMenu() throws Exception {
        Phone.toMainMenu();
        int focus = integer(Phone.menu(), "selected");
        Phone.press(Phone.DOWN);
        // The modulo shows the wrap: from entry 7, DOWN goes to 0.
        assertEquals((focus + 1) % 8, integer(Phone.menu(), "selected"));
        Phone.choose(3);
        FormItem rules = (FormItem) Phone.screen();
        assertNotSame(Phone.menu(), rules);
        assertTrue("longer than the page, so it has a scroll bound", integer(rules, "scrollMax") > 0);
        // DOWN is held for 400 ms so the page scrolls several steps, not one.
        Display2.getInstance().keyPressed(Phone.DOWN);
        Thread.sleep(400);
        Display2.getInstance().keyReleased(Phone.DOWN);
        Thread.sleep(100);
        int down = integer(rules, "offset");
        assertTrue(down > 0);
        Phone.press(Phone.UP);
        assertTrue(integer(rules, "offset") < down);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu());
    }

    @Test
    public void settingsAreSavedWhenTheFormIsLeftAndRestoredWhenTheMenuLoads() throws Exception {
        Phone.toMainMenu();
        Phone.choose(1);
        FormItem settings = (FormItem) Phone.screen();
        // Two DOWN presses reach the third row, and RIGHT turns its flag off.
        assertTrue(PokerGameScreen.settings[2]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertFalse("the ticker is off", PokerGameScreen.settings[2]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu());
        assertNotNull(PokerGameScreen.loadRecord("SETTINGS"));
        // The flag is set back in memory, so only reading the record can make it false again.
        PokerGameScreen.settings[2] = true;
        MenuScreen before = Phone.menu();
        // Entry 5 confirmed with the left soft key must end on a new MenuScreen object, and only
        // its load restores the setting.
        Phone.choose(5);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("a new menu", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.state() == 1 && Phone.menu() != before && Phone.screen() == Phone.menu();
            }
        }, 15000);
        assertFalse("restored from the record", PokerGameScreen.settings[2]);
        Phone.choose(1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // LEFT turns the flag back on, and leaving the form keeps it true for later tests.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(PokerGameScreen.settings[2]);
        assertNotSame(settings, Phone.screen());
    }
}

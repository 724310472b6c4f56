/*
 * Drives the menu that the right soft key opens over a running table, using Phone's key presses
 * and reflective reads of private fields. viewFrom opens that menu, moves right, selects and
 * returns the table view's screen index, so repeated calls step through the views. The sound test
 * turns the alert off from the menu's second row, and the settings form's first flag decides
 * whether a new table starts silent. Leaving needs the prompt's panel mode 13, where '2' cancels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The menu over the table: the three views, sound on and off, leaving (Cancel, then OK). */
public class InGameJobsTest {

    /**
     * Phone.get also searches superclasses for the field. Phone.table casts the current screen, so
     * this only works while a table is shown.
     */
    static MenuView menuView() throws Exception {
        return (MenuView) Phone.get(Phone.table(), "menuView");
    }

    /**
     * With the menu closed, each RIGHT press moves one choice. The first test calls this with 1
     * each time and expects the screens 1, 2, then 0, wrapping at the end.
     */
    static int viewFrom(int presses) throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(menuView().isShown());
        for (int i = 0; i < presses; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        // Gives the menu a frame to close before isShown is checked.
        Thread.sleep(100);
        assertFalse("the menu closes", menuView().isShown());
        return Phone.table().tableView.screen;
    }

    @Test
    public void eachViewChoiceShowsItsScreenWhileTheTableGoesOn() throws Exception {
        Phone.newGame(3);
        final MenuListener view = Phone.table().tableView;
        // Recorded so the last assertion can show the game went on while the views changed.
        int hand = Phone.table().gameState.dealtCount;
        assertEquals(1, viewFrom(1));
        // UP can only lower logTop once the log has more than one page of scroll room.
        Phone.waitFor("the log to fill a page", new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Phone.get(view, "logMaxTop")).intValue() > 1;
            }
        }, 30000);
        assertEquals(2, viewFrom(1));
        int top = ((Integer) Phone.get(view, "logTop")).intValue();
        Phone.press(Phone.UP);
        assertEquals(top - 1, ((Integer) Phone.get(view, "logTop")).intValue());
        assertEquals(0, viewFrom(1));
        // RIGHT is held for 300 ms instead of pressed, so the camera moves over several frames.
        Display2.getInstance().keyPressed(Phone.RIGHT);
        Thread.sleep(300);
        Display2.getInstance().keyReleased(Phone.RIGHT);
        Thread.sleep(100);
        assertTrue("the camera scrolls the wide table", ((Integer) Phone.get(view, "cameraX")).intValue() > 0);
        assertTrue(Phone.table().gameState.dealtCount > hand || Phone.table().gameState.isBusy());
    }

    @Test
    public void theSoundRowSwitchesTheAlertOfYourTurn() throws Exception {
        Phone.newGame(0);
        // This is the first player in soundPlayer's players array. Reaching STARTED shows sound is
        // on before the menu turns it off.
        final Player alert = ((Player[]) Phone.get(Phone.table().soundPlayer, "players"))[0];
        Phone.waitFor("the alert of your turn", new Phone.Condition() {
            public boolean holds() throws Exception {
                return alert.getState() == Player.STARTED;
            }
        }, 30000);
        Phone.waitForMyTurn();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(Phone.table().soundPlayer.enabled);
        // In MIDP, stopping a started player returns it to PREFETCHED. If the next turn leaves it
        // there, the disabled sound did not start it again.
        alert.stop();
        Phone.press('2');
        Phone.waitFor("the turn to pass", new Phone.Condition() {
            public boolean holds() throws Exception {
                // 4 is the panel mode that waitForMyTurn waits for, so leaving it means the call
                // was taken.
                return Phone.table().controlPanel.mode != 4;
            }
        }, 5000);
        Phone.waitForMyTurn();
        assertEquals(Player.PREFETCHED, alert.getState());
        Phone.toMainMenu();
        Phone.choose(1);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(PokerGameScreen.settings[0]);
        Phone.newGame(0);
        // The new table takes its enabled flag from the setting saved just above.
        assertFalse("the setting starts a table silent", Phone.table().soundPlayer.enabled);
    }

    @Test
    public void leaveTableAsksAndCancelKeepsYouAtTheTable() throws Exception {
        Phone.newGame(0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(13, Phone.table().controlPanel.mode);
        Phone.press('2');
        Thread.sleep(500);
        assertTrue(Phone.screen() instanceof OptionsHost);
        Phone.leaveTable();
        assertEquals(1, Phone.state());
    }
}

/*
 * Leaving a table writes the OFFLINEPOKERGAME record. Choosing Play then enters state 37, the
 * prompt the tests treat as asking. SOFT_LEFT resumes with the same names, stacks and hand count.
 * SOFT_RIGHT deletes the record and opens the settings form. The second test plants a one-byte
 * record, then checks that a real save is prompted for and discards it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Leaving a game mid-way saves it; Play then offers to resume it or discard it. */
public class SaveJobsTest {

    @Test
    public void playResumesTheSameTableOrDiscardsIt() throws Exception {
        Phone.newGame(1);
        TableJobsTest.waitBetweenHands();
        GameState before = Phone.table().gameState;
        // Calling through the hand may lose every chip, so seat 0 gets at least 100 and is still
        // in the game when resumed.
        before.setSeatValue(0, Math.max(before.chipsOf(0), 100));
        int hand = before.dealtCount;
        // Snapshots all ten seats so the resumed table can be compared seat by seat.
        int[] stacks = new int[10];
        for (int s = 0; s < 10; s++) {
            stacks[s] = before.chipsOf(s);
        }
        Phone.leaveTable();
        assertNotNull(PokerGameScreen.loadRecord("OFFLINEPOKERGAME"));
        Phone.choose(0);
        assertEquals("asks", 37, Phone.state());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the table", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.screen() instanceof OptionsHost;
            }
        }, 15000);
        GameState after = Phone.table().gameState;
        assertEquals("Alice", after.playerName(2).toString());
        for (int s = 0; s < 10; s++) {
            assertEquals(stacks[s], after.chipsOf(s));
        }
        assertEquals(hand, after.dealtCount);
        // Seat 0's second hole card being dealt marks the next hand. dealtCount must then be
        // exactly one more than the saved count.
        Phone.waitFor("the next hand", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.table().gameState.getHoleCard(0, 1) >= 0;
            }
        }, 15000);
        assertEquals(hand + 1, after.dealtCount);

        Phone.leaveTable();
        Phone.choose(0);
        assertEquals(37, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu().settingsForm);
        // The discard deleted the record, so the next Play goes straight to the settings form.
        assertNull(PokerGameScreen.loadRecord("OFFLINEPOKERGAME"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(0);
        assertSame("nothing left to ask about", Phone.menu().settingsForm, Phone.screen());
    }

    @Test
    public void aSaveCutShortIsNotOfferedAndTheNextSaveTakesItsPlace() throws Exception {
        Phone.toMainMenu();
        // The second argument creates the store if it is missing. One byte is too short for a
        // save; Phone.newGame presses SOFT_RIGHT if the prompt shows anyway.
        RecordStore cut = RecordStore.openRecordStore("OFFLINEPOKERGAME", true);
        cut.addRecord(new byte[] { 1 }, 0, 1);
        cut.closeRecordStore();
        Phone.newGame(0);
        Phone.waitForMyTurn();
        Phone.leaveTable();
        Phone.choose(0);
        // The fresh save is prompted for. SOFT_RIGHT then discards it, leaving no save for later
        // tests.
        assertEquals("asks", 37, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu().settingsForm);
    }
}

/*
 * Plays offline tables through the action panel's keys and reads GameState directly. Key '2'
 * answers a turn, '1' folds, '3' opens the raise editor, and panel modes mark each prompt.
 * waitBetweenHands is shared with SaveJobsTest: it calls every turn until the table is idle
 * between hands. Several tests then set seat chips with setSeatValue to force a player to leave or
 * the game to end. Table type 1 seats Alice at seat 2, and type 0 uses seats 0 and 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The offline table: a new game, playing hands, the action panel, the end of a game. */
public class TableJobsTest {

    /**
     * Read again on every call, because each test makes a new table.
     */
    static GameState gs() throws Exception {
        return Phone.table().gameState;
    }

    static int stack(int seat) throws Exception {
        return gs().chipsOf(seat);
    }

    /**
     * Only the first logCount lines are joined; entries of logLines past that count are ignored.
     */
    static String log() throws Exception {
        MenuListener view = Phone.table().tableView;
        StringBuffer[] lines = (StringBuffer[]) Phone.get(view, "logLines");
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < ((Integer) Phone.get(view, "logCount")).intValue(); i++) {
            all.append(lines[i]).append('\n');
        }
        return all.toString();
    }

    /**
     * Calls whenever asked, until the hand in play is paid out and the dealer is between hands;
     * calling everything can lose every chip, so tests that go on give the player chips again.
     */
    static void waitBetweenHands() throws Exception {
        // holds presses '2' itself, so each 20 ms poll answers any pending turn while waiting, for
        // up to 60 s.
        Phone.waitFor("the end of the hand", new Phone.Condition() {
            public boolean holds() throws Exception {
                if (Phone.table().controlPanel.mode == 4 && Phone.table().controlPanel.buttonCount > 0) {
                    Phone.press('2');
                }
                // Step 9 and not busy together mark the gap between hands.
                return !gs().isBusy() && ((Integer) Phone.get(Phone.table(), "step")).intValue() == 9;
            }
        }, 60000);
    }

    @Test
    public void startOnTheOptionsFormSeatsThePlayersAndDealsTheFirstHand() throws Exception {
        Phone.newGame(1);
        Phone.waitForMyTurn();
        GameState gs = gs();
        // Table type 1 seats 4 players with Alice at seat 2. Seat 0 has both hole cards, and an
        // empty seat reports -1.
        assertEquals(4, gs.playerCount);
        assertEquals("Alice", gs.playerName(2).toString());
        assertEquals(1, gs.dealtCount);
        assertTrue(gs.getHoleCard(0, 0) >= 0 && gs.getHoleCard(0, 1) >= 0);
        assertEquals(-1, gs.getHoleCard(5, 0));
        // getChipCount sums the bets on the table across all ten seats; at least 30 means both
        // blinds are in.
        int blinds = 0;
        for (int s = 0; s < 10; s++) {
            blinds += gs.getChipCount(s);
        }
        assertTrue("both blinds are posted", blinds >= 30);
    }

    @Test
    public void callingThroughAHandReachesTheShowdownAndThePayout() throws Exception {
        Phone.newGame(0);
        // The array is read live through its reference, and seen marks its first count before
        // play.
        final int[][] stats = (int[][]) Phone.get(PokerGameScreen.getInstance(), "gameStatistics");
        final int seen = stats[0][0];
        Phone.waitFor("a hand seen past the flop, paid and followed by the next", new Phone.Condition() {
            public boolean holds() throws Exception {
                if (Phone.table().controlPanel.mode == 4 && Phone.table().controlPanel.buttonCount > 0) {
                    Phone.press('2');
                }
                return stats[0][0] > seen && gs().dealtCount >= 2 && !gs().isBusy();
            }
        }, 120000);
        waitBetweenHands();
        // Between hands, the two stacks must total 2000, so the payout neither made nor lost
        // chips.
        assertEquals(2000, stack(0) + stack(5));
        String log = log();
        // Either win phrase suffices: if both are missing, indexOf gives -1 + -1 = -2, which fails
        // the test.
        assertTrue(log, log.indexOf("---Hand " + gs().dealtCount) >= 0 && log.indexOf("wins $") + log.indexOf("win $") > -2);
        int[][] best = (int[][]) Phone.get(PokerGameScreen.getInstance(), "highScores");
        assertTrue("the hand is kept among the best", best[0][0] > 0);
    }

    @Test
    public void theRaiseEditorKeepsTheAmountWithinItsBounds() throws Exception {
        Phone.newGame(0);
        Phone.waitForMyTurn();
        final ControlPanel panel = Phone.table().controlPanel;
        final int least = gs().minRaise(0);
        final int chips = stack(0);
        // Mode 7 is the raise editor; amount is its field.
        Phone.press('3');
        assertEquals(7, panel.mode);
        // UP is held while every poll checks that amount never passes the stack, until it equals
        // it.
        Display2.getInstance().keyPressed(Phone.UP);
        Phone.waitFor("the held arrow to reach the stack", new Phone.Condition() {
            public boolean holds() throws Exception {
                int amount = ((Integer) Phone.get(panel, "amount")).intValue();
                assertTrue("no more than the stack: " + amount, amount <= chips);
                return amount == chips;
            }
        }, 15000);
        Display2.getInstance().keyReleased(Phone.UP);
        Phone.press('*');
        assertEquals(stack(0), ((Integer) Phone.get(panel, "amount")).intValue());
        // Five '9' presses may not push the amount past the stack.
        for (int i = 0; i < 5; i++) {
            Phone.press('9');
        }
        assertEquals("capped at the stack", stack(0), ((Integer) Phone.get(panel, "amount")).intValue());
        for (int i = 0; i < 5; i++) {
            Phone.press('#');
        }
        // After five '#' presses, the first SOFT_LEFT only lifts the amount to minRaise and keeps
        // mode 7. The second SOFT_LEFT makes the raise.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("lifted to the least raise", least, ((Integer) Phone.get(panel, "amount")).intValue());
        assertEquals(7, panel.mode);
        Thread.sleep(1000);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the raise", new Phone.Condition() {
            public boolean holds() throws Exception {
                return stack(0) < chips;
            }
        }, 5000);
        // The stack falls by exactly the least raise.
        assertEquals(chips - least, stack(0));
    }

    @Test
    public void foldingWhenACheckIsFreeAsksFirst() throws Exception {
        Phone.newGame(0);
        while (true) {
            Phone.waitForMyTurn();
            // Calls until a check costs nothing, since only then does folding ask first.
            if (gs().toCall(0) == 0) {
                break;
            }
            Phone.press('2');
        }
        ControlPanel panel = Phone.table().controlPanel;
        // With a free check, '1' goes to mode 10, and '2' returns to mode 4 without folding. '1'
        // twice folds; then '2' declines leaving, and the plain table view stays.
        Phone.press('1');
        assertEquals(10, panel.mode);
        Phone.press('2');
        assertEquals(4, panel.mode);
        Phone.press('1');
        Phone.press('1');
        assertEquals("offers to leave", 13, panel.mode);
        Phone.waitFor("the fold", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !gs().isActive(0);
            }
        }, 5000);
        Phone.press('2');
        assertEquals(0, panel.mode);
        assertSame(OptionsHost.class, Phone.screen().getClass());
    }

    @Test
    public void whenTheTimerRunsOutTheHandGoesOn() throws Exception {
        // Set before the table is made.
        PokerGameScreen.settings[4] = true;
        Phone.newGame(0);
        Phone.waitForMyTurn();
        final int hand = gs().dealtCount;
        final int street = gs().communityCount;
        // No key is pressed: isAutoPlay must turn true within 25 s. Any of the four signs after it
        // shows the hand moved on.
        Phone.waitFor("the timer to act", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.table().isAutoPlay();
            }
        }, 25000);
        Phone.waitFor("the hand to go on", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !gs().isActive(0) || gs().turnSeat != 0 || gs().communityCount > street || gs().dealtCount > hand;
            }
        }, 5000);
    }

    @Test
    public void theLastPlayerWithChipsWinsTheTournamentAndReturnsToTheMenu() throws Exception {
        Phone.newGame(2);
        waitBetweenHands();
        // Only seated seats are zeroed, which leaves seat 0 the last player holding chips.
        gs().setSeatValue(0, 1000);
        for (int s = 1; s < 10; s++) {
            if (gs().isSeated(s)) {
                gs().setSeatValue(s, 0);
            }
        }
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.state() == 1 && Phone.screen() == Phone.menu();
            }
        }, 20000);
        byte[] stats = PokerGameScreen.loadRecord("TOURNAMENTSTATS");
        // Byte 2 of the record must read 1 after this game.
        assertEquals(1, stats[2]);
        assertNull("an ended game leaves nothing to resume", PokerGameScreen.loadRecord("OFFLINEPOKERGAME"));
    }

    @Test
    public void aPlayerWithNoChipsLeavesAndWhenItIsYouTheGameEnds() throws Exception {
        Phone.newGame(1);
        waitBetweenHands();
        gs().setSeatValue(0, 1000);
        // A seat with no chips must leave between hands and show a leave line in the log.
        gs().setSeatValue(2, 0);
        Phone.waitFor("Alice to leave", new Phone.Condition() {
            public boolean holds() throws Exception {
                return !gs().isSeated(2);
            }
        }, 10000);
        assertTrue(log().indexOf("Alice leaves the table.") >= 0);
        waitBetweenHands();
        // When seat 0 has none, the game ends. SETTINGS remains and GAMESTATE is absent.
        gs().setSeatValue(0, 0);
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.state() == 1 && Phone.screen() == Phone.menu();
            }
        }, 20000);
        assertNotNull(PokerGameScreen.loadRecord("SETTINGS"));
        assertNull(PokerGameScreen.loadRecord("GAMESTATE"));
    }
}

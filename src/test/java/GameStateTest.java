/*
 * Each test builds a table with table(), then drives hands through startHand, settle and fold and
 * checks seats, pots and saved state. Each settle call passes the chips added at that moment, not
 * the seat's total. For example, the small blind's settle(2, 10) after the big blind's 20 brings
 * seat 2 to 20.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** GameState's rules: blinds, the betting order, the end of a round, side pots, save and load. */
public class GameStateTest {

    /**
     * Gives each listed seat the name "P" plus its seat number and the same stack. The blinds are
     * 10 and 20, as the saved-table test reads back.
     */
    static GameState table(int stack, int... seats) {
        GameState gs = new GameState(new StringBuffer("You"), 0, 1, 10, 20);
        for (int i = 0; i < seats.length; i++) {
            gs.setPlayerName(seats[i], new StringBuffer("P" + seats[i]));
            gs.setSeatValue(seats[i], stack);
        }
        return gs;
    }

    @Test
    public void blindsAndTheBettingOrderFollowTheButton() {
        GameState gs = table(1000, 0, 2, 5, 7);
        gs.startHand(1);
        assertEquals(0, gs.dealerSeat);
        assertEquals(2, gs.turnSeat);
        // With the button on seat 0, seat 2 posts the small blind and seat 5 the big blind, so
        // seat 7 acts first.
        gs.settle(2, 10);
        gs.settle(5, 20);
        assertEquals(7, gs.turnSeat);
        gs.settle(7, 20);
        gs.fold(0);
        gs.settle(2, 10);
        assertFalse("the big blind still has its option", gs.isRoundOver());
        assertEquals(5, gs.turnSeat);
        gs.settle(5, 40);
        assertEquals(7, gs.turnSeat);
        // Seat 5 has 60 in and seat 7 has 20, so the test expects a minimum of 80 for seat 7's
        // raise.
        assertEquals(80, gs.minRaise(7));
        gs.settle(7, 40);
        gs.settle(2, 40);
        assertTrue(gs.isRoundOver());
        gs.endRound();
        // The three seats still in each put in 60, so the pot is 180; folded seat 0 put in
        // nothing.
        assertEquals(180, gs.getPot());
        assertEquals(2, gs.turnSeat);
        // The button moves from seat 0 to seat 2, the next seat that holds a player, so seat 5
        // acts first.
        gs.startHand(2);
        assertEquals(2, gs.dealerSeat);
        assertEquals(5, gs.turnSeat);
    }

    @Test
    public void headsUpTheButtonPostsTheSmallBlindAndActsFirstOnlyBeforeTheFlop() {
        GameState gs = table(1000, 0, 5);
        gs.startHand(1);
        assertEquals(0, gs.turnSeat);
        gs.settle(0, 10);
        gs.settle(5, 20);
        assertEquals(0, gs.turnSeat);
        gs.settle(0, 10);
        gs.setMessage(5, null);
        assertTrue(gs.isRoundOver());
        gs.endRound();
        assertEquals(5, gs.turnSeat);
    }

    @Test
    public void sidePotsGoToThePlayersWhoPaidIntoThem() {
        GameState gs = table(300, 0, 2, 5);
        gs.setSeatValue(2, 100);
        gs.startHand(1);
        gs.settle(2, 10);
        gs.settle(5, 20);
        gs.settle(0, 300);
        // Seat 2 starts with 100 and puts all of it in. Seats 0 and 5 put in 300 each.
        gs.settle(2, 90);
        gs.settle(5, 280);
        assertTrue(gs.isAllIn(2));
        assertTrue(gs.isRoundOver());
        gs.onDealFinished();
        // The main pot is 100 from each of the three seats, 300 in all. The remaining 200 from
        // each of seats 0 and 5 makes the 400 side pot.
        assertEquals(400, gs.sidePot);
        int[] scores = new int[10];
        scores[2] = 900;
        scores[0] = 500;
        scores[5] = 500;
        int[] won = gs.splitPots(scores);
        // Seat 2's best score takes only the 300 main pot. The tied seats 0 and 5 split the side
        // pot, 200 each.
        assertEquals(300, won[2]);
        assertEquals(200, won[0]);
        assertEquals(200, won[5]);
        scores[0] = 501;
        won = gs.splitPots(scores);
        // Once seat 0 scores higher, it wins the whole side pot.
        assertEquals(400, won[0]);
        assertEquals(0, won[5]);
    }

    @Test
    public void anOddChipGoesToTheFirstWinnerAfterTheButton() {
        GameState gs = table(1000, 0, 2, 5);
        gs.startHand(1);
        gs.settle(2, 10);
        gs.settle(5, 20);
        gs.settle(0, 20);
        gs.fold(2);
        gs.settle(5, 0);
        int[] scores = { 7, 0, 0, 0, 0, 7, 0, 0, 0, 0 };
        int[] won = gs.splitPots(scores);
        // The pot is 50 (10 from folded seat 2, 20 each from seats 0 and 5). Split between the two
        // tied winners, seat 5 receives 30 and seat 0 receives 20. Seat 5 is the first winner
        // after the button at seat 0.
        assertEquals(30, won[5]);
        assertEquals(20, won[0]);
        // Splitting the pot leaves totalBets at 50.
        assertEquals(50, gs.totalBets());
    }

    @Test
    public void aSavedTableLoadsWithTheHandInPlayUndone() throws Exception {
        GameState gs = table(1000, 0, 2, 5);
        gs.setSeatValue(5, 700);
        gs.sitOut(2);
        gs.startHand(4);
        gs.settle(5, 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gs.write(new DataOutputStream(out));
        // The big blind of 100 given here is replaced by the saved 20.
        GameState back = new GameState(new StringBuffer("You"), 0, 1, 10, 100);
        back.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(4, back.dealtCount);
        assertEquals(gs.dealerSeat, back.dealerSeat);
        assertEquals(20, back.bigBlind);
        assertEquals("P5", back.playerName(5).toString());
        // Seat 5 posted 10 before the save but loads back with 700, so the hand in play is undone.
        assertEquals(700, back.chipsOf(5));
        assertArrayEquals(new int[] { 1000, 700 }, new int[] { back.chipsOf(0), back.chipsOf(5) });
        back.startHand(5);
        assertFalse("a seat sitting out stays out", back.isActive(2));
    }
}

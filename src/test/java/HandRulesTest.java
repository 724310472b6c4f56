/*
 * Cards are ints, suit times 13 plus rank. The tests check the category in a score, how kickers
 * and equal hands compare, and which five cards pickBestFive keeps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PokerCanvas.evaluateHand and pickBestFive: categories, kickers, ties, the five cards kept. */
public class HandRulesTest {

    /** A card from rank 0..12 (2..ace) and suit 0..3 (clubs, diamonds, hearts, spades). */
    static int c(int rank, int suit) {
        // For example, c(12, 3) is the ace of spades, 3 * 13 + 12 = 51, and c(0, 0) is the two of
        // clubs, 0.
        return suit * 13 + rank;
    }

    static int score(int[] hole, int[] board) {
        return PokerCanvas.evaluateHand(hole, board, 5);
    }

    static int category(int[] hole, int[] board) {
        // The category sits from bit 20 up. The lower bits carry what breaks ties within one
        // category, which is why the kicker test compares whole scores.
        return score(hole, board) >> 20;
    }

    @Test
    public void everyCategoryIsRecognised() {
        // The board is 2c 7d Jh Ks 5d. Ace-nine gives high card, ace-king a pair of kings,
        // jack-king two pair and a pair of jacks three of a kind.
        int[] board = { c(0, 0), c(5, 1), c(9, 2), c(11, 3), c(3, 1) };
        assertEquals(0, category(new int[] { c(12, 0), c(7, 2) }, board));
        assertEquals(1, category(new int[] { c(12, 0), c(11, 2) }, board));
        assertEquals(2, category(new int[] { c(9, 0), c(11, 2) }, board));
        assertEquals(3, category(new int[] { c(9, 0), c(9, 1) }, board));
        int[] run = { c(0, 0), c(3, 1), c(4, 2), c(9, 3), c(11, 1) };
        // The three and four join the board's 2, 5 and 6 to make a six-high straight.
        assertEquals(4, category(new int[] { c(1, 0), c(2, 2) }, run));
        int[] diamonds = { c(0, 1), c(5, 1), c(9, 1), c(11, 3), c(3, 0) };
        assertEquals(5, category(new int[] { c(7, 1), c(10, 1) }, diamonds));
        int[] paired = { c(9, 0), c(9, 1), c(4, 2), c(4, 3), c(0, 0) };
        assertEquals(6, category(new int[] { c(9, 2), c(1, 1) }, paired));
        assertEquals(7, category(new int[] { c(9, 2), c(9, 3) }, paired));
        int[] suited = { c(8, 3), c(9, 3), c(10, 3), c(0, 0), c(1, 1) };
        assertEquals(8, category(new int[] { c(7, 3), c(6, 3) }, suited));
        // The royal flush, ten to ace of spades, scores category 9, above the queen-high straight
        // flush.
        assertEquals(9, category(new int[] { c(11, 3), c(12, 3) }, suited));
    }

    @Test
    public void kickersBreakTiesAndEqualHandsTie() {
        int[] board = { c(12, 0), c(12, 1), c(7, 2), c(4, 3), c(2, 0) };
        int kingKicker = score(new int[] { c(11, 0), c(0, 1) }, board);
        int queenKicker = score(new int[] { c(10, 0), c(0, 2) }, board);
        assertTrue(kingKicker > queenKicker);
        // The same ranks in other suits give the same score.
        assertEquals(kingKicker, score(new int[] { c(11, 3), c(0, 3) }, board));
        assertTrue(score(new int[] { c(11, 0), c(11, 1) }, board) > kingKicker);
        int[] wheel = { c(12, 0), c(0, 1), c(1, 2), c(2, 3), c(8, 0) };
        // On this board a 5-6 hand makes a six-high straight. This beats 5-Q, which makes the
        // ace-low straight, so the ace counts low here.
        assertTrue(score(new int[] { c(3, 0), c(4, 1) }, wheel) > score(new int[] { c(3, 0), c(10, 1) }, wheel));
    }

    static byte[] sorted(byte[] b) {
        // The copy is sorted so that the order of the picked cards does not matter.
        byte[] s = (byte[]) b.clone();
        java.util.Arrays.sort(s);
        return s;
    }

    static void assertBest(int[] hole, int[] board, int... expected) {
        byte[] want = new byte[5];
        for (int i = 0; i < 5; i++) {
            want[i] = (byte) expected[i];
        }
        assertArrayEquals(sorted(want), sorted(PokerCanvas.pickBestFive(hole, board, score(hole, board))));
    }

    @Test
    public void bestFiveAreTheCardsThatMakeTheHand() {
        assertBest(new int[] { c(9, 2), c(1, 1) }, new int[] { c(9, 0), c(9, 1), c(4, 2), c(4, 3), c(0, 0) },
                c(9, 0), c(9, 1), c(9, 2), c(4, 2), c(4, 3));
        // Six diamonds are available, and the two of diamonds is the one left out.
        assertBest(new int[] { c(12, 1), c(2, 1) }, new int[] { c(8, 1), c(10, 1), c(0, 1), c(3, 1), c(5, 0) },
                c(12, 1), c(10, 1), c(8, 1), c(3, 1), c(2, 1));
        assertBest(new int[] { c(3, 0), c(10, 1) }, new int[] { c(12, 0), c(0, 1), c(1, 2), c(2, 3), c(8, 0) },
                c(3, 0), c(2, 3), c(1, 2), c(0, 1), c(12, 0));
        // A pair of aces keeps king, nine and six as kickers and drops the four and the two.
        assertBest(new int[] { c(11, 0), c(0, 1) }, new int[] { c(12, 0), c(12, 1), c(7, 2), c(4, 3), c(2, 0) },
                c(12, 0), c(12, 1), c(11, 0), c(7, 2), c(4, 3));
    }
}

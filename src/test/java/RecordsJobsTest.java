/*
 * Tests the Records entries (main menu child 2). Each test first stores two best hands with
 * saveHighScores and then reads PokerGameScreen's arrays by reflection. Best hands and statistics
 * are drawn by PokerGameScreen itself, in states 7 and 9. The clear entry keeps menuForm.target
 * set while it waits for an answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Records form: best hands, statistics, tournament results, clearing best hands. */
public class RecordsJobsTest {

    /**
     * Needs Phone.start to have run, as every test here does first. It opens Records and then the
     * given child.
     */
    static void records(int item) throws Exception {
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.choose(item);
    }

    /**
     * Row 0 holds the scores; [0][0] is the one shown first.
     */
    static int[][] best() throws Exception {
        return (int[][]) Phone.get(PokerGameScreen.getInstance(), "highScores");
    }

    static void seed() throws Exception {
        // The scores are 2 << 20 = 2097152 and 6 << 20 = 6291456. The higher one is saved second,
        // so its position proves the list is sorted.
        PokerGameScreen.getInstance().saveHighScores(true, 2 << 20, new byte[] { 1, 14, 3, 16, 5 }, false, true, 3);
        PokerGameScreen.getInstance().saveHighScores(true, 6 << 20, new byte[] { 9, 22, 35, 4, 17 }, false, false, -1);
    }

    @Test
    public void bestHandsShowsTheBestFirstAndBackReturns() throws Exception {
        Phone.start();
        seed();
        records(0);
        assertEquals(7, Phone.state());
        assertSame(PokerGameScreen.getInstance(), Phone.screen());
        // 6 << 20 comes first although it was saved last. Earlier tests may have stored more
        // hands, so [0][1] may be either seed.
        assertEquals(6 << 20, best()[0][0]);
        assertTrue(best()[0][1] == (6 << 20) || best()[0][1] == (2 << 20));
        // The stored hand keeps its five bytes; 9 is the first byte of the second seed.
        assertEquals(9, ((int[][][]) Phone.get(PokerGameScreen.getInstance(), "highScoreHands"))[0][0][0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu().menuForm);
    }

    @Test
    public void statisticsCountHandsAndSwitchTables() throws Exception {
        Phone.start();
        seed();
        records(1);
        assertEquals(9, Phone.state());
        int[][] stats = (int[][]) Phone.get(PokerGameScreen.getInstance(), "gameStatistics");
        // These are lower bounds, since seeds and hands from other tests in the run add to the
        // counts.
        assertTrue(stats[0][0] >= 2 && stats[0][1] >= 1 && stats[0][3] >= 1 && stats[0][6] >= 1);
        // The left soft key turns the page but stays in state 9.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, ((Integer) Phone.get(PokerGameScreen.getInstance(), "statisticsPage")).intValue());
        assertEquals(9, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu().menuForm);
    }

    @Test
    public void tournamentResultsShowTheRecordedTimes() throws Exception {
        Phone.start();
        // After this call, the page text must contain "4 players:3".
        PokerGameScreen.recordTournamentStat(3, 1);
        records(2);
        FormItem page = (FormItem) Phone.screen();
        String text = Phone.get(page, "msg").toString();
        assertTrue(text, text.indexOf("4 players:3") >= 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForScreen(Phone.menu().menuForm);
    }

    @Test
    public void clearAsksAndOnlyConfirmEmptiesTheLists() throws Exception {
        Phone.start();
        seed();
        records(3);
        assertTrue(Phone.menu().menuForm.target != null);
        // SOFT_RIGHT cancels the prompt and the scores stay. SELECT then asks again, and SOFT_LEFT
        // confirms, clearing both the array and the HIGHSCORES record.
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(Phone.menu().menuForm.target);
        assertTrue(best()[0][0] > 0);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_LEFT);
        assertNull(Phone.menu().menuForm.target);
        assertEquals(0, best()[0][0]);
        assertNull(PokerGameScreen.loadRecord("HIGHSCORES"));
    }
}

/*
 * Two tests that run in name order, so the save check finishes before Exit ends the program. The
 * first test closes the app in the middle of a game and reads the two stored records back. It then
 * restarts the display so the second test has a running loop to drive. The second test picks menu
 * entry 7 and waits up to 5000 ms for that loop to stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Closing the program: at the table it saves the game; Exit on the menu ends it, last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitJobsTest {

    @Test
    public void aClosingAtTheTableSavesTheGame() throws Exception {
        Phone.newGame(2);
        TableJobsTest.waitBetweenHands();
        Phone.table().gameState.setSeatValue(0, Math.max(Phone.table().gameState.chipsOf(0), 100));
        // The hand count is taken before closing so it can be compared with the count read from
        // the saved record.
        int hand = Phone.table().gameState.dealtCount;
        MobilePoker.getInstance().destroyApp(true);
        byte[] info = PokerGameScreen.loadRecord("OFFLINEPOKERGAME");
        assertNotNull(PokerGameScreen.loadRecord("GAMESTATE"));
        // The first byte of the info record is expected to be the table type passed to newGame.
        assertEquals("the table type", 2, new DataInputStream(new ByteArrayInputStream(info)).readByte());
        GameState saved = new GameState(new StringBuffer("You"), 0, 1, 10, 100);
        // The constructor values only give read an object to fill; GameStateTest shows that read
        // replaces them, such as a big blind of 100 loading back as 20.
        saved.read(new DataInputStream(new ByteArrayInputStream(PokerGameScreen.loadRecord("GAMESTATE"))));
        assertEquals(hand, saved.dealtCount);
        // Without this restart, the next test would have no loop to end.
        Display2.getInstance().start();
    }

    @Test
    public void bExitEndsTheProgram() throws Exception {
        Phone.toMainMenu();
        Phone.choose(7);
        Phone.waitFor("the program to end", new Phone.Condition() {
            public boolean holds() throws Exception {
                // The program counts as ended once the display's loop field reads null.
                return Phone.get(Display2.getInstance(), "loop") == null;
            }
        }, 5000);
        assertSame(Phone.menu(), Phone.screen());
    }
}

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ExitJobsTest {

    @Test
    public void exitEndsTheProgram() throws Exception {
        Phone.toMainMenu();
        Phone.choose(7);
        Phone.waitFor("the program to end", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.get(Display2.getInstance(), "loop") == null;
            }
        }, 5000);
        assertSame(Phone.menu(), Phone.screen());
    }
}

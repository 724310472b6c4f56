import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSplashLeadsToTheMainMenu() throws Exception {
        long t = System.currentTimeMillis();
        Phone.start();
        assertSame(Phone.menu(), Phone.screen());
    }
}

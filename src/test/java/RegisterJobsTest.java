import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Register: the platform request of the register address; the program closes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterJobsTest {

    /** Puts a platform in place that records the request and answers as told, or refuses it. */
    static StringBuffer platform(final Boolean mustExit) {
        // Collects the request's argument for the assertions after the call.
        final StringBuffer asked = new StringBuffer();
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (!m.getName().equals("platformRequest")) {
                            return m.invoke(real, a);
                        }
                        // Puts the real emulator back first, so the proxy handles exactly one
                        // request.
                        MIDletBridge.setMicroEmulator(real);
                        asked.append(a[0]);
                        if (mustExit == null) {
                            // A null answer means refuse: ConnectionNotFoundException is what
                            // platformRequest declares for an unhandled request.
                            throw new ConnectionNotFoundException();
                        }
                        // TRUE is returned as the request's boolean result, which in MIDP tells
                        // the MIDlet it must exit before the request proceeds.
                        return mustExit;
                    }
                }));
        return asked;
    }

    @Test
    public void anErrorShowsWhenThePlatformRefuses() throws Exception {
        Phone.toMainMenu();
        StringBuffer asked = platform(null);
        Phone.choose(6);
        Phone.waitFor("the error dialog", new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.get(Display2.getInstance(), "alert") != null;
            }
        }, 5000);
        // Greater than 0 means "register" is found after the start of the recorded request.
        assertTrue(asked.toString().indexOf("register") > 0);
        Phone.press(Phone.SOFT_RIGHT);
        // SOFT_RIGHT closes the error, and the menu is shown again.
        assertEquals(null, Phone.get(Display2.getInstance(), "alert"));
        assertSame(Phone.menu(), Phone.screen());
    }

    @Test
    public void theProgramClosesWhenThePlatformAsks() throws Exception {
        Phone.toMainMenu();
        StringBuffer asked = platform(Boolean.TRUE);
        Phone.choose(6);
        Phone.waitFor("the program to close", new Phone.Condition() {
            public boolean holds() throws Exception {
                // Display2's loop field becomes null once the program has closed.
                return Phone.get(Display2.getInstance(), "loop") == null;
            }
        }, 5000);
        assertTrue(asked.toString().indexOf("register") > 0);
    }
}

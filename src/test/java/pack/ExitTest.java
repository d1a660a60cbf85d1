/*
 * Six DOWN keys from the menu stop on row 5, and FIRE there must end the game, so the emulator's
 * current MIDlet stops being FightMidlet within 5 seconds.
 */
package pack;

import org.microemu.MIDletBridge;

import junit.framework.TestCase;

public class ExitTest extends TestCase {

    public void testExitRowEndsTheMidlet() {
        GameAssets state = Phone.menu();
        for (int i = 0; i < 6; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(5, state.counter);
        Phone.key(Phone.FIRE);
        Phone.until("the phone is handed back to the launcher", new Phone.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof FightMidlet);
            }
        }, 5000);
    }
}

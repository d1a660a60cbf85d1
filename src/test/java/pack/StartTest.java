/*
 * Must be the JVM's first start: screens 1 and 2 lead to the menu, with level 3 stored and loaded.
 */
package pack;

import junit.framework.TestCase;

public class StartTest extends TestCase {

    public void testLogoThenSplashThenMenuAndTheLevelIsStored() {
        GameCanvas canvas = Phone.start();
        assertEquals(1, GameAssets.screen);
        Phone.screen(2, 6000);
        Phone.screen(3, 6000);
        assertEquals(3, new ScoreStore().readLevel());
        assertEquals(3, canvas.state.level);
    }
}

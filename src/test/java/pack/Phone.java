package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import junit.framework.Assert;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's own MIDlet once per test JVM in MicroEmulator's headless phone, and drives it
 * with the canvas's key and pointer handlers.
 */
final class Phone {

    interface Check {
        boolean ok();
    }

    static GameCanvas canvas;

    /**
     * Synchronized so at most one emulator is started per JVM.
     */
    static synchronized GameCanvas start() {
        if (canvas == null) {
            Thread emulator = new Thread() {
                public void run() {
                    // Loads the MIDlet with the system class loader, so the GameCanvas cast and
                    // the GameAssets statics are the same classes the tests use.
                    Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "pack.FightMidlet"});
                }
            };
            // Daemon, so the emulator thread does not keep the JVM alive after the tests.
            emulator.setDaemon(true);
            emulator.start();
            until("the game's canvas is current", new Check() {
                public boolean ok() {
                    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                    return midlet instanceof FightMidlet && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
                }
            }, 20000);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
    }

    static void until(String what, Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and fails only after the deadline has passed with the check still
        // false.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting until " + what);
            }
            sleep(20);
        }
    }

    static void screen(final int code, long millis) {
        until("screen " + code + " (now " + GameAssets.screen + ")", new Check() {
            public boolean ok() {
                return GameAssets.screen == code;
            }
        }, millis);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Press and release run on the test thread, so their effects can be asserted straight after.
     */
    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /**
     * The main menu with the highlight on its first row, reached after the logo and splash by the
     * soft keys of whatever screen an earlier test left: pause a fight, then "Menu" or "Back".
     */
    static GameAssets menu() {
        start();
        until("the splash ends", new Check() {
            public boolean ok() {
                return GameAssets.screen > 2;
            }
        }, 15000);
        // At most five soft-key presses. Screens 7, 8, 9 and 14 reach the menu by LEFT_SOFT,
        // others by RIGHT_SOFT.
        for (int i = 0; GameAssets.screen != 3 && i < 5; i++) {
            int screen = GameAssets.screen;
            key(screen == 7 || screen == 8 || screen == 9 || screen == 14 ? LEFT_SOFT : RIGHT_SOFT);
        }
        screen(3, 1000);
        // Moves the highlight to row 1, whatever row an earlier test left.
        while (canvas.state.counter < 1) {
            key(DOWN);
        }
        while (canvas.state.counter > 1) {
            key(UP);
        }
        return canvas.state;
    }

    /** A fight in stage 2 by the menu, the level select and the intro, after its countdown. */
    static GameAssets fight() {
        GameAssets state = menu();
        key(FIRE);
        screen(12, 1000);
        key(DOWN);
        key(FIRE);
        screen(13, 1000);
        key(RIGHT_SOFT);
        countdown();
        return state;
    }

    static void countdown() {
        until("the countdown ends", new Check() {
            public boolean ok() {
                return !canvas.state.countingDown;
            }
        }, 6000);
    }

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
}

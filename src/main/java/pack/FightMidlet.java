package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It makes the one GameCanvas and its game loop thread once,
 * and shows the canvas each time the MIDlet is started or resumed.
 */
public final class FightMidlet extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // The canvas and its loop thread are made only on the first start, so a resume after
        // pauseApp does not start a second loop.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.thread = new Thread(this.canvas);
            this.canvas.thread.start();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

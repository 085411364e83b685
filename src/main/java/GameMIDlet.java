/*
 * The MIDlet entry point: startApp builds the canvas once, shows it and starts its loop on a new
 * thread. A later startApp, after a pause, does nothing because GameCanvas.instance is already
 * set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the full-screen GameCanvas, makes it current and starts its loop.
 */
public final class GameMIDlet extends MIDlet {
    protected void startApp() {
        if (GameCanvas.instance == null) {
            GameCanvas canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.running = true;
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Settings.stopMusic();
    }
}

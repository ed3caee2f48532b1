/*
 * Entry point that creates one MissionsCanvas, shows it, initialises it and starts it on its own
 * thread, then passes pause and destroy on to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MissionsMIDlet extends MIDlet {
    private MissionsCanvas m_canvas = null;
    private boolean m_started;

    protected void startApp() {
        // startApp is called again on every resume from the paused state, and the flag keeps the
        // canvas and its thread from being created a second time.
        if (m_started) return;
        m_started = true;
        m_canvas = new MissionsCanvas(this);
        Display.getDisplay(this).setCurrent(m_canvas);
        m_canvas.initScreen();
        new Thread(m_canvas).start();
    }

    protected void pauseApp() {
        if (m_canvas != null) m_canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        if (m_canvas != null) m_canvas.shutdown();
    }

    public final synchronized void exitApp() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception ignored) {}
    }
}

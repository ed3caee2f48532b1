import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/** Starts the real MIDlet in MicroEmulator in-process and reads the canvas's state. */
public class Harness {
    public final MissionsCanvas canvas;

    public Harness() throws Exception {
        // The JAD comes from the system property "jad", or Missions.jad when it is not set.
        this(System.getProperty("jad", "Missions.jad"));
    }

    /** Starts the game with the JAD's settings (GameConfig reads them once per JVM). */
    public Harness(String jad) throws Exception {
        this(jad, true);
    }

    /**
     * With start false, no MIDlet is started: it waits for the one restart has already begun.
     */
    private Harness(String jad, boolean start) throws Exception {
        MissionsMIDlet old = MissionsCanvas.getMidlet();
        if (start) {
            if (old != null) {
                // end the game an earlier test left, so that its frame loop stops
                old.exitApp();
                Thread.sleep(300);
            }
            // The in-memory record stores are kept between restarts in this JVM. The system class
            // loader makes MissionsCanvas, PortingOptions and SoundPlayer the same classes the
            // tests read.
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "MissionsMIDlet", "--propertiesjad", jad});
        }
        long end = System.currentTimeMillis() + 20000;
        MissionsCanvas c = null;
        while (c == null && System.currentTimeMillis() < end) {
            // Takes only a MIDlet other than the old one, once its canvas is current. After 20 s
            // canvas stays null, and the first read fails.
            if (MissionsCanvas.getMidlet() != null && (!start || MissionsCanvas.getMidlet() != old)
                    && Display.getDisplay(MissionsCanvas.getMidlet()).getCurrent() instanceof MissionsCanvas)
                c = (MissionsCanvas) Display.getDisplay(MissionsCanvas.getMidlet()).getCurrent();
            else
                Thread.sleep(20);
        }
        canvas = c;
    }

    /** Leaves the game and starts the MIDlet anew in the same emulator, on the same record stores. */
    public Harness restart() throws Exception {
        MissionsMIDlet old = MissionsCanvas.getMidlet();
        old.exitApp();
        Thread.sleep(300);
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        while (MissionsCanvas.getMidlet() == old) Thread.sleep(10);
        return new Harness(null, false);
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Only fields declared in MissionsCanvas itself are found, not inherited ones.
        Field f = MissionsCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int num(String name) {
        // Works for any Number field (byte, int, long); a long is cut to int.
        return ((Number) get(name)).intValue();
    }

    public int screen() {
        return num("screen");
    }

    /** Waits until the canvas shows the screen. */
    public boolean waitScreen(int screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (screen() == screen) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Starts the game and answers the sound question (No, the highlighted item): the main menu. */
    public static Harness toMainMenu() throws Exception {
        Harness h = new Harness();
        h.answerSound();
        return h;
    }

    public void answerSound() throws Exception {
        answerSound(-6);
    }

    /** Answers the sound question with the given left soft key code. */
    public void answerSound(int leftSoftKey) throws Exception {
        if (!waitScreen(38, 30000)) throw new AssertionError("no sound question");
        key(leftSoftKey);
        if (!waitScreen(3, 5000)) throw new AssertionError("no main menu");
    }

    /** Moves a menu's highlight (menuIndex) down to the item, once its scrolling has ended, then selects it with FIRE. */
    public void select(int item) throws InterruptedException {
        // At most 12 DOWN presses, and only downward. If the item is above the highlight or never
        // reached, FIRE picks whatever is highlighted.
        for (int i = 0; i < 12; i++) {
            long end = System.currentTimeMillis() + 5000;
            while (num("animState") != 0 && System.currentTimeMillis() < end) Thread.sleep(10);
            if (num("menuIndex") == item) break;
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
    }

    /** Waits until MicroEmulator has destroyed the MIDlet. */
    public boolean waitDestroyed(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (org.microemu.MIDletBridge.getMIDletContext(MissionsCanvas.getMidlet()) != null) {
            if (System.currentTimeMillis() >= end) return false;
            Thread.sleep(10);
        }
        return true;
    }

    /** From the main menu without progress: New Game, then FIRE through mission select, briefings and gear into play. */
    public void toPlay() throws InterruptedException {
        select(0);
        // Up to 20 FIRE presses carry it through any number of screens in between.
        for (int i = 0; i < 20 && screen() != 6; i++) key(Canvas.FIRE);
        if (!waitScreen(6, 3000)) throw new AssertionError("not in play");
        // the level loads in play's first frames, slowly on a busy machine
        long end = System.currentTimeMillis() + 10000;
        while (num("state") != 2 && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    /** Presses and releases a key once the screen takes input (a few frames on it), then lets frames run. */
    public void key(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (num("screenFrames") <= 3 && System.currentTimeMillis() < end) Thread.sleep(10);
        canvas.keyPressed(code);
        Thread.sleep(250);
        // on a busy machine the frame that takes the key may come later
        end = System.currentTimeMillis() + 5000;
        while (num("pressedKey") != 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

/** Starts the real MIDlet in MicroEmulator in-process and reads the canvas's state. */
public class Harness {
    public final MissionsCanvas canvas;

    public Harness() throws Exception {
        String jad = System.getProperty("jad", "Missions.jad");
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "MissionsMIDlet", "--propertiesjad", jad});
        long end = System.currentTimeMillis() + 20000;
        MissionsCanvas c = null;
        while (c == null && System.currentTimeMillis() < end) {
            if (MissionsCanvas.getMidlet() != null
                    && Display.getDisplay(MissionsCanvas.getMidlet()).getCurrent() instanceof MissionsCanvas)
                c = (MissionsCanvas) Display.getDisplay(MissionsCanvas.getMidlet()).getCurrent();
            else
                Thread.sleep(20);
        }
        canvas = c;
    }

    public static Object get(Object o, String name) {
        try {
            Field f = MissionsCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            Field f = MissionsCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Object get(String name) {
        return get(canvas, name);
    }

    public int num(String name) {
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

    /** Presses and releases a key once the screen takes input (a few frames on it), then lets frames run. */
    public void key(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (num("distance") <= 3 && System.currentTimeMillis() < end) Thread.sleep(10);
        canvas.keyPressed(code);
        Thread.sleep(250);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }
}

/*
 * Static settings, filled once by loadConfig from the application properties of the MIDlet
 * returned by MissionsCanvas.getMidlet, and read through getters by the rest of the game. Until
 * loadConfig runs, key codes and display size are 0 and every boolean flag is false. markBusy and
 * pauseAndCollect keep a nesting counter and a running total of milliseconds spent in busy
 * sections, which reportBusyTime prints.
 */
import javax.microedition.midlet.MIDlet;

public final class GameConfig {

    private static boolean m_loaded = false;
    private static int m_leftKeyCode = 0;
    private static int m_middleKeyCode = 0;
    private static int m_rightKeyCode = 0;
    private static int m_selectKeyCode = 0;
    private static boolean m_vibrationAllowed;
    private static boolean m_useDoubleBuffer;
    private static int m_pauseHackTime = 0;
    private static boolean m_cheatsEnabled;
    private static long m_busyStart = 0L;
    private static long m_totalBusyTime = 0L;
    private static boolean m_allowWap;
    private static int m_displayWidth;
    private static int m_displayHeight;
    /**
     * Count of markBusy(true) calls not yet matched by markBusy(false); only the outermost pair
     * opens and closes a timing interval.
     */
    private static int m_busyDepth = 0;

    public static int getLeftKeyCode() {
        return m_leftKeyCode;
    }

    public static int getRightKeyCode() {
        return m_rightKeyCode;
    }

    public static int getSelectKeyCode() {
        return m_selectKeyCode;
    }

    public static void setSelectKeyCode(int code) {
        m_selectKeyCode = code;
    }

    public static boolean isCheatsEnabled() {
        return m_cheatsEnabled;
    }

    /**
     * Splash duration is cut fourfold when cheats are on; before loadConfig runs the cheat flag is
     * false, so this returns 3600.
     */
    public static int getSplashTime() {
        return m_cheatsEnabled ? 900 : 3600;
    }

    public static boolean isDoubleBuffer() {
        return m_useDoubleBuffer;
    }

    public static boolean isVibrationAllowed() {
        return m_vibrationAllowed;
    }

    public static boolean isAllowWap() {
        return m_allowWap;
    }

    public static int getDisplayWidth() {
        return m_displayWidth;
    }

    public static int getDisplayHeight() {
        return m_displayHeight;
    }

    public static void setDisplayWidth(int w) {
        m_displayWidth = w;
    }

    public static void setDisplayHeight(int h) {
        m_displayHeight = h;
    }

    /**
     * Calls may nest: true at t=1000, true at 1200, false at 1300, false at 1500 adds 500 to the
     * total, because only the outermost exit closes the interval. An extra false when the depth is
     * already 0 clamps the depth to 0 and adds nothing, since m_busyStart is then 0.
     */
    public static void markBusy(boolean busy) {
        if (busy) {
            m_busyDepth++;
            if (m_busyStart == 0L)
                m_busyStart = System.currentTimeMillis();
        } else if (--m_busyDepth < 1) {
            if (m_busyStart > 0L)
                m_totalBusyTime += System.currentTimeMillis() - m_busyStart;
            m_busyDepth = 0;
            m_busyStart = 0L;
        }
    }

    public static void reportBusyTime() {
        System.out.println("total_busy_time : " + m_totalBusyTime);
    }

    public static void collectGarbage() {
        pauseAndCollect(-1L);
    }

    /**
     * The collection and the optional sleep run inside a busy interval, so their time counts
     * toward the total; millis of zero or less skips the sleep, as collectGarbage does with -1.
     */
    public static void pauseAndCollect(long millis) {
        markBusy(true);
        System.gc();
        if (millis > 0)
            try { Thread.sleep(millis); } catch (Exception ignored) {}
        markBusy(false);
    }

    public static void loadConfig() {
        // Runs before the guard on every call; PortingOptions.loadProperties has its own once-only
        // guard, so repeated calls do nothing more there.
        PortingOptions.loadProperties(MissionsCanvas.getMidlet());

        if (m_loaded) return;
        m_loaded = true;

        try {
            // A missing property hands parseInt a null, which throws; the exception is swallowed
            // and the field stays 0, so the default below applies. An explicit 0 in the properties
            // is also replaced by the default.
            m_leftKeyCode = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("Glu-Left-Key-Code"));
        } catch (Exception ignored) {}
        if (m_leftKeyCode == 0) m_leftKeyCode = -6;
        System.out.println("left_key_code : " + m_leftKeyCode);

        try {
            m_middleKeyCode = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("Glu-Middle-Key-Code"));
        } catch (Exception ignored) {}
        if (m_middleKeyCode == 0) m_middleKeyCode = -8;
        System.out.println("middle_key_code : " + m_middleKeyCode);

        try {
            m_rightKeyCode = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("Glu-Right-Key-Code"));
        } catch (Exception ignored) {}
        if (m_rightKeyCode == 0) m_rightKeyCode = -7;
        System.out.println("right_key_code : " + m_rightKeyCode);

        try {
            m_selectKeyCode = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("Glu-Select-Key-Code"));
        } catch (Exception ignored) {}
        if (m_selectKeyCode == 0) m_selectKeyCode = -1;
        System.out.println("select_key_code : " + m_selectKeyCode);

        String val;
        // Flags match only the exact, case-sensitive text "true" ("push" for the WAP type), so a
        // value such as "TRUE" counts as a mismatch. Defaults for an absent property differ by
        // flag: cheats off, vibration on, double buffer on, WAP allowed.
        if ((val = MissionsCanvas.getMidlet().getAppProperty("Glu-Cheats-Enable")) != null)
            m_cheatsEnabled = val.compareTo("true") == 0;
        else
            m_cheatsEnabled = false;
        System.out.println("cheats_enabled : " + m_cheatsEnabled);

        if ((val = MissionsCanvas.getMidlet().getAppProperty("Glu-No-Vibration")) != null)
            m_vibrationAllowed = val.compareTo("true") != 0;
        else
            m_vibrationAllowed = true;
        System.out.println("vibration_allowed : " + m_vibrationAllowed);

        if ((val = MissionsCanvas.getMidlet().getAppProperty("Glu-Use-Double-Buffer")) != null)
            m_useDoubleBuffer = val.compareTo("true") == 0;
        else
            m_useDoubleBuffer = true;
        System.out.println("use_double_buffer : " + m_useDoubleBuffer);

        try {
            m_pauseHackTime = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("Glu-Pause-Hack-Time"));
        } catch (Exception ignored) {}
        if (m_pauseHackTime == 0) m_pauseHackTime = 2000;
        System.out.println("pause_hack_time : " + m_pauseHackTime);

        if ((val = MissionsCanvas.getMidlet().getAppProperty("Glu-Wap-Type")) != null)
            m_allowWap = val.compareTo("push") == 0;
        else
            m_allowWap = true;
        System.out.println("allow_wap : " + m_allowWap);

        try {
            // There is no default here: if the property is missing or not a number, the width
            // keeps its earlier value, which is 0 unless setDisplayWidth ran first.
            m_displayWidth = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("PORTING_BR-Display_Width"));
        } catch (Exception ignored) {}
        System.out.println("displayWidth : " + m_displayWidth);

        try {
            m_displayHeight = Integer.parseInt(
                MissionsCanvas.getMidlet().getAppProperty("PORTING_BR-Display_Height"));
        } catch (Exception ignored) {}
        System.out.println("displayHeight : " + m_displayHeight);
    }
}

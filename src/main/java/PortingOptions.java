/*
 * Static media-playback switches and a volume percentage that decide which Player lifecycle calls
 * SoundPlayer makes. loadProperties overrides the built-in defaults once, from application
 * properties. readState and writeState move the same six values through a byte stream, and the
 * setters change them at run time.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PortingOptions {

    private static boolean m_loaded = false;
    private static boolean m_useDeallocate = true;
    private static boolean m_useRealize = true;
    private static boolean m_usePrefetch = true;
    private static boolean m_useClose = true;
    private static boolean m_useOnlyOnePlayer = false;
    /**
     * Volume in percent; SoundPlayer sets a level on the player only when this is below 100.
     */
    private static int m_volume = 100;
    private static int m_placeholderBorder = 5;
    private static int m_placeholderColor = 65280;
    private static int m_placeholderAlpha = 85;
    private static int m_placeholderColor2 = 16711680;
    private static boolean m_placeholderVisible = false;

    public static boolean isUseDeallocate() {
        return m_useDeallocate;
    }

    public static boolean isUseRealize() {
        return m_useRealize;
    }

    public static boolean isUsePrefetch() {
        return m_usePrefetch;
    }

    public static boolean isUseClose() {
        return m_useClose;
    }

    public static boolean isUseOnlyOnePlayer() {
        return m_useOnlyOnePlayer;
    }

    public static int getVolume() {
        return m_volume;
    }

    public static boolean isReserved() {
        return false;
    }

    public static void setUseDeallocate(boolean val) {
        m_useDeallocate = val;
    }

    public static void setUseRealize(boolean val) {
        m_useRealize = val;
    }

    public static void setUsePrefetch(boolean val) {
        m_usePrefetch = val;
    }

    public static void setUseClose(boolean val) {
        m_useClose = val;
    }

    public static void setUseOnlyOnePlayer(boolean val) {
        m_useOnlyOnePlayer = val;
    }

    public static void loadProperties(MIDlet midlet) {
        // Runs only once. Unlike GameConfig, an absent property leaves the built-in default in
        // place, and any present value other than the exact text "true" turns a switch off.
        if (m_loaded) return;
        m_loaded = true;
        String val;

        if ((val = midlet.getAppProperty("PORTING_BR-use_DEALLOCATE")) != null)
            m_useDeallocate = val.compareTo("true") == 0;
        System.out.println("use_DEALLOCATE : " + m_useDeallocate);

        if ((val = midlet.getAppProperty("PORTING_BR-use_REALIZE")) != null)
            m_useRealize = val.compareTo("true") == 0;
        System.out.println("use_REALIZE : " + m_useRealize);

        if ((val = midlet.getAppProperty("PORTING_BR-use_PREFETCH")) != null)
            m_usePrefetch = val.compareTo("true") == 0;
        System.out.println("use_PREFETCH : " + m_usePrefetch);

        if ((val = midlet.getAppProperty("PORTING_BR-use_CLOSE")) != null)
            m_useClose = val.compareTo("true") == 0;
        System.out.println("use_CLOSE : " + m_useClose);

        if ((val = midlet.getAppProperty("PORTING_BR-use_ONLY_ONE_PLAYER")) != null)
            m_useOnlyOnePlayer = val.compareTo("true") == 0;
        System.out.println("use_ONLY_ONE_PLAYER : " + m_useOnlyOnePlayer);

        try {
            // A missing or non-numeric value throws inside parseInt and is ignored, so the earlier
            // volume stays.
            m_volume = Integer.parseInt(MissionsCanvas.getMidlet().getAppProperty("PORTING_BR-use_volume"));
        } catch (Exception ignored) {}
        System.out.println("use_volume : " + m_volume);
    }

    public static void drawPlaceholder(Graphics g, int x, int y, int w, int h) {}

    /**
     * Reads six bytes in the order writeState writes them: five flags, where only the byte 1 means
     * true, then the volume. readByte sign-extends, so only volumes from 0 to 127 come back
     * unchanged. If the stream ends early, fields read before the failure keep their new values
     * and the rest are left as they were.
     */
    public static void readState(DataInputStream in) {
        try {
            m_useDeallocate = in.readByte() == 1;
            m_useRealize = in.readByte() == 1;
            m_usePrefetch = in.readByte() == 1;
            m_useClose = in.readByte() == 1;
            m_useOnlyOnePlayer = in.readByte() == 1;
            m_volume = in.readByte();
        } catch (Exception ignored) {}
    }

    public static void writeState(DataOutputStream out) {
        try {
            // Nothing is written unless cheats are enabled, so a stream meant for readState must
            // have been written while cheats were on.
            if (GameConfig.isCheatsEnabled()) {
                out.writeByte(m_useDeallocate ? 1 : 0);
                out.writeByte(m_useRealize ? 1 : 0);
                out.writeByte(m_usePrefetch ? 1 : 0);
                out.writeByte(m_useClose ? 1 : 0);
                out.writeByte(m_useOnlyOnePlayer ? 1 : 0);
                out.writeByte(m_volume);
            }
        } catch (Exception ignored) {}
    }
}

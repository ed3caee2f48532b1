/*
 * Runs the MIDlet with the debug JAD through Harness and checks three effects. First, the menus
 * answer to the JAD's left soft key code rather than the default -6. Second, a porting option
 * toggled with key 1 on the main menu is read back from the save after a restart, and debug
 * progress lets replay start. Third, key 7 in play wins the mission and records it in levelStates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Debug mode (Glu-Cheats-Enable) and a JAD key code, from src/test/resources/debug.jad. */
public class DebugModeTest {
    /**
     * The path is relative to the working directory; Harness hands it to MicroEmulator as
     * --propertiesjad.
     */
    private static final String JAD = "src/test/resources/debug.jad";

    /** Starts in debug mode and answers the sound question with the JAD's left soft key. */
    private static Harness toMainMenu() throws Exception {
        Harness h = new Harness(JAD);
        // -21 instead of Harness's default -6, because the debug JAD gives the left soft key this
        // code.
        h.answerSound(-21);
        return h;
    }

    @Test
    public void jadLeftKeyCodeIsTheOneMenusObey() throws Exception {
        Harness h = new Harness(JAD);
        assertTrue(h.waitScreen(38, 30000));
        // The default code -6 is pressed first; still seeing 38 after 300 ms proves the menu
        // ignored it.
        h.key(-6);
        Thread.sleep(300);
        assertEquals("the default left key code is not the JAD's", 38, h.screen());
        h.key(-21);
        assertTrue(h.waitScreen(3, 3000));
    }

    @Test
    public void toggledPortingOptionSurvivesSaveAndRestart() throws Exception {
        Harness h = toMainMenu();
        assertTrue(PortingOptions.isUseDeallocate());
        h.key(Canvas.KEY_NUM1);
        assertFalse("1 toggles deallocate", PortingOptions.isUseDeallocate());
        h.key(Canvas.KEY_NUM0);
        // a new process would start from the JAD's default
        PortingOptions.setUseDeallocate(true);

        // PortingOptions is static and the restart stays in this JVM. Setting it back to true just
        // above means the false read below can only come from the save.
        Harness again = h.restart();
        assertTrue(again.waitScreen(38, 30000));
        assertFalse("read back from the save", PortingOptions.isUseDeallocate());
        byte[] flags = (byte[]) again.get("levelStates");
        // Indices 49 and 50 hold 3 and 1 at once after a restart, with no mission played.
        assertEquals("every mission open in debug mode", 3, flags[49]);
        assertEquals(1, flags[50]);

        again.key(-21);
        assertTrue(again.waitScreen(3, 3000));
        // Item 1 of the main menu leads to the progress screen (2), and its item 2 to replay (31).
        // There FIRE reaches the briefing with replayMode set, where MenuTest shows it stays on 31
        // outside debug mode.
        again.select(1);
        assertTrue(again.waitScreen(2, 3000));
        again.select(2);
        assertTrue(again.waitScreen(31, 3000));
        again.key(Canvas.FIRE);
        assertTrue("replay allowed in debug mode", again.waitScreen(21, 3000));
        assertEquals(Boolean.TRUE, again.get("replayMode"));
    }

    @Test
    public void sevenWinsTheMissionInPlay() throws Exception {
        Harness h = toMainMenu();
        h.toPlay();
        h.key(Canvas.KEY_NUM7);
        assertTrue("mission complete", h.waitScreen(28, 2000));
        assertTrue("stats", h.waitScreen(8, 15000));
        byte[] flags = (byte[]) h.get("levelStates");
        // The progress may be written a few frames after the stats screen appears, so the array
        // from the canvas is polled for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while ((flags[1] != 3 || flags[2] != 1) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(3, flags[1]);
        assertEquals(1, flags[2]);
    }
}

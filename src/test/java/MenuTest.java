/*
 * Drives the main menu, options, progress screen and exit through Harness and checks what a
 * restart keeps. menuAfterMissionOne writes levelStates and lastLevel while the sound question
 * waits, so the main menu entered afterwards sees mission 1 as cleared. The restart tests then
 * read values back from the in-memory record stores that Harness asks MicroEmulator for and that
 * restart keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Main menu, progress screen, options, exit and saved progress. */
public class MenuTest {

    /** The main menu over what a won mission 1 leaves: mission 1 cleared, mission 2 open. */
    private static Harness menuAfterMissionOne() throws Exception {
        Harness h = new Harness();
        assertTrue(h.waitScreen(38, 30000));
        // The flags are changed in place before answerSound, so the menu built after the answer
        // already sees them.
        byte[] flags = (byte[]) h.get("levelStates");
        flags[1] = 3;
        flags[2] = 1;
        h.set("lastLevel", new Byte((byte) 1));
        h.answerSound();
        return h;
    }

    @Test
    public void optionAndProgressSurviveRestart() throws Exception {
        Harness h = menuAfterMissionOne();
        // Options (14) item 1 is vibration (17), where RIGHT turns vibration off.
        h.select(2);
        assertTrue("options", h.waitScreen(14, 3000));
        h.select(1);
        assertTrue("vibration", h.waitScreen(17, 3000));
        h.key(Canvas.RIGHT);
        assertEquals(Boolean.FALSE, h.get("vibrationEnabled"));
        // Nothing saves explicitly here, so leaving with -7 must be enough for the restart to find
        // vibration off.
        h.key(-7);
        assertTrue(h.waitScreen(14, 3000));

        Harness again = h.restart();
        again.answerSound();
        assertEquals("vibration option saved", Boolean.FALSE, again.get("vibrationEnabled"));
        byte[] flags = (byte[]) again.get("levelStates");
        assertEquals(3, flags[1]);
        assertEquals(1, flags[2]);
        // With progress the highlight starts on item 1, not 0.
        assertEquals("Continue highlighted", 1, again.num("menuIndex"));
    }

    @Test
    public void newGameOverProgressAsksThenResets() throws Exception {
        Harness h = menuAfterMissionOne();
        // select only presses DOWN; UP first moves the highlight from 1 to 0, so select fires at
        // once instead of wrapping round.
        h.key(Canvas.UP);
        h.select(0);
        assertTrue("confirmation", h.waitScreen(32, 3000));
        // Asking does not reset: mission 1 still reads 3 on the confirmation screen.
        assertEquals(3, ((byte[]) h.get("levelStates"))[1]);
        // UP reaches the first answer, the one that confirms. After it mission 1 drops back to 1
        // and mission 2 to 0.
        h.key(Canvas.UP);
        h.key(Canvas.FIRE);
        assertTrue("mission select", h.waitScreen(4, 3000));
        byte[] flags = (byte[]) h.get("levelStates");
        assertEquals(1, flags[1]);
        assertEquals(0, flags[2]);
    }

    @Test
    public void continueOpensProgressScreenAndItsItems() throws Exception {
        Harness h = menuAfterMissionOne();
        // The test goes from the progress screen to the gallery (11) and back with -7, then to
        // replay (31), whose FIRE is refused without debug mode.
        h.select(1);
        assertTrue("progress screen", h.waitScreen(2, 3000));
        h.select(1);
        assertTrue("gallery", h.waitScreen(11, 3000));
        h.key(-7);
        assertTrue(h.waitScreen(2, 3000));
        h.select(2);
        assertTrue("replay", h.waitScreen(31, 3000));
        h.key(Canvas.FIRE);
        Thread.sleep(300);
        assertEquals("replay is locked outside debug mode", 31, h.screen());
        h.key(-7);
        assertTrue(h.waitScreen(2, 3000));
        h.select(0);
        assertTrue("mission select", h.waitScreen(4, 3000));
    }

    @Test
    public void exitAfterConfirmationDestroysMidlet() throws Exception {
        // A fresh game with no progress, so the menu's item 5 is the exit.
        Harness h = Harness.toMainMenu();
        assertFalse(Boolean.TRUE.equals(h.get("hasProgress")));
        h.select(5);
        assertTrue("exit confirmation", h.waitScreen(24, 3000));
        h.key(Canvas.UP);
        h.key(Canvas.FIRE);
        // Screen 26 shows before the end. waitDestroyed then polls until MicroEmulator has dropped
        // the MIDlet's context.
        assertTrue(h.waitScreen(26, 3000));
        assertTrue("MIDlet destroyed", h.waitDestroyed(10000));
    }

    @Test
    public void hideNotifyPausesAndBackResumes() throws Exception {
        Harness h = Harness.toMainMenu();
        h.toPlay();
        // hideNotify is called directly, as the platform would when the canvas loses the display.
        h.canvas.hideNotify();
        assertTrue("paused", h.waitScreen(10, 2000));
        long left = ((Long) h.get("timeLeft")).longValue();
        Thread.sleep(500);
        assertEquals("the mission stands still", left, ((Long) h.get("timeLeft")).longValue());
        h.key(-7);
        assertTrue("resumed", h.waitScreen(6, 2000));
        // State 2 is the one toPlay waits for after loading; still reading 2 means the level was
        // not reloaded.
        assertEquals("where it was, not restarted", 2, h.num("state"));
        h.key(-7);
        assertTrue("right soft key pauses", h.waitScreen(10, 2000));
    }
}

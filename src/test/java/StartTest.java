import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: splash, loading, the sound question, then the main menu or the exit. */
public class StartTest {

    @Test
    public void soundAnswerLeadsToMainMenu() throws Exception {
        Harness h = new Harness();
        assertTrue("sound question", h.waitScreen(38, 30000));
        // the loading bar's eight steps ran: strings, enemy sheets and the sound player are in place
        assertNotNull(h.get("labels"));
        assertNotNull(((Object[]) h.get("sprites"))[8]);
        assertNotNull(h.get("sound"));
        h.key(-6);
        assertTrue("main menu", h.waitScreen(3, 5000));
        // -6 picks the highlighted No, so sound ends up off.
        assertEquals("answered: the highlighted No turns sound off", 0, h.num("soundMode"));
    }

    @Test
    public void rightSoftKeyOnSoundQuestionExits() throws Exception {
        Harness h = new Harness();
        assertTrue(h.waitScreen(38, 30000));
        // The right soft key on the sound question leads to screen 26 and then to the MIDlet being
        // destroyed.
        h.key(-7);
        assertTrue(h.waitScreen(26, 5000));
        assertTrue("MIDlet destroyed", h.waitDestroyed(10000));
    }
}

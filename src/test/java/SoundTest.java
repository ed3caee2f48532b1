/*
 * Reads SoundPlayer's static currentPlayer by reflection to follow the mission music. With sound
 * turned on at the sound question, the player must reach STARTED in play, and pausing with -7 must
 * clear it. After sound is turned off from the pause menu and play resumes, no player may appear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Mission music through MicroEmulator's MMAPI: on with sound, stopped by pause, none with sound off. */
public class SoundTest {

    /**
     * The field is static, so get takes null as its instance.
     */
    private static Player player() throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("currentPlayer");
        f.setAccessible(true);
        return (Player) f.get(null);
    }

    @Test
    public void missionMusicFollowsTheSoundOption() throws Exception {
        Harness h = new Harness();
        assertTrue(h.waitScreen(38, 30000));
        // UP moves the highlight off No, so -6 turns sound on, unlike StartTest, where -6 on No
        // leaves soundMode at 0.
        h.key(Canvas.UP);
        h.key(-6);
        assertTrue(h.waitScreen(3, 3000));
        assertTrue("sound on", h.num("soundMode") != 0);
        h.toPlay();
        // the music is queued in play's first frame and set up by MicroEmulator, slowly on a busy machine
        Player music = player();
        // The field is read again on each pass, as it may still be null or hold a player that is
        // not yet started.
        for (long end = System.currentTimeMillis() + 10000; (music == null || music.getState() != Player.STARTED)
                && System.currentTimeMillis() < end; music = player()) {
            Thread.sleep(20);
        }
        assertNotNull("mission music created", music);
        assertEquals(Player.STARTED, music.getState());

        h.key(-7);
        assertTrue(h.waitScreen(10, 2000));
        assertNull("pause stops the music", player());
        // Pause item 0 opens screen 16, where RIGHT sets soundMode to 0. The two -7 presses go
        // back to pause, then to play.
        h.select(0);
        assertTrue(h.waitScreen(16, 2000));
        h.key(Canvas.RIGHT);
        assertEquals("sound off", 0, h.num("soundMode"));
        h.key(-7);
        assertTrue(h.waitScreen(10, 2000));
        h.key(-7);
        assertTrue(h.waitScreen(6, 2000));
        // Half a second lets play run frames that would start any queued music.
        Thread.sleep(500);
        assertNull("no music with sound off", player());
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays missions through the real MIDlet: menus, keys and the level tables decide the outcome.
 * The tests share one game and run in name order: each one goes on from where the previous left it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameplayTest {
    /**
     * One game for the whole class: each test starts on the screen the previous test left, so
     * renaming a test changes the order.
     */
    private static Harness h;

    @BeforeClass
    public static void start() throws Exception {
        h = Harness.toMainMenu();
    }

    @Test
    public void a_missionOneIsWonAndOpensMissionTwo() throws Exception {
        toBriefing();
        assertEquals(1, h.num("currentLevel"));
        toPlay();
        // The kill target of 5 ends the loop below; killCount is checked against the same 5.
        assertEquals("first play uses its own row", 5, h.num("killTarget"));
        long end = System.currentTimeMillis() + 90000;
        // Each shootOnce does at most one action, so this loop also reloads and moves the gun
        // until the mission ends.
        while (h.screen() == 6 && System.currentTimeMillis() < end) {
            shootOnce();
        }
        // The mission complete screen can give way to stats before it is polled, so stats (8) is
        // accepted as well.
        assertTrue("mission complete", h.waitScreen(28, 1000) || h.screen() == 8);
        assertTrue(h.num("killCount") >= 5);
        assertTrue("stats", h.waitScreen(8, 8000));
        waitState(2); // the stats screen saves the progress on its first frame
        byte[] levels = (byte[]) h.get("levelStates");
        assertEquals("mission 1 done", 3, levels[1]);
        assertEquals("mission 2 open", 1, levels[2]);
        h.key(Canvas.FIRE); // continue
        assertTrue("mission select", h.waitScreen(4, 3000));
        waitState(2);
        assertEquals(2, h.num("maxLevel"));
        assertEquals(2, h.num("currentLevel"));
    }

    @Test
    public void b_missionIsLostWhenEnemiesAttack() throws Exception {
        toBriefing();
        toPlay();
        lower("playerHealth", Integer.valueOf(120)); // shorter: three attacks instead of eleven
        int lowest = 120;
        long end = System.currentTimeMillis() + 60000;
        while (h.screen() == 6 && System.currentTimeMillis() < end) {
            lowest = Math.min(lowest, h.num("playerHealth"));
            Thread.sleep(50);
        }
        assertTrue("game over", h.waitScreen(7, 5000));
        assertEquals(0, h.num("playerHealth"));
        // The lowest health seen during play shows damage came in steps, not as one drop to 0.
        assertTrue("health fell step by step", lowest < 120);
        assertEquals("nothing was killed", 0, h.num("killCount"));
    }

    @Test
    public void c_rulesDecideTheOutcome() throws Exception {
        // rule 1: the countdown reaches 0 before the target: lost
        enter(3);
        assertTrue((h.num("levelFlags") & 1) != 0);
        // The frame loop writes timeLeft, so lower repeats the write until the game keeps it.
        lower("timeLeft", Long.valueOf(1500));
        assertTrue("lost at time 0", h.waitScreen(7, 10000));
        // The countdown stops at exactly 0 and does not go below it.
        assertEquals(0L, ((Long) h.get("timeLeft")).longValue());
        assertTrue(h.num("playerHealth") > 0);

        // rule 512: clip and spare rounds run out before the target: lost
        enter(5);
        assertTrue((h.num("levelFlags") & 512) != 0);
        // Spare rounds are emptied before the clip, so shootOnce cannot reload a fresh clip.
        lower("reserveAmmo", Byte.valueOf((byte) 0));
        lower("ammo", Byte.valueOf((byte) 2));
        long end = System.currentTimeMillis() + 40000;
        while (h.screen() == 6 && System.currentTimeMillis() < end) {
            // With rule 512 set and no spare rounds, shootOnce never presses DOWN and only fires
            // until the clip is empty.
            shootOnce();
        }
        assertTrue("lost without rounds", h.waitScreen(7, 5000));
        assertEquals(0, h.num("ammo"));
        assertTrue(h.num("playerHealth") > 0);

        // rule 32: shooting the escorted civilian in slot 2: lost
        enter(8);
        assertTrue((h.num("levelFlags") & 32) != 0);
        int[][] e = (int[][]) h.get("entities");
        assertEquals("civilian", 5, e[2][0]);
        end = System.currentTimeMillis() + 10000;
        // Fire only once the gun is steady (weaponState 2) on slot 2, where the civilian stands.
        while ((h.num("weaponState") != 2 || h.num("targetIndex") != 2) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        h.key(Canvas.FIRE);
        // Read right after the key: the rule has already set health to 0 before the game over
        // screen appears.
        assertEquals(0, h.num("playerHealth"));
        assertTrue("lost with the civilian", h.waitScreen(7, 8000));
    }

    @Test
    public void d_bombHitsAnEnemyTheGunIsNotOn() throws Exception {
        enter(2);
        h.set("bombCount", Byte.valueOf((byte) 1));
        int[][] e = (int[][]) h.get("entities");
        int slot = -1;
        long end = System.currentTimeMillis() + 30000;
        while (slot < 0 && System.currentTimeMillis() < end) {
            int sel = h.num("targetIndex");
            int empty = -1;
            for (int i = 0; i < 5; i++) {
                // An enemy counts only while the gun sits on an empty slot, so the bomb's target
                // is never under the gun. Types 5 and 8 are skipped, as in shootOnce.
                if (e[i][1] == 0 && e[i][0] != 5 && e[i][0] != 8 && e[sel][1] == -1) slot = i;
                // Nearest empty slot to the gun; ties keep the lower index.
                if (e[i][1] == -1 && (empty < 0 || Math.abs(i - sel) < Math.abs(empty - sel))) empty = i;
            }
            // Steps the gun one slot at a time toward the nearest empty slot.
            if (slot < 0 && e[sel][1] != -1 && empty >= 0) h.key(empty < sel ? Canvas.LEFT : Canvas.RIGHT);
            else if (slot < 0) Thread.sleep(10);
        }
        assertTrue("an enemy away from the gun", slot >= 0);
        // put it on the last frame of its rise, the only one of state 1 that can be hit
        e[slot][9] = 0;
        e[slot][2] = 3;
        e[slot][1] = 1;
        int health = e[slot][5];
        // 1 uses the single bomb given above.
        h.key(Canvas.KEY_NUM1);
        assertEquals(0, h.num("bombCount"));
        assertTrue("the bomb hit it", e[slot][5] < health);
    }

    /** From the main menu, the retry menu or mission select to the briefing (21). */
    private static void toBriefing() throws Exception {
        if (h.screen() == 3) {
            h.select(0); // new game
            // The overwrite question only appears when a save exists, so a short wait is enough to
            // tell.
            if (h.waitScreen(32, 1000)) { // overwrite the saved game: yes
                // Yes is item 0; UP moves the highlight until it is there.
                while (h.num("menuIndex") != 0) {
                    h.key(Canvas.UP);
                }
                h.key(Canvas.FIRE);
            }
            assertTrue("mission select", h.waitScreen(4, 3000));
        } else if (h.screen() == 7) {
            // FIRE below retries only if retry (0) is highlighted on the game over menu.
            assertEquals("retry", 0, h.num("menuIndex"));
        }
        h.key(Canvas.FIRE);
        assertTrue("briefing", h.waitScreen(21, 3000));
    }

    /** Briefing (21) → item briefing (37) → weapon (20/33) → play (6). */
    private static void toPlay() throws Exception {
        h.key(Canvas.FIRE);
        assertTrue("item briefing", h.waitScreen(37, 3000));
        h.key(Canvas.FIRE);
        long end = System.currentTimeMillis() + 3000;
        // The weapon screen can show as 20 first; FIRE on it leads to 33, which the FIRE after the
        // loop leaves.
        while (h.screen() != 33 && System.currentTimeMillis() < end) {
            if (h.screen() == 20) h.key(Canvas.FIRE);
            else Thread.sleep(20);
        }
        h.key(Canvas.FIRE);
        assertTrue("play", h.waitScreen(6, 3000));
        long start = System.currentTimeMillis();
        while (h.num("state") != 2 && System.currentTimeMillis() < start + 5000) Thread.sleep(20);
    }

    /** Retries from the game-over menu into the given mission. */
    private static void enter(int level) throws Exception {
        toBriefing();
        // Set between the briefing and play, so the mission loaded in play is the one given.
        h.set("currentLevel", Byte.valueOf((byte) level));
        toPlay();
    }

    /** Moves the gun to the nearest enemy that can be hit and fires once it is steady. */
    private static void shootOnce() throws Exception {
        int[][] e = (int[][]) h.get("entities");
        int sel = h.num("targetIndex");
        int target = -1;
        for (int i = 0; i < 5; i++) {
            // Steady means state 0, or state 1 past frame 2, which is the only rising frame that
            // can be hit.
            boolean ready = e[i][1] == 0 || e[i][1] == 1 && e[i][2] > 2;
            if (ready && e[i][0] != 5 && e[i][0] != 8 && (target < 0 || Math.abs(i - sel) < Math.abs(target - sel))) {
                target = i;
            }
        }
        // Reloads when the clip is empty and spares remain, or always without rule 512. With 512
        // and no spares it falls through to waiting or aiming.
        if (h.num("ammo") == 0 && h.num("reserveAmmo") > 0 || h.num("ammo") == 0 && (h.num("levelFlags") & 512) == 0) {
            h.key(Canvas.DOWN);
        } else if (target < 0) {
            Thread.sleep(100);
        } else if (target != sel) {
            h.key(target < sel ? Canvas.LEFT : Canvas.RIGHT);
        } else if (h.num("weaponState") == 2 && h.num("aimPosition") == sel) {
            h.key(Canvas.FIRE);
        } else {
            Thread.sleep(30);
        }
    }

    private static void waitState(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (h.num("state") != state && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    /** Lowers a number the frame loop also writes, until the game has taken it. */
    private static void lower(String field, Number value) throws InterruptedException {
        // Always writes once (i == 0), then rewrites while the game holds a higher value, at most
        // 10 times over about 500 ms.
        for (int i = 0; i < 10 && (i == 0 || h.num(field) > value.intValue()); i++) {
            h.set(field, value);
            Thread.sleep(50);
        }
    }
}

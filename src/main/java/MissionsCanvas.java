import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.synorex.midp.BitmapFont;

public final class MissionsCanvas extends Canvas implements Runnable {

	private boolean firstRun = true;
	private Image[] sprites = null;
	private boolean[] itemUnlocked;
	private static MissionsMIDlet midlet;
	private static Random random;
	private Image[] weaponImages = null;
	private int screenWidth;
	private int screenHeight;
	private int playAreaTop;
	private int playAreaHeight;
	private int panelWidth;
	private int offsetX;
	private String resourceDirectory;
	private int textRows;

	private Image titleImage;
	private Image titleWarpImage;
	private Image torchImage;

	private byte screen;
	private byte state;

	/**
	 * Entity slots, one row per screen column 0-4: [0] type (row of attackDamage, stateAnimations
	 * and typeOffsets), [1] state (-1 free, 0 idle, 1 rise, 2 die, 3 attack, 4 hit, 5 hurt, 6
	 * teleport, 7 medkit pickup, 8 bomb pickup, 9 and 10 the items dropped under rules 8192 and
	 * 16384), [2] animation frame, [3] x, [4] y from the play area top, [5] health out of 100, [6]
	 * draw group, [7] attack delay in ms, [8] attack timer in ms, [9] 200 ms tick accumulator,
	 * [10] damage the entity deals, [11] trailing health for the HUD bar.
	 */
	private int[][] entities;
	/**
	 * Mission numbers shown on mission complete. 1 and -1 -1 is the state after a reset.
	 */
	private byte[] unlockedMissions = new byte[3];
	/**
	 * One entry per level 0-51: 0 locked, 1 open, 3 cleared. Progress counts, the level select and
	 * the save all read these values.
	 */
	private byte[] levelStates;
	private int screenFrames;
	private int titleWarpFrame;
	private boolean titleWarpForward;

	private String[] softKeyLabels;

	private boolean hasSoftKeyIcons = true;

	private int iconCount = 6;
	private Image[] menuImages = new Image[iconCount];
	private int[] softKeyIcons = new int[]{-1, -1};
	private boolean iconsLoaded;
	private Image muzzleFlashImage;
	private Image iconSheet;

	private int hudCount = 6;
	private Image[] hudImages = new Image[hudCount];

	private int briefingImageCount = 9;
	private Image[] briefingImages = new Image[briefingImageCount];
	private boolean blinkOn = false;
	private int levelFrames;

	private Image[] mpImages = new Image[2];
	/**
	 * Map markers for backdrops 1-6: [0],[1] offset, [2],[3] size, [4],[5] source in mp1. Row 0 is
	 * a placeholder.
	 */
	private final short[][] regionTable = {
		new short[0], {0, 1, 45, 58, 66, 0}, {34, 0, 34, 24, 0, 109}, {12, 3, 56, 78, 55, 58}, {13, 2, 28, 22, 34, 24}, {34, 0, 34, 24, 32, 0}, {0, 0, 55, 56, 0, 53}
	};

	/**
	 * Base position of each backdrop's marker on the map.
	 */
	private final short[][] regionOffsets = {
		new short[0], {68, 45}, {0, 104}, {0, 0}, {122, 98}, {0, 80}, {68, 73}
	};

	private byte chosenLevel;
	private boolean resetLevelSelect = true;
	private String[] menuLabels;

	private int menuLabelCount;

	private boolean upArrowPressed;
	private boolean downArrowPressed;
	private boolean languageSelected;

	private byte animState;
	private byte scrollUpState;
	private byte scrollDownState;
	private int scrollOffset;

	private boolean moreGamesEnabled;
	private boolean gmgDisplay;
	private String moreGamesUrl;
	private boolean hasMoreLines;
	private Image menuBackgroundImage;

	/**
	 * Title warp frames: [0],[1] offset, [2],[3] size, [4],[5] source, [6] extra x.
	 */
	private final int[][] titleWarpFrames = new int[][]{
		{6, 9, 31, 43, 52, 0, 0}, {6, 8, 50, 44, 83, 0, 0}, {6, 8, 81, 45, 0, 100, 0}, {0, 2, 71, 50, 0, 50, 34}, {0, 2, 62, 50, 81, 95, 64}, {0, 2, 70, 51, 71, 44, 99}, {0, 2, 52, 50, 0, 0, 118}
	};
	private static BitmapFont font;
	private static int titleFontId;
	private static int fontId;
	private static int wrapLineLimit;
	private String[] labels;
	private byte languageIndex = 0;
	private String[] helpTexts;
	private String aboutText;
	private String copyrightText;
	private String[] levelNames;
	private String[][] bootTable = null;
	private String[] languageNames;
	private String[] controlLabels;
	private SoundPlayer sound;

	private int shakeX = 0;
	private int shakeY = 0;
	private int hitFlashTimer;
	/**
	 * Red levels of the hit-flash lines, indexed by hitFlashTimer.
	 */
	private static final short[] fadeLevels;
	private boolean[] levelDone = new boolean[33];
	private int wipeProgress = 0;
	private int pressedKey;
	private int releasedKey;
	private int rowCursor;
	private boolean enemyAttacksEnabled;

	private int freeSlotCount;

	private static int soundDelay;
	private static long galleryTimer;
	private static byte galleryPreviousPage;
	private boolean resetMainMenu;
	private boolean teleportRequested;
	private Image backBuffer;
	private Graphics backGraphics;
	private byte weaponLowerOffset;

	private boolean flashPending;
	private boolean reloadStarted;
	private int teleportTargetSlot;
	private boolean teleporting;
	private boolean teleportRightward;

	private int teleportStep;
	private int teleportDistanceX;
	private int teleportDistanceY;

	private int anchorX;
	private int anchorY;
	private int teleportStepCount;

	private boolean reloading;
	private byte reloadFrames;
	private static boolean bombActive;
	private short[][] hitParticleSettings;
	private int[][] particles;

	private int particleCount;
	private String helpText;
	private InputStream bootStream;
	private int dataLength;

	private byte[] dataBuffer;

    private int frameCounter;
    private long frameStartTime;
    private long lastFrameTime;
    private long frameEndTime;
    private long sleepTime;
    private int frameDelta;
    private static String languageKey = "lang";
    private String[] texts;
    public byte soundMode = 2;
    private boolean vibrationEnabled = true;
    private boolean hasProgress;
    private byte reloadHintCount;
    private byte reloadHintBudget;
    private long lastSaveTime;
    /**
     * lastSaveTime as 13 characters, padded with spaces.
     */
    private byte[] timestampBuffer = new byte[13];
    private Image backdropImage;
    private Image logoImage;
    private Image splashImage;
    private Image endingImage;
    private byte returnScreen;
    private byte pendingScreen;
    private boolean bossBeatenOnce;
    private boolean bossDeathPending;
    /**
     * Frames between spawn attempts.
     */
    private byte spawnInterval = 15;
    /**
     * Direction and fire bits collected by keyPressed: 1 left, 2 right, 4 up, 8 down, 0x10 fire.
     * run() acts on them and then clears both the mask and pressedKey.
     */
    private byte keyMask;
    /**
     * weaponState values: 0 idle, 1 aiming, 2 steady, 3 just fired, 4 charging (weapon 3 only), 5
     * reloading, 6 cursor resting on a pickup.
     */
    private int weaponState;
    /**
     * Frames of steady aim for full damage; gear 4 lowers it to 2.
     */
    private int aimSteadyFrames = 3;
    private int recoilFrames = -1;
    private int targetIndex = 2;
    private int cursorX;
    private int cursorY;
    /**
     * Charge levels for a full shot; gear 4 lowers it to 7.
     */
    private int maxCharge = 10;
    private boolean fireHeld;
    private int chargeLevel;
    private long chargeTimer;
    private int cursorDirection = 0;
    /**
     * Aim slots swept at level start, from the centre out and back.
     */
    private byte[] introAimSequence = {2, 3, 4, 3, 2, 1, 0, 1, 2};
    private byte introAimIndex = 0;
    private boolean civilianShot;
    /**
     * Rounds per clip for weapons 0-3; gear 8 doubles them.
     */
    private byte[] clipSizes = {8, 2, 30, 12};
    private int aimPosition;
    private int weaponType;
    private int reloadTimer;
    private int attackCount;
    private boolean fireQueued;
    private byte fireRetryCount;
    private byte shakeFrames;
    /**
     * stunState is 1 while an enemy attack lands. During that time firing is blocked and the view
     * shakes, until the attack animation ends.
     */
    private int stunState;
    private byte ammo;
    private byte medkitCount;
    private byte fullHealCount;
    private byte bombCount;
    private byte savedMedkits;
    private byte savedFullHeals;
    private byte savedBombs;
    private int playerHealth;
    private byte gearFlags;
    /**
     * equippedGear holds one gear bit or 0. Bit 1 raises damage dealt by half. Bit 2 cuts damage
     * taken by a third outside escort levels. Bit 4 steadies the aim in 2 frames and fully charges
     * at 7. Bit 8 doubles the clip. The gear screen offers only 0, 1, 2, 4 and 8; bit 16 only
     * gates replays.
     */
    private byte equippedGear;
    private boolean healthDrainStopped;
    private byte currentLevel;
    private byte lastLevel;
    private long timeLeft;
    private byte requiredCount;
    private byte collectedCount;
    private byte reserveAmmo;
    private boolean specialItemTaken;
    private int killCount;
    private static int killTarget;
    private int levelNameScroll; // scroll offset of the text in the title box
    private boolean replayMode;
    private byte menuIndex;
    private byte menuCount;
    private byte mainMenuIndex;
    private byte subMenuIndex;
    private boolean inGallery;
    private byte gridCol;
    private byte gridCols;
    private byte gridRow;
    private byte gridRows;
    private byte page;
    private int screenTimer;
    private boolean blinkScheduled;
    private int blinkPeriod;
    private int blinkCounter;
    private int dotFrame;
    private byte maxLevel;

    private boolean endingSkippable;

    private int animDelay;
    /**
     * [aim slot][recoil frame] = {dx, dy} applied to the weapon.
     */
    private int[][][] recoilOffsets = {{{1, -2}, {2, -5}, {3, -9}}, {{0, -2}, {1, -5}, {1, -9}}, {{0, -2}, {0, -3}, {0, -9}},
            {{0, -2}, {-1, -5}, {-1, -9}}, {{0, -2}, {-1, -5}, {-1, -9}}};
    /**
     * [weapon][0] flash x per aim slot, [1] flash height above the play area bottom.
     */
    private int[][][] muzzleFlashOffsets = {{{40, 58, 78, 98, 123}, {41, 43, 47, 45, 41}},
            {{37, 59, 79, 105, 124}, {49, 49, 53, 50, 47}}, {{33, 56, 77, 104, 124}, {51, 52, 55, 52, 52}},
            {{34, 55, 77, 105, 128}, {51, 52, 55, 52, 47}}};
    private int rewardIcon;

    /**
     * The empty-clip prompt shows while this is above 0. Each reload lowers it and each dry shot
     * raises it.
     */
    private byte reloadPromptCount = 5;
    /**
     * Index 0 is full health (green) and 8 empty (red).
     */
    private static final int[] barColors = {65280, 10551040, 13827840, 16776960, 16765440, 16752640, 16737280, 16711680, 16711680};
    private boolean[] missionUnlockShown = new boolean[3];
    private byte completionPercent;

    private static String recordKey = "re2d2";
    private int enemiesSpawned = 0;
    // damage dealt by each entity type
    private int[] enemyAttackDamage = {16, 16, 60, 60, 72, 0, 16, 16, 0};
    private boolean bossKilled;
    private int aimSteadiness;
    private boolean attacking;
    private int attackDelay;
    private int maxEnemies;
    private byte killsSinceDrop;
    private byte waveSize;
    private byte waveSpawnCount;
    private boolean bonusUsed;
    private byte bombsPickedUp;

	private int levelOneWeapon;
	private byte rewardFlags;
	/**
	 * Rule bits from column 8 of levelSettings, tested with hasRule: 1 countdown clock, 2 the
	 * level is won when it runs out, 4 waves, 8 the first boss defeat does not end the level, 16
	 * only a 64 px window around the cursor is drawn, 32 escort in slot 2, 64 medkit drops, 128
	 * collect pickups instead of kills, 256 bomb drops, 512 limited reserve ammo, 1024 a medkit
	 * from every kill, 2048 health drain, 4096 no healing items, 8192 and 16384 one item dropped
	 * at half the kills, 32768 the alternate escort type. For example 320 = 256 + 64 means bomb
	 * and medkit drops.
	 */
	private int levelFlags;
	private int chargedShotHits;

    private byte                  colorIndex;
    private long                  currentTime;

	// weapon strips w1-w4: [0..5] frame x bounds, [6..10] x offset from the panel centre per aim slot, [11] frame height
	private final int[][] angleTable = {
		{0, 24, 48, 72, 96, 120, -52, -34, -14, 6, 31, 44},
		{0, 24, 48, 72, 96, 120, -55, -33, -13, 13, 32, 44},
		{0, 24, 48, 72, 96, 120, -59, -36, -15, 12, 32, 44},
		{0, 24, 48, 72, 96, 120, -58, -37, -15, 13, 36, 44}
	};
	// damage per enemy type: weapons 0-3 (handgun, shotgun, machine gun, charge), [4] bomb
	private final int[][] attackDamage = {
		{50, 100, 60, 120, 100},
		{50, 100, 60, 120, 100},
		{34, 60, 40, 70, 100},
		{34, 60, 40, 70, 100},
		{20, 35, 15, 35, 50},
		{100, 100, 100, 100, 100},
		{40, 80, 50, 100, 100},
		{40, 80, 50, 100, 100},
		{100, 100, 100, 100, 100}
	};
	// frame rects {x off, y off, w, h, src x, src y}: civilian 0-17, small 18-35, large 36-53, boss 54-74
	private static final short[][] spriteFrames = {
		{-10, -36, 20, 36, 0, 0}, {-10, -34, 20, 34, 0, 0}, {-10, -9, 20, 9, 0, 0}, {-10, -18, 20, 18, 0, 0}, {-10, -27, 20, 27, 0, 0}, {-10, -36, 20, 36, 0, 0},
		{-10, -27, 20, 27, 0, 0}, {-10, -18, 20, 18, 0, 0}, {-10, -9, 20, 9, 0, 0}, {-10, -4, 20, 4, 0, 0}, {-14, -36, 28, 36, 0, 0}, {-14, -40, 28, 36, 0, 0},
		{-14, -36, 28, 36, 0, 0}, {-7, -36, 20, 36, 0, 0}, {-13, -36, 20, 36, 0, 0}, {-6, -30, 20, 30, 0, 0}, {-14, -30, 20, 30, 0, 0}, {-10, -33, 20, 33, 0, 0},
		{-12, -40, 24, 40, 0, 0}, {-12, -38, 24, 38, 0, 0}, {-12, -10, 24, 10, 0, 0}, {-12, -20, 24, 20, 0, 0}, {-12, -30, 24, 30, 0, 0}, {-12, -40, 24, 40, 0, 0},
		{-12, -30, 24, 30, 0, 0}, {-12, -20, 24, 20, 0, 0}, {-12, -10, 24, 10, 0, 0}, {-12, -5, 24, 5, 0, 0}, {-16, -40, 32, 40, 0, 0}, {-16, -44, 32, 40, 0, 0},
		{-16, -40, 32, 40, 0, 0}, {-9, -40, 24, 40, 0, 0}, {-15, -40, 24, 40, 0, 0}, {-8, -34, 24, 34, 0, 0}, {-16, -34, 24, 34, 0, 0}, {-12, -37, 24, 37, 0, 0},
		{-14, -44, 28, 44, 0, 0}, {-14, -42, 28, 42, 0, 0}, {-14, -11, 28, 11, 0, 0}, {-14, -22, 28, 22, 0, 0}, {-14, -33, 28, 33, 0, 0}, {-14, -44, 28, 44, 0, 0},
		{-14, -33, 28, 33, 0, 0}, {-14, -22, 28, 22, 0, 0}, {-14, -11, 28, 11, 0, 0}, {-14, -5, 28, 5, 0, 0}, {-18, -44, 36, 44, 0, 0}, {-18, -48, 36, 44, 0, 0},
		{-18, -44, 36, 44, 0, 0}, {-11, -44, 28, 44, 0, 0}, {-17, -44, 28, 44, 0, 0}, {-10, -38, 28, 38, 0, 0}, {-18, -38, 28, 38, 0, 0}, {-14, -41, 28, 41, 0, 0},
		{-16, -52, 32, 52, 0, 0}, {-16, -50, 32, 50, 0, 0}, {-16, -13, 32, 13, 0, 0}, {-16, -26, 32, 26, 0, 0}, {-16, -39, 32, 39, 0, 0}, {-16, -52, 32, 52, 0, 0},
		{-16, -39, 32, 39, 0, 0}, {-16, -26, 32, 26, 0, 0}, {-16, -13, 32, 13, 0, 0}, {-16, -6, 32, 6, 0, 0}, {-20, -52, 40, 52, 0, 0}, {-20, -56, 40, 52, 0, 0},
		{-20, -52, 40, 52, 0, 0}, {-13, -52, 32, 52, 0, 0}, {-19, -52, 32, 52, 0, 0}, {-12, -46, 32, 46, 0, 0}, {-20, -46, 32, 46, 0, 0}, {-16, -49, 32, 49, 0, 0},
		{-16, -52, 32, 52, 0, 0}, {-8, -52, 16, 52, 0, 0}, {-4, -52, 8, 52, 0, 0}
	};
	// levels: formation, bg, weapon, target, enemy limit, attack delay / 130, health, time ms or spare rounds, rules
	private final int[][] levelSettings = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 1, 0, 6, 2, 26, 500, 0, 0},
		{1, 1, 0, 6, 2, 26, 500, 0, 64},
		{1, 1, 0, 6, 2, 26, 500, 60000, 1},
		{1, 2, 0, 7, 2, 26, 500, 0, 256},
		{2, 2, 0, 7, 2, 26, 500, 40, 512},
		{1, 2, 0, 8, 2, 25, 500, 0, 4},
		{2, 2, 0, 4, 3, 25, 500, 0, 192},
		{5, 3, 0, 8, 3, 25, 450, 0, 32},
		{7, 3, 0, 9, 3, 25, 500, 0, 16},
		{6, 3, 0, 6, 3, 24, 500, 0, 0},
		{2, 3, 1, 10, 3, 24, 500, 0, 320},
		{3, 4, 1, 10, 3, 24, 500, 0, 8256},
		{5, 4, 1, 10, 3, 24, 450, 0, 32},
		{4, 4, 1, 11, 3, 23, 500, 75000, 1},
		{2, 4, 1, 11, 3, 23, 500, 30, 512},
		{7, 5, 1, 12, 3, 23, 500, 0, 80},
		{4, 5, 1, 5, 3, 23, 500, 0, 192},
		{6, 5, 1, 99, 3, 22, 500, 60000, 3},
		{3, 5, 1, 13, 3, 22, 500, 0, 260},
		{6, 6, 1, 8, 3, 22, 500, 0, 256},
		{4, 6, 2, 14, 3, 22, 500, 0, 1024},
		{3, 6, 2, 14, 3, 21, 500, 100000, 1},
		{5, 6, 2, 14, 3, 21, 450, 0, 32800},
		{7, 1, 2, 15, 3, 21, 500, 0, 16},
		{4, 1, 2, 15, 3, 21, 500, 90, 512},
		{3, 1, 2, 12, 3, 20, 500, 0, 18432},
		{4, 2, 2, 16, 3, 20, 500, 0, 68},
		{2, 2, 2, 6, 3, 20, 500, 0, 192},
		{5, 2, 2, 17, 3, 20, 450, 0, 96},
		{6, 2, 2, 10, 3, 19, 500, 0, 64},
		{4, 3, 3, 18, 3, 19, 500, 0, 4096},
		{7, 3, 3, 18, 3, 19, 500, 120000, 17},
		{3, 3, 3, 18, 3, 19, 500, 48, 512},
		{4, 3, 3, 19, 3, 18, 500, 0, 8196},
		{5, 4, 3, 19, 3, 18, 400, 0, 32864},
		{3, 4, 3, 20, 3, 18, 500, 0, 8448},
		{4, 4, 3, 8, 3, 18, 500, 0, 1152},
		{7, 4, 3, 20, 3, 17, 500, 0, 20},
		{2, 5, 3, 21, 3, 17, 500, 120000, 65},
		{6, 5, 3, 12, 3, 17, 500, 0, 4096},
		{4, 5, 0, 22, 4, 17, 500, 0, 4100},
		{5, 5, 2, 22, 4, 16, 400, 0, 36896},
		{3, 6, 1, 10, 4, 16, 500, 0, 18496},
		{7, 6, 3, 23, 4, 16, 500, 0, 8208},
		{4, 6, 0, 23, 4, 16, 500, 80, 4608},
		{2, 6, 1, 8, 4, 15, 500, 0, 4288},
		{3, 1, 2, 24, 4, 15, 500, 110000, 257},
		{5, 2, 3, 24, 4, 15, 400, 0, 33824},
		{4, 3, 0, 25, 4, 15, 500, 90000, 67},
		{6, 6, 3, 14, 3, 14, 500, 0, 328},
		{0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 1, 0, 5, 1, 28, 500, 0, 0}
	};
	// positions {x, y}: 0-4 far row, 5-9 near row, 10 escort, 11 mid, 12 credits
	private final int[][] spawnPoints = {
		{20, 70}, {54, 70}, {88, 70}, {122, 70}, {156, 70}, {20, 100}, {54, 100}, {88, 100}, {122, 100}, {156, 100}, {88, 96}, {88, 84}, {88, 108}
	};
	// routes [formation][slot][variant] = {type, position, draw group}; 6 = boss then minions
	private final int[][][][] spawnTable = {
		{{{0, 0, 1}}, {{0, 1, 1}}, {{0, 2, 1}}, {{0, 3, 1}}, {{0, 4, 1}}},
		{{{0, 0, 1}, {1, 5, 3}}, {{0, 1, 1}, {1, 6, 3}}, {{0, 2, 1}, {1, 7, 3}}, {{0, 3, 1}, {1, 8, 3}}, {{0, 4, 1}, {1, 9, 3}}},
		{{{0, 0, 1}, {2, 0, 1}, {1, 5, 3}, {3, 5, 3}}, {{0, 1, 1}, {2, 1, 1}, {1, 6, 3}, {3, 6, 3}}, {{0, 2, 1}, {2, 2, 1}, {1, 7, 3}, {3, 7, 3}}, {{0, 3, 1}, {2, 3, 1}, {1, 8, 3}, {3, 8, 3}}, {{0, 4, 1}, {2, 4, 1}, {1, 9, 3}, {3, 9, 3}}},
		{{{6, 0, 1}, {2, 0, 1}, {7, 5, 3}, {3, 5, 3}}, {{6, 1, 1}, {2, 1, 1}, {7, 6, 3}, {3, 6, 3}}, {{6, 2, 1}, {2, 11, 2}, {7, 7, 3}, {3, 7, 3}}, {{6, 3, 1}, {2, 3, 1}, {7, 8, 3}, {3, 8, 3}}, {{6, 4, 1}, {2, 4, 1}, {7, 9, 3}, {3, 9, 3}}},
		{{{0, 0, 1}, {1, 5, 3}, {2, 0, 1}, {3, 5, 3}, {6, 0, 1}, {7, 5, 3}}, {{0, 1, 1}, {1, 6, 3}, {2, 1, 1}, {3, 6, 3}, {6, 1, 1}, {7, 6, 3}}, {{0, 2, 1}, {1, 7, 3}, {2, 2, 1}, {3, 7, 3}, {6, 2, 1}, {7, 7, 3}}, {{0, 3, 1}, {1, 8, 3}, {2, 3, 1}, {3, 8, 3}, {6, 3, 1}, {7, 8, 3}}, {{0, 4, 1}, {1, 9, 3}, {2, 4, 1}, {3, 9, 3}, {6, 4, 1}, {7, 9, 3}}},
		{{{0, 0, 1}, {1, 5, 3}, {6, 0, 1}, {7, 5, 3}}, {{0, 1, 1}, {1, 6, 3}, {6, 1, 1}, {7, 6, 3}}, {{0, 10, 2}}, {{0, 3, 1}, {1, 8, 3}, {6, 3, 1}, {7, 8, 3}}, {{0, 4, 1}, {1, 9, 3}, {6, 4, 1}, {7, 9, 3}}},
		{{{4, 0, 1}, {6, 5, 3}}, {{4, 1, 1}, {7, 6, 3}}, {{4, 2, 1}, {6, 7, 3}}, {{4, 3, 1}, {7, 8, 3}}, {{4, 4, 1}, {6, 9, 3}}},
		{{{0, 5, 3}, {1, 5, 3}, {6, 5, 3}, {7, 5, 3}}, {{0, 6, 3}, {1, 6, 3}, {6, 6, 3}, {7, 6, 3}}, {{0, 7, 3}, {1, 7, 3}, {6, 7, 3}, {7, 7, 3}}, {{0, 8, 3}, {1, 8, 3}, {6, 8, 3}, {7, 8, 3}}, {{0, 9, 3}, {1, 9, 3}, {6, 9, 3}, {7, 9, 3}}}
	};
	// [type][state 0 idle, 1 rise, 2 die, 3 attack, 4 hit, 5 hurt, 6 teleport] = frame rows
	private final int[][][] stateAnimations = {
		{{18, 19}, {20, 21, 22, 23}, {24, 25, 26, 27}, {28, 29, 30}, {31, 32}, {33, 34, 35}, {18}},
		{{18, 19}, {20, 21, 22, 23}, {24, 25, 26, 27}, {28, 29, 30}, {31, 32}, {33, 34, 35}, {18}},
		{{36, 37}, {38, 39, 40, 41}, {42, 43, 44, 45}, {46, 47, 48}, {49, 50}, {51, 52, 53}, {36}},
		{{36, 37}, {38, 39, 40, 41}, {42, 43, 44, 45}, {46, 47, 48}, {49, 50}, {51, 52, 53}, {36}},
		{{54, 55}, {56, 57, 58, 59}, {60, 61, 62, 63}, {64, 65}, {67, 68}, {69, 70, 71}, {72, 73, 72, 73}},
		{{0, 1}, {2, 3, 4, 5}, {6, 7, 8, 9}, {10, 11, 12}, {13, 14}, {15, 16, 17}, {0}},
		{{18, 19}, {20, 21, 22, 23}, {24, 25, 26, 27}, {28, 29, 30}, {31, 32}, {33, 34, 35}, {18}},
		{{18, 19}, {20, 21, 22, 23}, {24, 25, 26, 27}, {28, 29, 30}, {31, 32}, {33, 34, 35}, {18}},
		{{0, 1}, {2, 3, 4, 5}, {6, 7, 8, 9}, {10, 11, 12}, {13, 14}, {15, 16, 17}, {0}}
	};
	// [type]: timer bar x, y, crosshair x, y, unused, top y
	private final int[][] typeOffsets = {
		{-10, -46, 0, -27, 0, -40},
		{-10, -46, 0, -27, 0, -40},
		{-10, -50, 0, -30, 0, -44},
		{-10, -50, 0, -30, 0, -44},
		{-10, -58, 0, -35, 0, -52},
		{-10, -42, 0, -24, 0, -36},
		{-10, -46, 0, -27, 0, -40},
		{-10, -46, 0, -27, 0, -40},
		{-10, -42, 0, -24, 0, -36}
	};

	static {
		titleFontId = 0;
		fontId = 1;
		wrapLineLimit = 150;
		fadeLevels = new short[]{64, 164, 255, 164, 64};
		soundDelay = 1;
		galleryTimer = 750L;
		galleryPreviousPage = 0;
		bombActive = false;
	}

	public static MissionsMIDlet getMidlet() {
		return midlet;
	}

	/**
	 * Returns the size stored in GameConfig rather than the Canvas size. After initScreen the
	 * width is the 176 px panel, while screenWidth keeps the device width.
	 */
	public final int getHeight() {
		return GameConfig.getDisplayHeight();
	}

	public final int getWidth() {
		return GameConfig.getDisplayWidth();
	}

	/**
	 * Starts on the boot screen 25. Full-screen mode is set before any size is read.
	 */
	public MissionsCanvas(MissionsMIDlet midlet2) {
		screenFrames = 0;
		titleWarpFrame = 0;
		titleWarpForward = true;
		iconsLoaded = false;
		levelFrames = 0;
		menuLabels = null;
		menuLabelCount = 0;
		downArrowPressed = false;
		languageSelected = false;
		animState = 0;
		scrollUpState = 1;
		scrollDownState = 2;
		scrollOffset = 0;
		hasMoreLines = false;

		languageIndex = 0;
		bootTable = null;

		shakeX = 0;
		shakeY = 0;
		levelDone = new boolean[33];
		wipeProgress = 0;

		rowCursor = 0;
		enemyAttacksEnabled = true;

		resetMainMenu = true;
		backBuffer = null;

		reloadStarted = false;

		teleportTargetSlot = 0;
		teleporting = false;
		teleportRightward = false;

		teleportStep = 0;
		teleportDistanceX = 0;
		teleportDistanceY = 0;
		anchorX = 0;

		anchorY = 0;
		teleportStepCount = 0;

		// Per weapon: animation length, speed range, damping percent.
		hitParticleSettings = new short[][]{{9, 218, 60}, {5, 363, 70}, {9, 545, 50}, {18, 436, 35}};
		bootStream = null;
		// Holds the help text bytes read by loadResource.
		dataBuffer = new byte[4096];
		midlet = midlet2;

		setFullScreenMode(true);
		setScreen((byte) 25);
	}

	/**
	 * Records the device size first, then replaces the display width with the 176 px panel.
	 */
	public final void initScreen() {
		softKeyLabels = new String[2];
		GameConfig.setDisplayWidth(super.getWidth());
		GameConfig.setDisplayHeight(super.getHeight());
		GameConfig.loadConfig();
		if (GameConfig.getSelectKeyCode() == -1) {
			GameConfig.setSelectKeyCode(8);
		}
		screenHeight = getHeight();
		screenWidth = getWidth();
		offsetX = 0;
		panelWidth = 176;
		resourceDirectory = "md";
		// centre the fixed-width play area on the screen
		offsetX = (screenWidth - panelWidth) / 2;
		// On a 240 px wide screen, offsetX is 32 and every panel coordinate below is shifted by
		// it.
		GameConfig.setDisplayWidth(panelWidth);
		try {
			(font = new BitmapFont(2)).loadFont(fontId, "res/" + this.resourceDirectory + "/fsfr", (byte) 1, (byte) 4,
					(byte) 16, (short) 0, (byte) 1);
			font.loadFont(0, "res/" + this.resourceDirectory + "/title_font", (byte) 1, (byte) 6, (byte) 16, (short) 110,
					(byte) 0);
		} catch (Exception ex) {
		}
	}

	// Loads one step of resources per call; a failed step is retried on the next call.
	private void loadScreenResources() {
		// Soft key labels and icons are cleared before each step; the loading screen shows none.
		try {
			setSoftKey(0, "");
			setSoftKey(1, "");
			if (hasSoftKeyIcons) {
				softKeyIcons[0] = -1;
				softKeyIcons[1] = -1;
			}
			switch (state) {
			case 1: {
				// The play area is 132 px tall, starting at y 28.
				this.playAreaHeight = 132;
				this.playAreaTop = 28;
				this.entities = new int[5][12];
				this.itemUnlocked = new boolean[14];
				this.firstRun = false;
				random = new Random();
				this.particles = new int[30][11];
				this.moreGamesEnabled = getMoreGamesLink() != null;
				if (this.moreGamesEnabled) {
					moreGamesUrl = getMoreGamesLink();
				}
				String appProperty;
				this.gmgDisplay = (appProperty = midlet.getAppProperty("CAPCOM-GMG-Display")) != null
						&& appProperty.equals("true");
				break;
			}
			case 2: {
				menuBackgroundImage = Image.createImage("/res/" + this.resourceDirectory + "/splash.png");
				titleImage = Image.createImage("/res/" + this.resourceDirectory + "/title.png");
				titleWarpImage = Image.createImage("/res/" + this.resourceDirectory + "/title_warp.png");
				torchImage = Image.createImage("/res/" + this.resourceDirectory + "/tch.png");
				iconSheet = Image.createImage("/res/" + this.resourceDirectory + "/icons.png");
				muzzleFlashImage = Image.createImage("/res/" + this.resourceDirectory + "/mf.png");
				hudImages[0] = Image.createImage("/res/" + this.resourceDirectory + "/watch.png");
				hudImages[1] = Image.createImage("/res/" + this.resourceDirectory + "/life_bar.png");

				hudImages[3] = Image.createImage("/res/" + this.resourceDirectory + "/tbt.png");
				hudImages[4] = Image.createImage("/res/" + this.resourceDirectory + "/tbf.png");
				hudImages[5] = Image.createImage("/res/" + this.resourceDirectory + "/tbb.png");
				briefingImages[0] = Image.createImage("/res/" + this.resourceDirectory + "/ing0.png");
				briefingImages[1] = Image.createImage("/res/" + this.resourceDirectory + "/ing1.png");
				briefingImages[2] = Image.createImage("/res/" + this.resourceDirectory + "/ing2.png");
				briefingImages[3] = Image.createImage("/res/" + this.resourceDirectory + "/ing3.png");
				briefingImages[4] = Image.createImage("/res/" + this.resourceDirectory + "/ing4.png");
				briefingImages[5] = Image.createImage("/res/" + this.resourceDirectory + "/ing5.png");
				briefingImages[6] = Image.createImage("/res/" + this.resourceDirectory + "/ing6.png");
				briefingImages[7] = Image.createImage("/res/" + this.resourceDirectory + "/ing7.png");
				briefingImages[8] = Image.createImage("/res/" + this.resourceDirectory + "/ing8.png");
				int n2 = 0;
				while (n2 < 2) {
					this.mpImages[n2] = Image.createImage("/res/" + this.resourceDirectory + "/mp" + n2 + ".png");
					++n2;
				}
				break;
			}
			case 3: {
				weaponImages = new Image[4];
				weaponImages[0] = Image.createImage("/res/" + this.resourceDirectory + "/w1.png");
				weaponImages[1] = Image.createImage("/res/" + this.resourceDirectory + "/w2.png");
				weaponImages[2] = Image.createImage("/res/" + this.resourceDirectory + "/w3.png");
				weaponImages[3] = Image.createImage("/res/" + this.resourceDirectory + "/w4.png");

				break;
			}
			case 4: {
				GameConfig.collectGarbage();
				sprites = new Image[9];
				sprites[0] = Image.createImage("/res/" + this.resourceDirectory + "/elz.png");
				sprites[1] = Image.createImage("/res/" + this.resourceDirectory + "/esz.png");
				sprites[2] = Image.createImage("/res/" + this.resourceDirectory + "/elh.png");
				sprites[3] = Image.createImage("/res/" + this.resourceDirectory + "/esh.png");
				break;
			}
			case 5: {
				sprites[4] = Image.createImage("/res/" + this.resourceDirectory + "/en.png");
				sprites[5] = Image.createImage("/res/" + this.resourceDirectory + "/civ.png");
				sprites[6] = Image.createImage("/res/" + this.resourceDirectory + "/elzp.png");
				sprites[7] = Image.createImage("/res/" + this.resourceDirectory + "/eszp.png");
				sprites[8] = Image.createImage("/res/" + this.resourceDirectory + "/fciv.png");
				break;
			}
			case 6: {
				GameConfig.collectGarbage();
				labels = new String[137];
				loadStrings(labels, "all", 1, 137);
				levelNames = new String[52];
				loadStrings(levelNames, "names", 1, 52);
				helpTexts = new String[33];
				this.helpTexts[0] = this.labels[71];
				this.helpTexts[1] = new StringBuffer().append("[alt]").append(this.labels[72]).toString();
				this.helpTexts[2] = new StringBuffer().append("[alt]").append(this.labels[73]).toString();
				this.helpTexts[3] = "";
				this.helpTexts[4] = this.labels[74];
				this.helpTexts[5] = new StringBuffer().append("[alt]").append(this.labels[75]).toString();
				this.helpTexts[6] = new StringBuffer().append("[alt]").append(this.labels[76]).toString();
				this.helpTexts[7] = "";
				this.helpTexts[8] = this.labels[77];
				this.helpTexts[9] = new StringBuffer().append("[alt]").append(this.labels[78]).toString();
				this.helpTexts[10] = new StringBuffer().append("[alt]").append(this.labels[79]).toString();
				this.helpTexts[11] = "";
				this.helpTexts[12] = this.labels[80];
				this.helpTexts[13] = new StringBuffer().append("[alt]").append(this.labels[81]).toString();
				this.helpTexts[14] = new StringBuffer().append("[alt]").append(this.labels[82]).toString();
				this.helpTexts[15] = "";
				this.helpTexts[16] = this.labels[83];
				this.helpTexts[17] = new StringBuffer().append("[alt]").append(this.labels[84]).toString();
				this.helpTexts[18] = "";
				this.helpTexts[19] = this.labels[85];
				this.helpTexts[20] = new StringBuffer().append("[alt]").append(this.labels[86]).toString();
				this.helpTexts[21] = new StringBuffer().append("[alt]").append(this.labels[87]).toString();
				this.helpTexts[22] = "";
				this.helpTexts[23] = "(If available)";
				this.helpTexts[24] = "";
				this.helpTexts[25] = "MENU SELECT";
				this.helpTexts[26] = "[alt]SELECT";
				this.helpTexts[27] = "[alt]LEFT SOFT KEY";
				this.helpTexts[28] = "";
				this.helpTexts[29] = "Pause/Back";
				this.helpTexts[30] = "[alt]BACK/CLEAR";
				this.helpTexts[31] = "[alt]RIGHT SOFT KEY";
				this.helpTexts[32] = "";
				this.aboutText = new StringBuffer().append(midlet.getAppProperty("MIDlet-Name")).append("\n\n")
						.append(this.labels[131]).append(" ").append(midlet.getAppProperty("MIDlet-Version"))
						.append("\n\n").append(this.labels[133]).append("\n\n").append(this.labels[132]).append("\n")
						.append(this.labels[134]).toString();
				this.copyrightText = this.labels[134];
				this.loadResource("help.txt");
				this.bytesToText();
				controlLabels = new String[9];
				controlLabels[0] = labels[116];
				controlLabels[1] = labels[116];
				controlLabels[2] = labels[117];
				controlLabels[3] = labels[117];
				controlLabels[4] = labels[118];
				controlLabels[5] = labels[119];
				controlLabels[6] = labels[116];
				controlLabels[7] = labels[116];
				controlLabels[8] = labels[119];
				break;
			}
			case 7: {
				GameConfig.collectGarbage();
				sound = new SoundPlayer(this);
				break;
			}
			case 8: {
				// Last step: state -1 is set after setScreen so that the increment in run() leaves
				// screen 38 at state 0.
				setScreen((byte) 38);
				this.state = -1;
				break;
			}
			default:
				break;
			}
			saveLanguage(languageIndex);
		} catch (Exception ex) {
			GameConfig.collectGarbage();
			// Undoes the step so that run()'s increment repeats it next frame.
			--state;
		}
		languageSelected = true;
	}

	/**
	 * Reads only once: one language name, then two strings per language. [0] is drawn on the
	 * loading screen and [1] titles the language screen. A short or missing resource leaves the
	 * rest null.
	 */
	private void loadBootTable() {
		if (bootTable != null) {
			return;
		}
		DataInputStream dataInputStream = null;
		this.languageNames = new String[1];
		this.bootTable = new String[1][2];
		try {
			dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/boot"));
			int n = 0;
			while (n < 1) {
				this.languageNames[n] = dataInputStream.readUTF();
				++n;
			}

			n = 0;
			while (n < 1) {
				int n2 = 0;
				while (n2 < 2) {
					this.bootTable[n][n2] = dataInputStream.readUTF();
					++n2;
				}
				++n;
			}
		} catch (Exception readError) {
			// missing or short boot data leaves the remaining entries null
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (Exception closeError) {
				}
			}
		}
	}

	/**
	 * Only level 1 is open after a reset.
	 */
	private void resetLevels() {
		int n = 0;
		while (n < 52) {
			this.levelStates[n] = 0;
			++n;
		}
		this.levelStates[1] = 1;
	}

	/**
	 * Cheat unlock: levels 0-49 are cleared and 50 is open.
	 */
	private void unlockAll() {
		int n = 0;
		while (n < 50) {
			this.levelStates[n] = 3;
			++n;
		}
		this.levelStates[50] = 1;
	}

    /**
     * One game frame. It applies a queued screen change, handles the key pressed since the last
     * frame, updates the current screen, then repaints and sleeps. Finally it reschedules itself
     * with callSerially. An exception returns before that call, so it also ends the frame loop.
     */
    public final void run() {
        try {
            // During play the level-end check sets pendingScreen instead of calling setScreen. The
            // switch then happens at the start of the next frame, not halfway through the update
            // that decided it.
            if (pendingScreen != 0) {
                screen = pendingScreen;
                pendingScreen = 0;
            }
            // Debug toggles bound to number keys
            int key = pressedKey;
            if (GameConfig.isCheatsEnabled()) {
                switch (key) {
                    case UP:
                    case KEY_NUM2:
                        PortingOptions.setUseRealize(!PortingOptions.isUseRealize());
                        break;
                    case LEFT:
                    case KEY_NUM4:
                        PortingOptions.setUseClose(!PortingOptions.isUseClose());
                        break;
                    case FIRE:
                    case KEY_NUM5:
                        PortingOptions.setUseOnlyOnePlayer(!PortingOptions.isUseOnlyOnePlayer());
                        break;
                    case KEY_NUM0:
                        saveGame();
                        break;
                    case KEY_NUM1:
                        PortingOptions.setUseDeallocate(!PortingOptions.isUseDeallocate());
                        break;
                    case KEY_NUM3:
                        PortingOptions.setUsePrefetch(!PortingOptions.isUsePrefetch());
                        break;
                    default:
                        break;
                }
            }
            inputHandled: {
                if (pressedKey != 0) {
                    if (GameConfig.isCheatsEnabled() && pressedKey == KEY_NUM7) {
                        state = 2;
                        setScreen((byte) 28);
                        screenTimer = 0;
                        pressedKey = 0;
                    } else {
                        // Soft keys
                        if (screen != 26 && screen != 27 && screen != 25 && screen != 28 && screen != 9 && screen != 34) {
                            // Right soft key means back (state 21) and left soft key means select
                            // (state 20), except on the boot, loading, exit, win, game-over and
                            // credits screens.
                            if (pressedKey == GameConfig.getRightKeyCode()) {
                                if (state != 0) {
                                    state = 21;
                                }
                            } else if (pressedKey == GameConfig.getLeftKeyCode() && screen != 6 && screen != 28 && state != 0) {
                                state = 20;
                            }
                        } else if (pressedKey == GameConfig.getRightKeyCode() && screen != 28 && screen != 9 && screen != 34 && screen != 26) {
                            // On the boot and loading screens the right soft key exits: screen 26
                            // calls exitApp in the update below.
                            screen = 26;
                            break inputHandled;
                        }
                        pressedKey = mapKey(pressedKey);
                        switch (screen) {
                            case 2:
                            case 7:
                            case 8:
                            case 10:
                            case 11:
                            case 14:
                            case 19:
                            case 22:
                            case 23:
                            case 24:
                            case 32:
                            case 35:
                            case 38:
                            case 40:
                                // Vertical menus wrap at both ends. Fire counts only after 2
                                // frames on the screen, so a key still held from the previous menu
                                // does not select at once.
                                if ((keyMask & 4) != 0) {
                                    menuIndex = menuIndex == 0 ? (byte) (menuCount - 1) : (byte) (menuIndex - 1);
                                    if (screen == 3 && menuIndex == 1 && !hasProgress) {
                                        menuIndex--;
                                    }
                                    upArrowPressed = true;
                                }
                                if ((keyMask & 8) != 0) {
                                    menuIndex = menuIndex < (byte) (menuCount - 1) ? (byte) (menuIndex + 1) : (byte) 0;
                                    if (screen == 3 && menuIndex == 1 && !hasProgress) {
                                        menuIndex++;
                                    }
                                    downArrowPressed = true;
                                }
                                if ((keyMask & 0x10) != 0 && screenFrames > 2) {
                                    state = 10;
                                    upArrowPressed = false;
                                    downArrowPressed = false;
                                    if (screen != 14 && screen != 10) {
                                        if (screen == 7) {
                                            resetMainMenu = true;
                                        }
                                        break;
                                    }
                                    // Only the pause and options menus remember the row, so they
                                    // reopen on it.
                                    subMenuIndex = menuIndex;
                                }
                                break;
                            case 3:
                                // The main menu does not move menuIndex here. drawTitleMenu
                                // scrolls and moves the selection when its animation ends.
                                if ((keyMask & 4) != 0) {
                                    animState = scrollUpState;
                                    upArrowPressed = true;
                                }
                                if ((keyMask & 8) != 0) {
                                    animState = scrollDownState;
                                    downArrowPressed = true;
                                }
                                // The left soft key also selects on the main menu.
                                if ((keyMask & 0x10) == 0 && pressedKey != GameConfig.getLeftKeyCode() || screenFrames <= 2) {
                                    break;
                                }
                                state = 10;
                                upArrowPressed = false;
                                downArrowPressed = false;
                                mainMenuIndex = menuIndex;
                                subMenuIndex = 0;
                                break;
                            case 31:
                                if ((keyMask & 2) != 0) {
                                    // Map screen, right key. Rows hold levels 0, 1, 2-4, 5-9,
                                    // 10-16, 17-25 and 26-36, each row 2 longer than the one
                                    // before. This step adds the row length minus one, so 3 (row
                                    // 2-4, length 5) becomes 7 before case 4 below runs. Anything
                                    // past the last row goes to 1.
                                    byte current = currentLevel;
                                    int rowLength = 1;
                                    int rowStart = 0;
                                    int rowEnd = 1;
                                    int row = 0;
                                    while (true) {
                                        byte target;
                                        if (row < 7) {
                                            if (current < rowStart || current >= rowEnd) {
                                                rowStart = rowEnd;
                                                rowEnd += rowLength;
                                                rowLength += 2;
                                                row++;
                                                continue;
                                            }
                                            target = (byte) (current + rowLength - 2);
                                        } else {
                                            target = 0;
                                        }
                                        currentLevel = (byte) (target + 1);
                                        break;
                                    }
                                }
                                // Map screen, left key. The explicit cases send each row's first
                                // entries to fixed levels. The ranges step back by a fixed amount
                                // per row, so 7 becomes 3 and 30 becomes 20; anything else goes to
                                // 1.
                                if ((keyMask & 1) != 0) {
                                    byte current;
                                    byte target;
                                    switch (current = currentLevel) {
                                        case 1:
                                            target = 43;
                                            break;
                                        case 2:
                                            target = 1;
                                            break;
                                        case 3:
                                            target = 1;
                                            break;
                                        case 4:
                                            target = 1;
                                            break;
                                        case 5:
                                            target = 2;
                                            break;
                                        case 9:
                                            target = 4;
                                            break;
                                        case 10:
                                            target = 5;
                                            break;
                                        case 16:
                                            target = 9;
                                            break;
                                        case 17:
                                            target = 10;
                                            break;
                                        case 25:
                                            target = 16;
                                            break;
                                        case 26:
                                            target = 17;
                                            break;
                                        case 36:
                                            target = 25;
                                            break;
                                        case 37:
                                            target = 26;
                                            break;
                                        case 49:
                                            target = 36;
                                            break;
                                        default:
                                            target = current > 37 && current < 49 ? (byte) (current - 12)
                                                    : current > 26 && current < 37 ? (byte) (current - 10)
                                                    : current > 17 && current < 25 ? (byte) (current - 8)
                                                    : current > 10 && current < 16 ? (byte) (current - 6)
                                                    : current > 5 && current < 9 ? (byte) (current - 4) : (byte) 1;
                                            break;
                                    }
                                    currentLevel = target;
                                }
                            // The map screen has no break above, so the step and the 1..50 clamp
                            // of this case also apply to it.
                            case 4:
                                if ((keyMask & 1) != 0) {
                                    currentLevel--;
                                    if (currentLevel == 0) {
                                        currentLevel = 1;
                                    }
                                    levelNameScroll = -20;
                                    levelFrames = 0;
                                }
                                if ((keyMask & 2) != 0) {
                                    currentLevel++;
                                    levelNameScroll = -20;
                                    levelFrames = 0;
                                }
                                // Level select keeps currentLevel within 1..50. State 2 of screen
                                // 4 also caps it at maxLevel.
                                if (currentLevel < 1) {
                                    currentLevel = 1;
                                } else if (currentLevel >= 50) {
                                    currentLevel = 50;
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    upArrowPressed = false;
                                    downArrowPressed = false;
                                    levelFrames = 0;
                                }
                                break;
                            case 6:
                            case 28:
                                {
                                    if ((keyMask & 8) != 0) {
                                        // Start a reload unless the clip is already full
                                        if (ammo != clipSizes[weaponType] * (equippedGear == 8 ? 2 : 1)) {
                                            // A full clip (doubled with gear 8) means down does
                                            // nothing. A reload cannot start while one is running
                                            // (5) or right after a shot (3).
                                            if (weaponState != 5 && weaponState != 3) {
                                                weaponState = 5;
                                                reloading = true;
                                                reloadStarted = true;
                                            }
                                        }
                                    } else {
                                        if ((keyMask & 1) != 0) {
                                            moveLeft();
                                        }
                                        if ((keyMask & 2) != 0) {
                                            moveRight();
                                        }
                                        if ((keyMask & 0x10) != 0) {
                                            fire();
                                        }
                                    }
                                    // Any direction key cancels the aim or charge and resets
                                    // steadiness.
                                    if ((keyMask & 8) != 0 || (keyMask & 1) != 0 || (keyMask & 2) != 0 || (keyMask & 4) != 0) {
                                        releaseTrigger();
                                        resetAim();
                                    }
                                    if (pressedKey == KEY_NUM3 || pressedKey == KEY_STAR) {
                                        // A medkit restores 190 up to the 500 cap, so 400 becomes
                                        // 500. It is not spent at full health.
                                        if (canAct() && medkitCount > 0 && playerHealth != 500) {
                                            playerHealth = playerHealth + 190 > 500 ? 500 : playerHealth + 190;
                                            medkitCount--;
                                        }
                                    }
                                    if (pressedKey == KEY_NUM0) {
                                        if (canAct() && fullHealCount > 0 && playerHealth != 500) {
                                            playerHealth = 500;
                                            fullHealCount--;
                                        }
                                    }
                                    if (pressedKey != KEY_NUM1 && pressedKey != KEY_POUND) {
                                        break;
                                    }
                                    // Bomb hits every enemy on screen
                                    if (canAct() && stunState != 1 && bombCount > 0) {
                                        // bombActive is set again before each tryAttack because
                                        // canAct consumes it once. Bomb damage is column 4 of
                                        // attackDamage. Slots in teleport state get their attack
                                        // timer reset.
                                        for (int i = 0; i < entities.length; i++) {
                                            bombActive = true;
                                            if (entities[i][1] != -1) {
                                                if (entities[i][1] == 6) {
                                                    entities[i][8] = 0;
                                                }
                                                tryAttack(i, attackDamage[entities[i][0]][4], true, false);
                                            }
                                            shakeFrames = 5;
                                        }
                                        bombActive = false;
                                        bombCount--;
                                        spawnParticles(88, 130, 11, 0);
                                    }
                                    break;
                                }
                            case 12:
                            case 20:
                                // The grid wraps both ways. gridRows and gridCols come from
                                // drawItemGrid or the gear screen.
                                if ((keyMask & 4) != 0) {
                                    gridRow = gridRow == 0 ? (byte) (gridRows - 1) : (byte) (gridRow - 1);
                                }
                                if ((keyMask & 8) != 0) {
                                    gridRow = gridRow < (byte) (gridRows - 1) ? (byte) (gridRow + 1) : (byte) 0;
                                }
                                if ((keyMask & 1) != 0) {
                                    gridCol = gridCol == 0 ? (byte) (gridCols - 1) : (byte) (gridCol - 1);
                                }
                                if ((keyMask & 2) != 0) {
                                    gridCol = gridCol < (byte) (gridCols - 1) ? (byte) (gridCol + 1) : (byte) 0;
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    upArrowPressed = false;
                                    downArrowPressed = false;
                                }
                                break;
                            case 13:
                            case 18:
                            case 21:
                            case 29:
                            case 30:
                            case 37:
                            case 39:
                                // The about and help pages scroll only when their text does not
                                // fit. drawTextList clamps page afterwards.
                                if (screen != 18 && screen != 39) {
                                    if ((keyMask & 4) != 0) {
                                        page--;
                                    }
                                    if ((keyMask & 8) != 0) {
                                        page++;
                                    }
                                } else if (hasMoreLines) {
                                    if ((keyMask & 4) != 0) {
                                        page--;
                                    }
                                    if ((keyMask & 8) != 0) {
                                        page++;
                                    }
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    upArrowPressed = false;
                                    downArrowPressed = false;
                                }
                                break;
                            case 16:
                                if ((keyMask & 2) != 0) {
                                    // Either key toggles soundMode between 0 and 1. The starting
                                    // value 2 does not survive the first press.
                                    if (++soundMode > 1) {
                                        soundMode = 0;
                                    }
                                    state = 10;
                                    break;
                                }
                                if ((keyMask & 1) != 0) {
                                    if (--soundMode < 0) {
                                        soundMode = 1;
                                    }
                                    state = 10;
                                    break;
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 20;
                                    upArrowPressed = false;
                                    downArrowPressed = false;
                                }
                                break;
                            case 17:
                                if ((keyMask & 1) == 0 && (keyMask & 2) == 0) {
                                    if ((keyMask & 0x10) != 0) {
                                        state = 20;
                                        upArrowPressed = false;
                                        downArrowPressed = false;
                                    }
                                    break;
                                }
                                vibrationEnabled = !vibrationEnabled;
                                state = 10;
                                break;
                            case 33:
                            case 34:
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    upArrowPressed = false;
                                    downArrowPressed = false;
                                }
                                break;
                            default:
                                break;
                        }
                        keyMask = 0;
                        pressedKey = 0;
                    }
                }
            }
            // Key release matters only in play, where releasing fire shoots the charge weapon and
            // stops automatic fire.
            if (releasedKey != 0) {
                if (screen == 6) {
                    try {
                        releasedKey = mapKey(releasedKey);
                    } catch (Exception e) {}
                    if (releasedKey == FIRE || releasedKey == KEY_NUM5) {
                        releaseTrigger();
                        resetAim();
                    }
                }
                releasedKey = 0;
            }
            lastFrameTime = frameStartTime;
            frameStartTime = System.currentTimeMillis();
            frameCounter++;
            screenFrames++;
            levelFrames++;
            // frameDelta is the wall time in ms between frame starts; every timer below uses it.
            frameDelta = (int) (frameStartTime - lastFrameTime);
            // Finished sound players are released every other frame, and only outside gameplay
            // screens.
            if (soundDelay > 0) {
                soundDelay--;
            } else {
                if (sound != null) {
                    boolean inGame;
                    switch (screen) {
                        case 6:
                        case 8:
                        case 9:
                        case 16:
                        case 28:
                        case 29:
                        case 30:
                        case 34:
                            inGame = true;
                            break;
                        default:
                            inGame = false;
                            break;
                    }
                    if (!inGame) {
                        SoundPlayer.releaseFinishedPlayer();
                    }
                }
                soundDelay = 1;
            }
            // Screen state rule shared by every case below: 0 sets the screen up on its first
            // frame, 2 is idle, 10 is fire, 20 is the left soft key, and 21 is the right soft key
            // (back). setScreen puts every new screen into state 0, so any state set just before a
            // setScreen call is lost.
            screenUpdate: switch (screen) {
                case 2:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 3;
                            updateCompletionPercent();
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (menuIndex == 0) {
                                setScreen((byte) 4);
                                break;
                            }
                            if (menuIndex == 1) {
                                setScreen((byte) 11);
                                break;
                            }
                            if (menuIndex == 2) {
                                setScreen((byte) 31);
                            }
                            break;
                        case 21:
                            setScreen((byte) 3);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (state) {
                        case 0:
                            {
                                setSoftKey(0, labels[3]);
                                setSoftKey(1, labels[0]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = 0;
                                    softKeyIcons[1] = 4;
                                }
                                hasProgress = anyLevelCleared();
                                resetLevelSelect = true;
                                if (moreGamesEnabled) {
                                    menuCount = 7;
                                } else {
                                    menuCount = 6;
                                }
                                if (resetMainMenu) {
                                    menuIndex = hasProgress ? (byte) 1 : (byte) 0;
                                    subMenuIndex = 0;
                                    resetMainMenu = false;
                                } else {
                                    menuIndex = mainMenuIndex;
                                }
                                menuLabels = new String[menuCount];
                                menuLabelCount = menuLabels.length;
                                if (screen == 3) {
                                    menuLabels[0] = labels[9];
                                    menuLabels[1] = labels[8];
                                    menuLabels[2] = labels[17];
                                    menuLabels[3] = "HELP";
                                    menuLabels[4] = labels[26];
                                    menuLabels[5] = labels[19];
                                    if (moreGamesEnabled) {
                                        menuLabels[6] = labels[135];
                                    }
                                }
                                state = 2;
                                break;
                            }
                        case 10:
                        case 20:
                            switch (menuIndex) {
                                case 0:
                                    if (hasProgress) {
                                        setScreen((byte) 32);
                                        break;
                                    }
                                    setScreen((byte) 4);
                                    break;
                                case 1:
                                    menuIndex = 0;
                                    setScreen((byte) 2);
                                    break;
                                case 2:
                                    menuIndex = 0;
                                    setScreen((byte) 14);
                                    break;
                                case 3:
                                    texts = font.wrapText(helpText, 150, fontId, wrapLineLimit);
                                    setScreen((byte) 39);
                                    break;
                                case 4:
                                    texts = font.wrapText(aboutText, 150, fontId, wrapLineLimit);
                                    setScreen((byte) 18);
                                    break;
                                case 5:
                                    setScreen((byte) 24);
                                    break;
                                case 6:
                                    setScreen((byte) 40);
                                    state = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 21:
                            setScreen((byte) 24);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (resetLevelSelect) {
                                if (currentLevel < 1) {
                                    currentLevel = 1;
                                } else if (currentLevel >= 50) {
                                    currentLevel = 50;
                                }
                                // The first entry picks the highest open level. Later entries
                                // return to the level last chosen.
                                currentLevel = chosenLevel = highestLevel();
                                maxLevel = currentLevel;
                                resetLevelSelect = false;
                            }
                            maxLevel = highestLevel();
                            currentLevel = chosenLevel;
                            state = 2;
                            break;
                        case 2:
                            if (currentLevel > maxLevel) {
                                currentLevel = maxLevel;
                            }
                            break;
                        case 10:
                        case 20:
                            // Only open (1) or cleared (3) levels can start.
                            if (levelStates[currentLevel] != 1 && levelStates[currentLevel] != 3) {
                                state = 2;
                                break;
                            }
                            replayMode = false;
                            chosenLevel = currentLevel;
                            setScreen((byte) 21);
                            break;
                        case 21:
                            menuIndex = 0;
                            setScreen((byte) 3);
                            break;
                        default:
                            break;
                    }
                    break;
                case 28:
                    // The level-won screen keeps the game running behind its banner for 3400 ms.
                    // After that it goes to the ending (level 50), to the reward screen for reward
                    // levels, or to mission complete. There is no break, so before the timeout it
                    // falls through into the gameplay update below.
                    if ((screenTimer += frameDelta) > 3400) {
                        if (replayMode) {
                            setScreen((byte) 8);
                            break;
                        }
                        if (currentLevel == 50) {
                            GameConfig.reportBusyTime();
                            setScreen((byte) 29);
                            break;
                        }
                        GameConfig.reportBusyTime();
                        // These are the levels prepareReward has a reward for.
                        if (currentLevel == 10 || currentLevel == 12 || currentLevel == 20 || currentLevel == 26 || currentLevel == 30
                                || currentLevel == 34 || currentLevel == 36 || currentLevel == 40) {
                            setScreen((byte) 30);
                            break;
                        }
                        setScreen((byte) 8);
                        break;
                    }
                case 6:
                    {
                        switch (state) {
                            case 0:
                                sound.stop();
                                civilianShot = false;
                                setSoftKey(0, "");
                                setSoftKey(1, labels[4]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = -1;
                                    softKeyIcons[1] = 2;
                                }
                                loadLevel();
                                // Item counts are saved when a level starts, so quitting or
                                // retrying restores them. The cheat jump to screen 28 skips this.
                                if (screen == 6) {
                                    savedMedkits = medkitCount;
                                    savedFullHeals = fullHealCount;
                                    savedBombs = bombCount;
                                }
                                // Rule 4096 levels start without healing items. Mission complete
                                // hands the saved counts back.
                                if (hasRule(4096)) {
                                    medkitCount = 0;
                                    fullHealCount = 0;
                                }
                                // Gear 4 steadies the aim in 2 frames instead of 3 and fully
                                // charges at 7 instead of 10.
                                if (equippedGear == 4) {
                                    aimSteadyFrames = 2;
                                    maxCharge = 7;
                                } else {
                                    aimSteadyFrames = 3;
                                    maxCharge = 10;
                                }
                                texts = null;
                                if (currentLevel > 40) {
                                    playSound((byte) 17, (byte) 0);
                                } else {
                                    playSound((byte) 16, (byte) 0);
                                }
                                state = 1;
                                break;
                            case 1:
                                {
                                    if (hasRule(16)) {
                                        updateCursor(false);
                                    }
                                    // Sweep the aim across the slots before play starts
                                    if (frameCounter % 2 == 0) {
                                        // The intro sweep steps through the 9 aim positions, one
                                        // every other frame. It then waits three more even frames
                                        // before play starts (index 9, 10, 11).
                                        if (introAimIndex < introAimSequence.length) {
                                            aimPosition = introAimSequence[introAimIndex++];
                                            targetIndex = aimPosition;
                                            break;
                                        }
                                        if (introAimIndex++ > introAimSequence.length + 1) {
                                            introAimIndex = 0;
                                            state = 2;
                                        }
                                    }
                                    break;
                                }
                            case 2:
                                {
                                    // A spawn is attempted every spawnInterval frames: 15 frames
                                    // is 1.5 s at the 100 ms frame target.
                                    if (screen != 28 && frameCounter % spawnInterval == 0) {
                                        trySpawn();
                                    }
                                    if (shakeFrames > 0) {
                                        shakeFrames--;
                                    }
                                    updateEntities(frameDelta);
                                    // The shotgun (weapon 1) refills after 3 frames, the other
                                    // weapons after 5. The matching weaponState countdown below
                                    // uses the same lengths.
                                    if (reloading) {
                                        if (weaponType == 1) {
                                            if (reloadFrames >= 3) {
                                                reloadClip();
                                                reloadFrames = 0;
                                                reloading = false;
                                            }
                                        } else if (reloadFrames >= 5) {
                                            reloadClip();
                                            reloadFrames = 0;
                                            reloading = false;
                                        }
                                        reloadFrames++;
                                    }
                                    // Automatic fire while the fire key is held
                                    if (stunState != 1 && (weaponState == 2 || weaponState == 1 || weaponState == 3) && ammo > 0
                                            && entities[targetIndex][1] != -1 && weaponType == 2 && fireHeld && frameCounter % 2 == 0) {
                                        // The machine gun (weapon 2) fires every other frame while
                                        // the trigger is held. After more than 2 hits each shot
                                        // uses the hurt reaction and adds 10 particles.
                                        int damage = damageValue();
                                        int extraParticles = 0;
                                        boolean hit;
                                        if (weaponState != 1 && attackCount > 2) {
                                            hit = tryAttack(targetIndex, damage, true, true);
                                            extraParticles = 10;
                                        } else {
                                            hit = tryAttack(targetIndex, damage, false, true);
                                        }
                                        if (hit) {
                                            attackCount++;
                                            weaponState = 3;
                                            spawnParticles(cursorX, cursorY, 10, extraParticles);
                                            ammo--;
                                        }
                                        recoilFrames = 2;
                                    }
                                    // A press that could not fire is retried on each of the next 5
                                    // frames.
                                    if (fireQueued) {
                                        if (fireRetryCount >= 5) {
                                            fireQueued = false;
                                        } else {
                                            fire();
                                        }
                                        fireRetryCount++;
                                    }
                                    if (recoilFrames > 0) {
                                        recoilFrames--;
                                    }
                                    int elapsed = frameDelta;
                                    if (weaponState == 5) {
                                        if (weaponType == 1) {
                                            if (reloadTimer++ >= 3) {
                                                reloadTimer = 0;
                                                weaponState = 0;
                                            }
                                        } else if (reloadTimer++ >= 5) {
                                            reloadTimer = 0;
                                            weaponState = 0;
                                        }
                                    }
                                    // The charge weapon gains one level per 100 ms held, up to
                                    // maxCharge.
                                    if (weaponType == 3 && fireHeld && (chargeTimer += elapsed) > 100L) {
                                        chargeTimer -= 100L;
                                        if (chargeLevel < maxCharge) {
                                            chargeLevel++;
                                        }
                                    }
                                    // Under rule 16 the cursor moves only on every other frame.
                                    if (!hasRule(16) || frameCounter % 2 == 0) {
                                        if (cursorDirection == 1) {
                                            moveLeft();
                                        } else if (cursorDirection == 2) {
                                            moveRight();
                                        }
                                    }
                                    int elapsedTime = frameDelta;
                                    // Under rule 1 the clock counts down; otherwise it counts
                                    // elapsed time up. It stops on the game-over and level-won
                                    // screens.
                                    if (screen != 9 && screen != 28) {
                                        if (hasRule(1)) {
                                            timeLeft -= elapsedTime;
                                        } else {
                                            timeLeft += elapsedTime;
                                        }
                                    }
                                    // Health drain takes 2 per frame (1 on level 26), so a full
                                    // 500 lasts about 250 frames until the rule 16384 pickup sets
                                    // healthDrainStopped.
                                    if (hasRule(2048) && !healthDrainStopped) {
                                        if (currentLevel == 26) {
                                            playerHealth--;
                                        } else {
                                            playerHealth -= 2;
                                        }
                                    }
                                    updateParticles();
                                    updateAim();
                                    if (hitFlashTimer > 0) {
                                        hitFlashTimer--;
                                    }
                                    if (screen == 6) {
                                        // 1 = level won, 0 = level lost, -1 = still running
                                        int outcome;
                                        decide: {
                                            if (hasRule(1) && timeLeft <= 0L) {
                                                outcome = hasRule(2) ? 1 : 0;
                                            } else if (hasRule(128) && collectedCount >= requiredCount) {
                                                outcome = 1;
                                            } else {
                                                // On escort levels a health of 0 kills the escort
                                                // instead of ending the level here. The game-over
                                                // then comes from its death animation in
                                                // updateEntities.
                                                if (playerHealth <= 0) {
                                                    if (!hasRule(32)) {
                                                        outcome = 0;
                                                        break decide;
                                                    }
                                                    entities[2][1] = 2;
                                                }
                                                if (!hasRule(8) && bossBeatenOnce) {
                                                    bossDeathPending = true;
                                                    outcome = 1;
                                                } else if (killCount >= killTarget) {
                                                    if (!hasRule(8192) && !hasRule(16384)) {
                                                        outcome = 1;
                                                    } else if (specialItemTaken) {
                                                        outcome = 1;
                                                    } else {
                                                        outcome = hasRule(512) && reserveAmmo == 0 && ammo == 0 ? 0 : -1;
                                                    }
                                                } else {
                                                    outcome = hasRule(512) && reserveAmmo == 0 && ammo == 0 ? 0 : -1;
                                                }
                                            }
                                        }
                                        int finalOutcome = outcome;
                                        // A win on a frame with no health left is held as still
                                        // running (-1) rather than counted.
                                        if (outcome == 1 && playerHealth <= 0) {
                                            finalOutcome = -1;
                                        }
                                        if (finalOutcome == 1) {
                                            stunState = 0;
                                            shakeFrames = 0;
                                            pendingScreen = 28;
                                            fireHeld = false;
                                            screenTimer = 0;
                                            sound.stop();
                                            playSound((byte) 14, (byte) 1);
                                            break;
                                        }
                                        if (finalOutcome == 0) {
                                            stunState = 0;
                                            shakeFrames = 0;
                                            pendingScreen = 9;
                                            fireHeld = false;
                                            sound.stop();
                                            playSound((byte) 15, (byte) 1);
                                        }
                                    }
                                    break;
                                }
                            case 20:
                                state = 2;
                                break;
                            case 21:
                                menuIndex = 0;
                                if (screen != 28 && screen != 9) {
                                    setScreen((byte) 10);
                                }
                                break;
                            default:
                                break;
                        }
                        // Vibrates 55 ms on every frame while stunned or while a strong shake
                        // lasts.
                        if (GameConfig.isVibrationAllowed() && vibrationEnabled && (stunState == 1 || shakeFrames > 1)) {
                            try {
                                Display.getDisplay(midlet).vibrate(55);
                            } catch (Exception e) {}
                        }
                        break;
                    }
                case 7:
                    switch (state) {
                        case 0:
                            menuCount = 2;
                            menuIndex = 0;
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = -1;
                            }
                            medkitCount = savedMedkits;
                            fullHealCount = savedFullHeals;
                            bombCount = savedBombs;
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (menuIndex == 0) {
                                setScreen((byte) 21);
                                break;
                            }
                            if (menuIndex == 1) {
                                currentLevel = lastLevel;
                                setScreen((byte) 3);
                                resetMainMenu = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    switch (state) {
                        case 0:
                            // Replays and the last level offer only one choice.
                            if (!replayMode && currentLevel <= 49) {
                                menuCount = 2;
                            } else {
                                menuCount = 1;
                            }
                            menuIndex = 0;
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = -1;
                            }
                            // Replays do not change progress and do not save.
                            if (!replayMode) {
                                if (hasRule(4096)) {
                                    medkitCount = savedMedkits;
                                    fullHealCount += savedFullHeals;
                                }
                                levelStates[currentLevel] = 3;
                                lastLevel = currentLevel;
                                updateCompletionPercent();
                                if (currentLevel <= 50) {
                                    completeLevel(currentLevel);
                                }
                                saveGame();
                            }
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (menuIndex == 0) {
                                if (replayMode) {
                                    medkitCount = savedMedkits;
                                    fullHealCount = savedFullHeals;
                                    bombCount = savedBombs;
                                    setScreen((byte) 31);
                                    break;
                                }
                                // Clearing the newest open level makes the level select pick the
                                // highest level again on its next entry.
                                if (lastLevel < 50) {
                                    setScreen((byte) 4);
                                    if (lastLevel == maxLevel) {
                                        resetLevelSelect = true;
                                    }
                                    break;
                                }
                                setScreen((byte) 29);
                                break;
                            }
                            if (menuIndex == 1) {
                                currentLevel = lastLevel;
                                medkitCount = savedMedkits;
                                fullHealCount = savedFullHeals;
                                bombCount = savedBombs;
                                setScreen((byte) 21);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[6]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            // The vibration row exists only where the device allows it, so the row
                            // numbers below differ between the two branches.
                            if (GameConfig.isVibrationAllowed()) {
                                menuCount = 5;
                            } else {
                                menuCount = 4;
                            }
                            menuIndex = subMenuIndex;
                            sound.stop();
                            shakeFrames = 0;
                            break;
                        case 10:
                        case 20:
                            if (GameConfig.isVibrationAllowed()) {
                                if (menuIndex == 0) {
                                    setScreen((byte) 16);
                                    break screenUpdate;
                                }
                                if (menuIndex == 1) {
                                    setScreen((byte) 17);
                                    break screenUpdate;
                                }
                                if (menuIndex == 2) {
                                    setScreen((byte) 11);
                                    break screenUpdate;
                                }
                                if (menuIndex == 3) {
                                    setScreen((byte) 22);
                                    break screenUpdate;
                                }
                                if (menuIndex == 4) {
                                    setScreen((byte) 23);
                                }
                                break screenUpdate;
                            }
                            if (menuIndex == 0) {
                                setScreen((byte) 16);
                                break screenUpdate;
                            }
                            if (menuIndex == 1) {
                                setScreen((byte) 11);
                                break screenUpdate;
                            }
                            if (menuIndex == 2) {
                                setScreen((byte) 22);
                                break screenUpdate;
                            }
                            if (menuIndex == 3) {
                                setScreen((byte) 23);
                            }
                            break screenUpdate;
                        case 21:
                            setScreen((byte) 6);
                            setSoftKey(0, "");
                            setSoftKey(1, labels[4]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 2;
                            }
                            if (currentLevel > 40) {
                                playSound((byte) 17, (byte) 0);
                                break;
                            }
                            playSound((byte) 16, (byte) 0);
                            break;
                        default:
                            break screenUpdate;
                    }
                    // Reached from states 0 and 21. For 21 it overrides the state 0 set by
                    // setScreen, so play resumes without loadLevel running again.
                    state = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    {
                        gallery: switch (screen) {
                            case 11:
                                switch (state) {
                                    case 0:
                                        setSoftKey(0, labels[3]);
                                        setSoftKey(1, labels[1]);
                                        if (hasSoftKeyIcons) {
                                            softKeyIcons[0] = 0;
                                            softKeyIcons[1] = 1;
                                        }
                                        menuCount = 3;
                                        menuIndex = 0;
                                        inGallery = true;
                                        updateGalleryUnlocks();
                                        state = 2;
                                        break;
                                    case 10:
                                    case 20:
                                        gridCol = 0;
                                        gridRow = 0;
                                        setScreen((byte) 12);
                                        break;
                                    case 21:
                                        inGallery = false;
                                        if (returnScreen == 2) {
                                            menuIndex = 1;
                                        }
                                        setScreen(returnScreen);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 12:
                                switch (state) {
                                    case 0:
                                        setSoftKey(0, labels[3]);
                                        setSoftKey(1, labels[1]);
                                        if (hasSoftKeyIcons) {
                                            softKeyIcons[0] = 0;
                                            softKeyIcons[1] = 1;
                                        }
                                        state = 2;
                                        break gallery;
                                    case 10:
                                    case 20:
                                        {
                                            if (gridCol == 0 && gridRow == 0) {
                                                break;
                                            }
                                            int offset = 0;
                                            if (menuIndex == 1) {
                                                offset = 4;
                                            } else if (menuIndex == 2) {
                                                offset = 7;
                                            }
                                            // Column 0 is the fixed first entry. Other cells map
                                            // to items from the tab's offset: tab 2, row 1, column
                                            // 2 is 7 + 1 + 4 = 12.
                                            int item = offset + (gridCol - 1 + gridRow * gridCols);
                                            if (itemUnlocked[item]) {
                                                setScreen((byte) 13);
                                                break gallery;
                                            }
                                            state = 2;
                                            break gallery;
                                        }
                                    case 21:
                                        break;
                                    default:
                                        break gallery;
                                }
                                setScreen((byte) 11);
                                break;
                            case 13:
                                switch (state) {
                                    case 0:
                                        setSoftKey(0, "");
                                        setSoftKey(1, labels[1]);
                                        if (hasSoftKeyIcons) {
                                            softKeyIcons[0] = -1;
                                            softKeyIcons[1] = 1;
                                        }
                                        state = 2;
                                        break;
                                    case 10:
                                    case 21:
                                        setScreen((byte) 12);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Cycles the highlighted page while the gallery grid is shown
                        if (screen == 12) {
                            // galleryTimer is static and counts down by frame time, turning the
                            // page every 750 ms. drawTextList pulls page back when it passes the
                            // end, so an unchanged page means the end was reached; the cycle then
                            // restarts at page 0 after 1.5 s.
                            if ((galleryTimer -= frameStartTime - lastFrameTime) < 0L) {
                                if (galleryPreviousPage == page) {
                                    galleryPreviousPage = -1;
                                    page = 0;
                                    galleryTimer = 1500L;
                                    break;
                                }
                                galleryPreviousPage = page;
                                page++;
                                galleryTimer = 750L;
                            }
                            break;
                        }
                        galleryPreviousPage = -1;
                        break;
                    }
                case 14:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (GameConfig.isVibrationAllowed()) {
                                menuCount = 3;
                            } else {
                                menuCount = 2;
                            }
                            menuIndex = subMenuIndex;
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (GameConfig.isVibrationAllowed()) {
                                if (menuIndex == 0) {
                                    setScreen((byte) 16);
                                    break;
                                }
                                if (menuIndex == 1) {
                                    setScreen((byte) 17);
                                    break;
                                }
                                if (menuIndex == 2) {
                                    setScreen((byte) 19);
                                }
                                break;
                            }
                            if (menuIndex == 0) {
                                setScreen((byte) 16);
                                break;
                            }
                            if (menuIndex == 1) {
                                setScreen((byte) 19);
                            }
                            break;
                        case 21:
                            setScreen((byte) 3);
                            break;
                        default:
                            break;
                    }
                    break;
                case 16:
                case 17:
                    switch (state) {
                        case 0:
                            setSoftKey(0, "");
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 1;
                            // playSound ignores ids 11 and below.
                            playSound((byte) 62, (byte) 0);
                            state = 2;
                            break;
                        case 10:
                            if (screen == 16) {
                                if (soundMode != 0) {
                                    playSound((byte) 12, (byte) 0);
                                }
                            } else if (vibrationEnabled) {
                                try {
                                    Display.getDisplay(midlet).vibrate(100);
                                } catch (Exception e) {}
                            }
                            state = 2;
                            break;
                        case 21:
                            saveGame();
                            setScreen(returnScreen);
                            break;
                        default:
                            break;
                    }
                    break;
                case 18:
                    switch (state) {
                        case 0:
                            setSoftKey(0, "");
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 1;
                            page = 0;
                            state = 2;
                            break;
                        case 21:
                            hasMoreLines = false;
                            setScreen(returnScreen);
                            break;
                        default:
                            break;
                    }
                    break;
                case 19:
                case 22:
                case 23:
                case 24:
                case 32:
                case 38:
                case 40:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (screen == 38) {
                                setSoftKey(0, labels[3]);
                                setSoftKey(1, labels[0]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = 0;
                                    softKeyIcons[1] = 4;
                                }
                            }
                            menuCount = 2;
                            if (screen != 19 && screen != 32 && screen != 23 && screen != 24 && screen != 38
                                    && screen != 40) {
                                menuIndex = 0;
                            } else {
                                menuIndex = 1;
                            }
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (menuIndex == 0) {
                                if (screen == 22) {
                                    medkitCount = savedMedkits;
                                    fullHealCount = savedFullHeals;
                                    bombCount = savedBombs;
                                    setScreen((byte) 21);
                                    break;
                                }
                                if (screen == 23) {
                                    setScreen((byte) 3);
                                    break;
                                }
                                if (screen == 24) {
                                    setScreen((byte) 26);
                                    break;
                                }
                                if (screen == 19) {
                                    resetProgress();
                                    setScreen((byte) 3);
                                    resetMainMenu = true;
                                    break;
                                }
                                if (screen == 32) {
                                    menuIndex = 0;
                                    lastLevel = 0;
                                    currentLevel = 1;
                                    unlockedMissions[0] = 1;
                                    unlockedMissions[1] = -1;
                                    unlockedMissions[2] = -1;
                                    resetLevels();
                                    saveGame();
                                    setScreen((byte) 4);
                                    break;
                                }
                                if (screen == 38) {
                                    if (soundMode == 0) {
                                        soundMode = 1;
                                    }
                                    state = -1;
                                    setScreen((byte) 3);
                                    break;
                                }
                                if (screen == 40) {
                                    if (openUrl(moreGamesUrl)) {
                                        state = 2;
                                    } else {
                                        setSoftKey(0, "");
                                        setSoftKey(1, "");
                                        if (hasSoftKeyIcons) {
                                            softKeyIcons[0] = -1;
                                            softKeyIcons[1] = -1;
                                        }
                                        setScreen((byte) 36);
                                    }
                                }
                                break;
                            }
                            if (screen == 38) {
                                soundMode = 0;
                                state = -1;
                                setScreen((byte) 3);
                                break;
                            }
                            setScreen(returnScreen);
                            break;
                        case 21:
                            if (screen == 38) {
                                setScreen((byte) 26);
                                break;
                            }
                            setScreen(returnScreen);
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                case 33:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            // With no gear unlocked the gear grid is skipped and the confirm
                            // screen 33 is shown at once.
                            if (gearFlags != 0) {
                                menuCount = 1;
                                gridCols = 5;
                                if (equippedGear == 1) {
                                    gridCol = 1;
                                }
                                if (equippedGear == 2) {
                                    gridCol = 2;
                                }
                                if (equippedGear == 4) {
                                    gridCol = 3;
                                }
                                if (equippedGear == 8) {
                                    gridCol = 4;
                                }
                                gridRow = 0;
                            } else {
                                gridCol = 0;
                                equippedGear = 0;
                                screen = 33;
                                setSoftKey(0, labels[2]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = 5;
                                }
                                state = 2;
                            }
                            updateGalleryUnlocks();
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (screen == 20) {
                                boolean chosen = false;
                                // Column 0 always means no gear. The other columns need the
                                // matching gear bit.
                                if (gridCol == 0) {
                                    equippedGear = 0;
                                    chosen = true;
                                } else if (gridCol == 1 && hasGear((byte) 1)) {
                                    equippedGear = 1;
                                    chosen = true;
                                } else if (gridCol == 2 && hasGear((byte) 2)) {
                                    equippedGear = 2;
                                    chosen = true;
                                } else if (gridCol == 3 && hasGear((byte) 4)) {
                                    equippedGear = 4;
                                    chosen = true;
                                } else if (gridCol == 4 && hasGear((byte) 8)) {
                                    equippedGear = 8;
                                    chosen = true;
                                }
                                if (chosen) {
                                    screen = 33;
                                    setSoftKey(0, labels[2]);
                                    if (hasSoftKeyIcons) {
                                        softKeyIcons[0] = 5;
                                    }
                                    state = 2;
                                    break;
                                }
                                state = 2;
                                break;
                            }
                            setScreen((byte) 6);
                            break;
                        case 21:
                            if (gearFlags != 0 && screen != 20) {
                                screen = 20;
                                setSoftKey(0, labels[3]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = 0;
                                }
                                state = 2;
                                break;
                            }
                            setScreen((byte) 37);
                            break;
                        default:
                            break;
                    }
                    break;
                case 21:
                    switch (state) {
                        case 0:
                            blinkCounter = 1;
                            dotFrame = 0;
                            if (currentLevel <= 50) {
                                setSoftKey(1, labels[1]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[1] = 1;
                                }
                            } else {
                                setSoftKey(1, "");
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[1] = -1;
                                }
                            }
                            prepareBriefing(currentLevel);
                            setSoftKey(0, labels[5]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                            }
                            page = 0;
                            break;
                        case 2:
                            // Toggle the blink at random intervals
                            if (!blinkScheduled) {
                                // The blink toggles after a random 1 to 3 frames.
                                blinkPeriod = randomBelow(3) + 1;
                                blinkScheduled = true;
                            }
                            if (blinkCounter++ % blinkPeriod == 0) {
                                blinkOn = !blinkOn;
                                blinkScheduled = false;
                                blinkCounter = 1;
                            }
                            dotFrame++;
                            if (dotFrame == 3) {
                                dotFrame = 0;
                            }
                            break screenUpdate;
                        case 10:
                        case 20:
                            setScreen((byte) 37);
                            break screenUpdate;
                        case 21:
                            if (currentLevel <= 50) {
                                if (replayMode) {
                                    setScreen((byte) 31);
                                } else {
                                    if (currentLevel > 50) {
                                        break;
                                    }
                                    setScreen((byte) 4);
                                }
                            }
                            break screenUpdate;
                        default:
                            break screenUpdate;
                    }
                    state = 2;
                    break;
                case 25:
                    {
                        // Icons are retried every frame until all of them load.
                        if (!iconsLoaded) {
                            try {
                                for (int i = 0; i < iconCount; i++) {
                                    menuImages[i] = Image.createImage("/res/" + resourceDirectory + "/ic" + i + ".png");
                                }
                                hudImages[2] = Image.createImage("/res/" + resourceDirectory + "/banner.png");
                                iconsLoaded = true;
                            } catch (Exception e) {
                                new StringBuffer().append("Failed loading ui icons (InitUIIcons): ").append(e)
                                        .toString();
                            }
                        }
                        loadBootTable();
                        int elapsed = frameDelta;
                        switch (state) {
                            case 0:
                                if (screen == 25) {
                                    try {
                                        logoImage = Image.createImage("/res/" + resourceDirectory + "/logo.png");
                                        splashImage = Image.createImage("/res/" + resourceDirectory + "/glu.png");
                                    } catch (IOException e) {}
                                    state = 1;
                                    break;
                                }
                                state = 2;
                                break;
                            case 1:
                                if (screen == 25) {
                                    loadAllText();
                                    lastSaveTime = System.currentTimeMillis();
                                    levelStates = new byte[52];
                                    // With no save, progress is reset and saved fresh. A save with
                                    // lastLevel 0 or above 36 resets the mission list; otherwise
                                    // completeLevel reopens the level after lastLevel.
                                    if (!loadSavedGame()) {
                                        resetProgress();
                                        unlockedMissions[0] = 1;
                                        unlockedMissions[1] = -1;
                                        unlockedMissions[2] = -1;
                                        currentLevel = 1;
                                        resetLevels();
                                        reloadHintCount = 1;
                                        reloadHintBudget = 2;
                                    } else {
                                        if (lastLevel == 0) {
                                            unlockedMissions[0] = 1;
                                            unlockedMissions[1] = -1;
                                            unlockedMissions[2] = -1;
                                            currentLevel = 1;
                                        } else if (lastLevel > 36) {
                                            unlockedMissions[0] = 1;
                                            unlockedMissions[1] = -1;
                                            unlockedMissions[2] = -1;
                                            currentLevel = 1;
                                        } else {
                                            completeLevel(lastLevel);
                                        }
                                        if (GameConfig.isCheatsEnabled()) {
                                            unlockAll();
                                        }
                                    }
                                }
                                state = 2;
                                break;
                            case 2:
                                screenTimer += elapsed;
                                if (screen == 26) {
                                    if (screenTimer >= 2500) {
                                        screenTimer = 0;
                                        midlet.exitApp();
                                    }
                                    break;
                                }
                                if (screenTimer >= GameConfig.getSplashTime()) {
                                    screenTimer = 0;
                                    logoImage = null;
                                    splashImage = null;
                                    setScreen((byte) 35);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case 26:
                    midlet.exitApp();
                    break;
                case 27:
                    // loadScreenResources decrements state when a step throws, so this increment
                    // repeats the same step on the next frame. The last step sets state to -1
                    // after its setScreen, and the increment here brings screen 38 back to state
                    // 0.
                    loadScreenResources();
                    state++;
                    break;
                case 29:
                    switch (state) {
                        case 0:
                            menuCount = 0;
                            menuIndex = 0;
                            page = 0;
                            setSoftKey(0, labels[5]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                                softKeyIcons[1] = -1;
                            }
                            loadEndImage();
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            setScreen((byte) 34);
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    switch (state) {
                        case 0:
                            menuCount = 0;
                            menuIndex = 0;
                            setSoftKey(0, labels[5]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                                softKeyIcons[1] = -1;
                            }
                            prepareReward();
                            page = 0;
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            setScreen((byte) 8);
                            break;
                        default:
                            break;
                    }
                    break;
                case 31:
                    switch (state) {
                        case 0:
                            setSoftKey(0, labels[3]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (currentLevel < 1) {
                                currentLevel = 1;
                            } else if (currentLevel > 49) {
                                currentLevel = 49;
                            }
                            state = 2;
                            break;
                        case 2:
                            if (currentLevel < 1) {
                                currentLevel = 1;
                                break;
                            }
                            if (currentLevel > 49) {
                                currentLevel = 49;
                            }
                            break;
                        case 10:
                        case 20:
                            // Replays need gear 16 and a cleared level.
                            if (hasGear((byte) 16) && levelStates[currentLevel] == 3 || GameConfig.isCheatsEnabled()) {
                                replayMode = true;
                                setScreen((byte) 21);
                                break;
                            }
                            state = 2;
                            break;
                        case 21:
                            menuIndex = 2;
                            setScreen((byte) 2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 34:
                    updateCredits();
                    break;
                case 35:
                    if (hasSoftKeyIcons) {
                        if (languageSelected) {
                            softKeyIcons[0] = 0;
                            softKeyIcons[1] = 1;
                        } else {
                            softKeyIcons[0] = 0;
                            softKeyIcons[1] = 4;
                        }
                    }
                    menuCount = 1;
                    // There is only one language, so index 0 is always chosen. The first visit
                    // goes on to load resources (screen 27); later visits reload the labels and go
                    // back.
                    state = 10;
                    menuIndex = 0;
                    languageIndex = menuIndex;
                    if (!languageSelected) {
                        setScreen((byte) 27);
                        break;
                    }
                    loadStrings(labels, "all", 1, 137);
                    saveLanguage(languageIndex);
                    setScreen(returnScreen);
                    break;
                case 36:
                    switch (state) {
                        case 0:
                            setSoftKey(0, "");
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            state = 2;
                            break;
                        case 21:
                            setScreen((byte) 3);
                            break;
                        default:
                            break;
                    }
                    break;
                case 37:
                    switch (state) {
                        case 0:
                            dotFrame = 0;
                            setSoftKey(0, labels[5]);
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                                softKeyIcons[1] = 1;
                            }
                            prepareBriefing(currentLevel);
                            page = 0;
                            state = 2;
                            break;
                        case 2:
                            dotFrame++;
                            if (dotFrame == 3) {
                                dotFrame = 0;
                            }
                            break;
                        case 10:
                        case 20:
                            setScreen((byte) 20);
                            break;
                        case 21:
                            setScreen((byte) 21);
                            break;
                        default:
                            break;
                    }
                    break;
                case 39:
                    switch (state) {
                        case 0:
                            setSoftKey(0, "");
                            setSoftKey(1, labels[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 1;
                            page = 0;
                            state = 2;
                            break;
                        case 21:
                            hasMoreLines = false;
                            setScreen(returnScreen);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Paints synchronously before sound and sleep, so the measured frame time includes
            // drawing.
            repaint();
            serviceRepaints();
            Thread.sleep(1L);
            if (sound != null) {
                sound.run();
            }
            // Aim for a 100 ms frame, sleeping at least 3 ms
            frameEndTime = System.currentTimeMillis();
            if (screen == 27) {
                sleepTime = 3L;
            } else {
                // Targets 100 ms per frame: a frame that took 30 ms sleeps 70. The loading screen
                // always uses the 3 ms minimum.
                sleepTime = 100L - (frameEndTime - frameStartTime);
            }
            try {
                if (sleepTime >= 3L) {
                    Thread.sleep(sleepTime);
                } else {
                    Thread.sleep(3L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Display.getDisplay(midlet).callSerially(this);
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {}
    }

    /**
     * Ending credits. The boss appears at the credits point in teleport state, then attacks from
     * slot 2 until fire is pressed. Its death animation returns to the main menu.
     */
    private void updateCredits() {
        switch (state) {
            case 0:
                menuCount = 0;
                menuIndex = 0;
                setSoftKey(0, "");
                setSoftKey(1, "");
                if (hasSoftKeyIcons) {
                    softKeyIcons[0] = -1;
                    softKeyIcons[1] = -1;
                }
                currentLevel = 10;
                resetEntities();
                // addEntity always creates type 4. Credits set currentLevel to 10 so that
                // startTeleport reads formation and positions from that level's row.
                addEntity(1, 4, 6, 0, spawnPoints[12][0],
                        spawnPoints[12][1],
                        100, 0, 99999999, 0, 0, 0);
                state = 2;
                return;

            case 2:
                for (int i = 0; i < entities.length; i++) {
                    if (entities[i][1] == 6) {
                        if (++entities[i][2] >= stateAnimations[entities[i][0]][entities[i][1]].length) {
                            entities[i][2] = 0;
                            startTeleport(i);
                        }
                        // Only the first teleporting slot is animated in a frame.
                        return;
                    }
                    if (entities[i][1] == 3) {
                        endingSkippable = true;
                        if (frameCounter % 3 != 0 && ++entities[i][2] >= stateAnimations[entities[i][0]][entities[i][1]].length) {
                            entities[i][2] = 0;
                        }
                        continue;
                    }
                    if (entities[i][1] == 2) {
                        if (frameCounter % 5 != 0 && ++entities[i][2] >= stateAnimations[entities[i][0]][entities[i][1]].length) {
                            currentLevel = 1;
                            setScreen((byte) 3);
                            resetMainMenu = true;
                            continue;
                        }
                        continue;
                    }
                }
                return;

            case 10:
                // Fire works only once the boss has reached its attack state. It also resets the
                // mission list the way a new game does.
                if (endingSkippable) {
                    for (int i = 0; i < entities.length; i++) {
                        if (entities[i][1] != -1) {
                            entities[i][2] = 0;
                            entities[i][1] = 2;
                        }
                    }
                    menuIndex = 0;
                    lastLevel = 0;
                    currentLevel = 1;
                    unlockedMissions[0] = 1;
                    unlockedMissions[1] = -1;
                    unlockedMissions[2] = -1;
                }
                state = 2;
                if (sound != null) {
                    SoundPlayer.stopCurrentPlayer();
                }
                break;

            default:
                break;
        }
    }

    private void playSound(byte id, byte value) {
        if (id <= 11) {
            return;
        }
        sound.enqueueSound(id, value);
    }

    /**
     * Inside the gallery returnScreen keeps the screen that opened it, so back leaves the whole
     * gallery. Resetting levelNameScroll to -20 delays title scrolling by 10 draws.
     */
    private void setScreen(byte mode) {
        if (!inGallery) {
            returnScreen = screen;
        }
        screen = mode;
        state = 0;
        screenFrames = 0;
        levelNameScroll = -20;
        upArrowPressed = false;
        downArrowPressed = false;
    }

    /**
     * With 5 or more items the menu shows 5 rows plus 2 above the selection. With fewer it shows 3
     * rows plus 1 above, moved down 16 px.
     */
    private void drawTitleMenu(Graphics graphics) {
        int visible = menuLabelCount >= 5 ? 2 : 1;
        int rows;
        int top = (rows = menuLabelCount >= 5 ? 5 : 3) == 3 ? 16 : 0;

        graphics.setClip(0 + offsetX, top + 110, panelWidth, rows * 15);
        drawPulseBar(graphics, 142);
        for (int k = -visible; k <= rows; k++) {
            // A single wrap is enough because the index stays within one menu length of the list:
            // at menuIndex 0 of 6, k = -2 gives -4, which wraps to 2.
            int idx;
            // wrap the row index around the item list
            int wrapped = (idx = k + (menuIndex - visible)) >= 0 ? idx >= menuCount ? idx - menuCount : idx : idx + menuCount;
            drawTextColored(graphics, menuLabels[wrapped], 0 + offsetX, scrollOffset + 110 + k * 16, panelWidth, 1, fontId, wrapped == menuIndex && animState == 0 ? 0 : 3);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // advance the scrolling animation and move the selection once a full row has passed
        if (animState == scrollDownState) {
            // The menu scrolls 5 px per frame, so after 4 frames (20 px, at least 16) the
            // selection moves one row. Row 1 of the main menu is skipped while there is no
            // progress by scrolling on.
            scrollOffset -= 5;
            if (scrollOffset <= -16) {
                scrollOffset = 0;
                animState = 0;
                menuIndex = menuIndex < (byte) (menuCount - 1) ? (byte) (menuIndex + 1) : (byte) 0;
                if (screen == 3 && menuIndex == 1 && !hasProgress) {
                    animState = scrollDownState;
                }
            }
        } else if (animState == scrollUpState) {
            scrollOffset += 5;
            if (scrollOffset >= 16) {
                scrollOffset = 0;
                animState = 0;
                menuIndex = menuIndex == 0 ? (byte) (menuCount - 1) : (byte) (menuIndex - 1);
                if (screen == 3 && menuIndex == 1 && !hasProgress) {
                    animState = scrollUpState;
                }
            }
        }
        // An arrow disappears for the frame its key was pressed, as feedback.
        if (!upArrowPressed) {
            drawArrow(graphics, panelWidth / 2 - 3 + offsetX, top + 105, 0);
        } else {
            upArrowPressed = false;
        }
        if (!downArrowPressed) {
            drawArrow(graphics, panelWidth / 2 - 3 + offsetX, top + 110 + (rows << 4) - rows, 1);
        } else {
            downArrowPressed = false;
        }
    }

    /**
     * Text labels are stored only when soft key icons are not used.
     */
    private void setSoftKey(int index, String text) {
        if (hasSoftKeyIcons) {
            return;
        }
        softKeyLabels[index] = text;
    }

    protected final void paint(Graphics graphics) {
        try {
            // Devices that need it draw into an off-screen buffer first
            if (GameConfig.isDoubleBuffer()) {
                if (this.backBuffer == null) {
                    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                }
                // backGraphics keeps the real target. Everything below draws to the buffer, which
                // is copied at the end.
                this.backGraphics = graphics;
                graphics = this.backBuffer.getGraphics();
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // A screen still in state 0 has not set itself up yet, so only a blank frame is drawn.
            if (state == 0 && !inGallery) {
                clearScreen(graphics);
            } else {
                if (screen != 9 && !inGallery) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, playAreaTop);
                    graphics.fillRect(0, playAreaTop + playAreaHeight, screenWidth, screenHeight - playAreaTop - playAreaHeight);
                }

                if (state != 0) {
                    switch (screen) {
                        case 2:
                            drawProgressPanel(graphics);
                            break;
                        case 3:
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            if (menuBackgroundImage != null) {
                                graphics.drawImage(menuBackgroundImage, 0 + offsetX, 0, 20);
                            }

                            if (titleImage != null) {
                                graphics.drawImage(titleImage, 2 + offsetX, 4, 20);
                            }

                            // Warp frame columns: [0],[1] destination offset, [2],[3] size,
                            // [4],[5] source in the warp image, [6] extra x. The index runs past
                            // the end and back down to -10, so nothing is drawn while it is
                            // negative.
                            if (titleWarpImage != null && titleWarpFrame >= 0 && titleWarpFrame < titleWarpFrames.length) {
                                graphics.drawRegion(menuBackgroundImage, 2 + titleWarpFrames[titleWarpFrame][0] + titleWarpFrames[titleWarpFrame][6], 4 + titleWarpFrames[titleWarpFrame][1], titleWarpFrames[titleWarpFrame][2], titleWarpFrames[titleWarpFrame][3], 0, 2 + titleWarpFrames[titleWarpFrame][0] + titleWarpFrames[titleWarpFrame][6] + offsetX, 4 + titleWarpFrames[titleWarpFrame][1], 20);
                                graphics.drawRegion(titleWarpImage, titleWarpFrames[titleWarpFrame][4], titleWarpFrames[titleWarpFrame][5], titleWarpFrames[titleWarpFrame][2], titleWarpFrames[titleWarpFrame][3], 0, 2 + titleWarpFrames[titleWarpFrame][0] + titleWarpFrames[titleWarpFrame][6] + offsetX, 4 + titleWarpFrames[titleWarpFrame][1], 20);
                            }

                            if (titleWarpForward) {
                                ++titleWarpFrame;
                            } else {
                                --titleWarpFrame;
                            }

                            if (titleWarpFrame >= titleWarpFrames.length) {
                                titleWarpForward = false;
                            }

                            if (titleWarpFrame < -10) {
                                titleWarpForward = true;
                            }

                            graphics.setColor(16777215);
                            drawTitleMenu(graphics);
                            break;
                        case 4:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[11]);
                            int panelX = 0 + offsetX;
                            int markerIndex = levelSettings[currentLevel][1];
                            int blinkFrame = levelFrames;
                            graphics.drawImage(mpImages[0], panelX, 50, 20);
                            if (markerIndex > 0 && markerIndex <= 6 && blinkFrame % 12 < 10) {
                                graphics.drawRegion(mpImages[1], regionTable[markerIndex][4], regionTable[markerIndex][5], regionTable[markerIndex][2], regionTable[markerIndex][3], 0, panelX + regionOffsets[markerIndex][0] + regionTable[markerIndex][0], 50 + regionOffsets[markerIndex][1] + regionTable[markerIndex][1], 20);
                            }

                            if (screenHeight < 220) {
                                graphics.setClip(0 + offsetX + 16 + 5, 0, panelWidth - 32 - 10, screenHeight);
                            } else {
                                graphics.setClip(0 + offsetX, 0, panelWidth, screenHeight);
                            }

                            drawPulseBar(graphics, 186);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            if (currentLevel > 1) {
                                drawArrow(graphics, 40 + offsetX, 188, 2);
                            }

                            if (currentLevel < maxLevel) {
                                drawArrow(graphics, panelWidth - 40 + offsetX, 188, 3);
                            }

                            drawTextColored(graphics, labels[24] + " " + currentLevel, 0 + offsetX, 185, panelWidth, 1, fontId, 0);
                            break;
                        case 6:
                        case 28:
                            // A bomb sets shakeFrames to 5 and the update decrements it before
                            // paint, so the first frame drawn is white (4) and the next black (3).
                            if (shakeFrames == 4) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0 + offsetX, playAreaTop, panelWidth, playAreaHeight);
                            } else {
                                if (shakeFrames == 3) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0 + offsetX, playAreaTop, panelWidth, playAreaHeight);
                                }

                                if (shakeFrames > 0) {
                                    shakeX = randomBelow(5) - 2;
                                    shakeY = randomBelow(5) - 2;
                                }

                                if (stunState == 1 || shakeFrames > 0) {
                                    // The view shakes by half the random offset. The translate is
                                    // undone after the weapon is drawn.
                                    graphics.translate(shakeX / 2, shakeY / 2);
                                }

                                // Rule 16: black surroundings, a dim play area and a 64 px clip
                                // around the cursor. The torch image is drawn over it after the
                                // crosshair.
                                if (hasRule(16)) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0 + offsetX, 0, playAreaTop, panelWidth);
                                    graphics.fillRect(0 + offsetX, playAreaTop + playAreaHeight, panelWidth, screenHeight - playAreaTop - playAreaHeight);
                                    graphics.setColor(12, 12, 12);
                                    graphics.fillRect(0 + offsetX, playAreaTop, panelWidth, playAreaHeight);
                                    updateCursor(false);
                                    graphics.clipRect(cursorX - 32 + offsetX, cursorY - 32 - 8, 64, 64);
                                }

                                if (backdropImage != null) {
                                    graphics.drawImage(backdropImage, 0 + offsetX, playAreaTop, 20);
                                }

                                drawUnits(graphics);
                                graphics.setClip(0, 0, screenWidth, screenHeight - 1);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, offsetX, screenHeight);
                                graphics.fillRect(offsetX + panelWidth, 0, screenWidth - offsetX - panelWidth, screenHeight);
                                drawHealthBars(graphics);
                                updateCursor(true);
                                // Crosshair: green for weapon state 6, red for the other aiming actions
                                if (entities[targetIndex][1] != -1 && entities[targetIndex][1] != 2 && entities[targetIndex][1] != 6 && screen != 28) {
                                    // No crosshair is drawn on free, dying or teleporting targets,
                                    // or during the win banner.
                                    if (weaponState == 6) {
                                        graphics.setColor(65280);
                                        graphics.drawLine(cursorX - animDelay - 4 + offsetX, cursorY, cursorX - animDelay + offsetX, cursorY);
                                        graphics.drawLine(cursorX + animDelay + offsetX, cursorY, cursorX + animDelay + 4 + offsetX, cursorY);
                                        graphics.drawLine(cursorX + offsetX, cursorY - animDelay - 4, cursorX + offsetX, cursorY - animDelay);
                                        graphics.drawLine(cursorX + offsetX, cursorY + animDelay, cursorX + offsetX, cursorY + animDelay + 4);
                                    } else if (weaponState != 0 && (weaponState != 3 || weaponType == 2) && weaponState != 5 && ammo != 0) {
                                        graphics.setColor(16711680);
                                        graphics.drawLine(cursorX - animDelay - 4 + offsetX, cursorY, cursorX - animDelay + offsetX, cursorY);
                                        graphics.drawLine(cursorX + animDelay + offsetX, cursorY, cursorX + animDelay + 4 + offsetX, cursorY);
                                        graphics.drawLine(cursorX + offsetX, cursorY - animDelay - 4, cursorX + offsetX, cursorY - animDelay);
                                        graphics.drawLine(cursorX + offsetX, cursorY + animDelay, cursorX + offsetX, cursorY + animDelay + 4);
                                    }
                                }

                                if (hasRule(16)) {
                                    graphics.drawImage(torchImage, cursorX - 32 + offsetX, cursorY - 32 - 8, 20);
                                }

                                drawParticles(graphics);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                if (recoilFrames == 1 || flashPending) {
                                    flashPending = false;
                                    // The flash sprite is 16 x 14 px with one column per aim slot
                                    // (aimPosition << 4). The machine gun uses the second row.
                                    graphics.drawRegion(muzzleFlashImage, aimPosition << 4, weaponType == 2 ? 14 : 0, 16, 14, 0, muzzleFlashOffsets[weaponType][0][aimPosition] + offsetX, playAreaTop + playAreaHeight - muzzleFlashOffsets[weaponType][1][aimPosition], 20);
                                }

                                // The weapon rests on the bottom edge of the backdrop image.
                                int spriteBaseY = playAreaTop + backdropImage.getHeight();
                                int spriteOffsetX = recoilFrames == -1 ? 0 : recoilOffsets[aimPosition][recoilFrames][0];
                                int spriteOffsetY = recoilFrames == -1 ? 0 : recoilOffsets[aimPosition][recoilFrames][1];
                                if (weaponState == 4) {
                                    // Charging lifts the weapon 1 px per 4 charge levels.
                                    spriteOffsetY -= chargeLevel / 4;
                                }

                                if (weaponType == 3 && reloadStarted) {
                                    reloadStarted = false;
                                    spriteOffsetY -= 36;
                                }

                                if (weaponState == 5) {
                                    if (weaponType == 1) {
                                        if (reloadTimer < 1) {
                                            spriteOffsetY -= 12;
                                        } else if (reloadTimer > 2) {
                                            spriteOffsetY -= 12;
                                        } else {
                                            spriteOffsetY -= 8;
                                        }
                                    } else if (reloadTimer != 1 && reloadTimer != 5) {
                                        if (reloadTimer != 2 && reloadTimer != 4) {
                                            spriteOffsetY -= 36;
                                        } else {
                                            spriteOffsetY -= 24;
                                        }
                                    } else {
                                        spriteOffsetY -= 12;
                                    }
                                }

                                if (stunState == 1) {
                                    spriteOffsetX += shakeX;
                                    spriteOffsetY -= Math.abs(shakeY);
                                }

                                // On the win banner the weapon sinks 7 px per frame down to 21 px.
                                if (screen == 28) {
                                    if (weaponLowerOffset < 21) {
                                        weaponLowerOffset = (byte) (weaponLowerOffset + 7);
                                    }

                                    spriteOffsetY = -weaponLowerOffset;
                                }

                                // Clips to one frame of the weapon strip and draws the strip
                                // shifted so that frame lands on its slot. For weapon 0, slot 2 is
                                // frame x 48-72 at offset -14: the clip starts at panel x 74 and
                                // the strip at 26.
                                graphics.setClip(panelWidth / 2 + angleTable[weaponType][6 + aimPosition] + spriteOffsetX + offsetX, spriteBaseY - angleTable[weaponType][11] + spriteOffsetY, angleTable[weaponType][aimPosition + 1] - angleTable[weaponType][aimPosition], angleTable[weaponType][11] - spriteOffsetY);
                                graphics.drawImage(weaponImages[weaponType], panelWidth / 2 + angleTable[weaponType][6 + aimPosition] - angleTable[weaponType][aimPosition] + spriteOffsetX + offsetX, spriteBaseY - angleTable[weaponType][11] - spriteOffsetY, 20);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                if (stunState == 1 || shakeFrames > 0) {
                                    graphics.translate(-shakeX / 2, -shakeY / 2);
                                }
                            }

                            drawHud(graphics);
                            if (hitFlashTimer > 0) {
                                // applyDamage sets hitFlashTimer to 5 and the update decrements it
                                // before paint in the same frame, so only fadeLevels indices 4
                                // down to 1 are read.
                                graphics.setColor(fadeLevels[hitFlashTimer], 0, 0);
                                graphics.fillRect(0 + offsetX, playAreaTop - 1, panelWidth, 1);
                                graphics.fillRect(0 + offsetX, playAreaTop + playAreaHeight, panelWidth, 1);
                            }

                            if (screen == 28) {
                                int textY = (playAreaTop + playAreaHeight) / 2 + 20;
                                texts = font.wrapText(labels[15], 120, 0, wrapLineLimit);

                                for (int line = 0; line < texts.length; ++line) {
                                    drawTextColored(graphics, texts[line], 0 + offsetX, textY + line * 20 - (texts.length > 1 ? 10 : 0), panelWidth, 1, 0, 0);
                                }
                            }
                            break;
                        case 7:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[14]);
                            if (screenHeight < 220) {
                                graphics.setClip(0 + offsetX + 16 + 5, 0, panelWidth - 32 - 10, screenHeight);
                            } else {
                                graphics.setClip(0 + offsetX, 0, panelWidth, screenHeight);
                            }

                            drawPulseBar(graphics, menuIndex == 0 ? 163 : 183);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            drawTitleBox(graphics, currentLevel, levelNames[currentLevel], (panelWidth - 128) / 2 + offsetX, 50, 2, true);
                            drawTextColored(graphics, labels[20], 0 + offsetX, 164, panelWidth, 1, fontId, menuIndex == 0 ? 0 : 3);
                            drawTextColored(graphics, labels[19], 0 + offsetX, 184, panelWidth, 1, fontId, menuIndex == 1 ? 0 : 3);
                            break;
                        case 8:
                            drawMissionComplete(graphics);
                            break;
                        case 9:
                            if (drawWipeTransition(graphics)) {
                                setScreen((byte) 7);
                            }
                            break;
                        case 10:
                            fireHeld = false;
                            clearScreen(graphics);
                            drawBanner(graphics, labels[16]);
                            graphics.setClip(0 + offsetX, 0, panelWidth, screenHeight);
                            drawPulseBar(graphics, (menuIndex << 4) + 50 + 25);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            if (GameConfig.isVibrationAllowed()) {
                                drawTextColored(graphics, labels[28], 0 + offsetX, 75, panelWidth, 1, fontId, menuIndex == 0 ? 0 : 3);
                                drawTextColored(graphics, labels[29], 0 + offsetX, 91, panelWidth, 1, fontId, menuIndex == 1 ? 0 : 3);
                                drawTextColored(graphics, labels[12], 0 + offsetX, 107, panelWidth, 1, fontId, menuIndex == 2 ? 0 : 3);
                                drawTextColored(graphics, labels[20], 0 + offsetX, 123, panelWidth, 1, fontId, menuIndex == 3 ? 0 : 3);
                                drawTextColored(graphics, "MAIN MENU", 0 + offsetX, 139, panelWidth, 1, fontId, menuIndex == 4 ? 0 : 3);
                            } else {
                                drawTextColored(graphics, labels[28], 0 + offsetX, 75, panelWidth, 1, fontId, menuIndex == 0 ? 0 : 3);
                                drawTextColored(graphics, labels[12], 0 + offsetX, 91, panelWidth, 1, fontId, menuIndex == 1 ? 0 : 3);
                                drawTextColored(graphics, labels[20], 0 + offsetX, 107, panelWidth, 1, fontId, menuIndex == 2 ? 0 : 3);
                                drawTextColored(graphics, "MAIN MENU", 0 + offsetX, 123, panelWidth, 1, fontId, menuIndex == 3 ? 0 : 3);
                            }
                            break;
                        case 11:
                        case 12:
                        case 13:
                            drawItemGrid(graphics);
                            break;
                        case 14:
                            drawOptionsMenu(graphics);
                            break;
                        case 16:
                        case 17:
                            clearScreen(graphics);
                            int optionY = screenHeight / 2 + 45 - 16 - 16;
                            graphics.setClip(0 + offsetX, 0, panelWidth, screenHeight);
                            drawPulseBar(graphics, optionY - 1);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            if (screen == 16) {
                                drawBanner(graphics, labels[28]);
                                drawTextColored(graphics, soundMode == 0 ? labels[31] : "ON", 0 + offsetX, optionY, panelWidth, 1, fontId, 0);
                                if (frameCounter % 6 != 1) {
                                    drawArrow(graphics, 50 + offsetX, optionY + 3, 2);
                                    drawArrow(graphics, panelWidth - 50 + offsetX, optionY + 3, 3);
                                }
                            } else {
                                drawBanner(graphics, labels[29]);
                                drawTextColored(graphics, vibrationEnabled ? labels[30] : labels[31], 0 + offsetX, optionY, panelWidth, 1, fontId, 0);
                                if (frameCounter % 6 != 1) {
                                    drawArrow(graphics, 50 + offsetX, optionY + 3, 2);
                                    drawArrow(graphics, panelWidth - 50 + offsetX, optionY + 3, 3);
                                }
                            }
                            break;
                        case 18:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[26]);
                            textRows = 9;
                            if (screenHeight < 220) {
                                --textRows;
                            }

                            hasMoreLines = texts.length > textRows;
                            drawTextList(graphics, 3 + offsetX, 53, 170, textRows, 0, texts, 5921114, true, 1);
                            break;
                        case 19:
                        case 22:
                        case 23:
                        case 24:
                        case 32:
                        case 38:
                        case 40:
                            clearScreen(graphics);
                            String message = null;
                            String title = null;
                            switch (screen) {
                                case 19:
                                    title = labels[27];
                                    message = labels[45];
                                    break;
                                case 22:
                                    title = labels[16];
                                    message = labels[46];
                                    break;
                                case 23:
                                    title = labels[16];
                                    message = labels[47];
                                    break;
                                case 24:
                                    message = labels[48];
                                    title = null;
                                    break;
                                case 32:
                                    title = labels[39];
                                    message = labels[63] + "\n" + labels[64];
                                    break;
                                case 38:
                                    title = "SOUND CONFIRMATION";
                                    message = "Start the game with\nSound On?";
                                    break;
                                case 40:
                                    title = "CONFIRMATION";
                                    message = "Proceed to\nget more games?";
                                    break;
                                default:
                                    break;
                            }

                            if (title != null) {
                                drawBanner(graphics, title);
                            }

                            texts = font.wrapText(message, panelWidth, fontId, wrapLineLimit);
                            graphics.setClip(0 + offsetX, 0, panelWidth, screenHeight);
                            drawPulseBar(graphics, menuIndex == 0 ? 120 : 136);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            drawTextList(graphics, 0 + offsetX, 50, panelWidth, texts.length, 0, texts, 0, false, 1);
                            drawTextColored(graphics, labels[32], 0 + offsetX, 120, panelWidth, 1, fontId, menuIndex == 0 ? 0 : 3);
                            drawTextColored(graphics, labels[33], 0 + offsetX, 136, panelWidth, 1, fontId, menuIndex == 1 ? 0 : 3);
                            break;
                        case 20:
                        case 33:
                            drawGearSelect(graphics);
                            break;
                        case 21:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[44]);
                            drawBriefingArt(graphics, 4 + offsetX, 50, 168, 62);
                            textRows = 5;
                            if (screenHeight < 220) {
                                --textRows;
                            }

                            drawTextList(graphics, 4 + offsetX, 117, 168, textRows, 1, texts, 5921114, true, 4);
                            break;
                        case 25:
                            // First half of the splash shows one image, the second half the logo and version
                            if (screenTimer < GameConfig.getSplashTime() / 2) {
                                clearScreen(graphics);
                                int splashX = (screenWidth - splashImage.getWidth()) / 2;
                                int splashY = (screenHeight - splashImage.getHeight()) / 2;
                                graphics.drawImage(splashImage, splashX, splashY, 20);
                            } else {
                                clearScreen(graphics);
                                int logoX = (screenWidth - logoImage.getWidth()) / 2;
                                int logoY = (screenHeight - logoImage.getHeight()) / 2;
                                graphics.drawImage(logoImage, logoX, logoY, 20);
                                drawTextColored(graphics, "v" + midlet.getAppProperty("MIDlet-Version"), 0, screenHeight - 16, screenWidth, 1, fontId, 0);
                            }
                            break;
                        case 27:
                            clearScreen(graphics);
                            int barY = (screenHeight - 10) / 2;
                            drawShadedFrame(graphics, (screenWidth - 88) / 2 - 1, barY - 1, 90, 12, -1, 1);
                            graphics.setColor(5066061);
                            graphics.fillRect((screenWidth - 88) / 2, barY, 88, 10);
                            graphics.setColor(16711680);
                            // 8 load steps of 11 px fill the 88 px bar.
                            graphics.fillRect((screenWidth - 88) / 2, barY, 11 * state, 10);
                            graphics.setColor(16777215);
                            drawTextColored(graphics, bootTable[languageIndex][0], 0, barY - 16 - 4, screenWidth, 1, fontId, 0);
                            break;
                        case 29:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[37]);
                            int rewardX = (panelWidth - endingImage.getWidth()) / 2 + offsetX;
                            graphics.drawImage(endingImage, rewardX, 48, 20);
                            drawTextList(graphics, 4 + offsetX, 152, 168, 3, 1, texts, 5921114, true, 4);
                            break;
                        case 30:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[38]);
                            int iconX = (panelWidth - 24) / 2 + offsetX;
                            drawSelectionFrame(graphics, iconX - 2, 48, 28, 22);
                            graphics.setColor(12428923);
                            graphics.fillRect(iconX, 50, 24, 18);
                            drawSprite(graphics, rewardIcon, iconX, 50);
                            drawTextList(graphics, 4 + offsetX, 72, 168, 7, 1, texts, 5921114, true, 4);
                            break;
                        case 34:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[40]);
                            texts = font.wrapText(labels[65] + "! \n " + labels[66], panelWidth - 8, fontId, wrapLineLimit);
                            drawTextList(graphics, 0 + offsetX, 155, panelWidth, texts.length, 0, texts, 0, false, 1);
                            graphics.translate(0 + offsetX, -10);
                            drawUnits(graphics);
                            graphics.translate(0 - offsetX, 10);
                            break;
                        case 35:
                            drawLanguageSelect(graphics);
                            break;
                        case 36:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[135]);
                            texts = font.wrapText(labels[136], panelWidth - 20, fontId, wrapLineLimit);
                            int textTop = (screenHeight - 16 * texts.length) / 2;
                            drawTextList(graphics, 0 + offsetX, textTop, panelWidth, texts.length, 0, texts, 0, false, 1);
                            break;
                        case 37:
                            clearScreen(graphics);
                            drawBanner(graphics, labels[53]);
                            drawBriefingArt(graphics, 4 + offsetX, 50, 168, 62);
                            textRows = 5;
                            if (screenHeight < 220) {
                                --textRows;
                            }

                            drawTextList(graphics, 4 + offsetX, 117, 168, textRows, 1, texts, 5921114, true, 4);
                            break;
                        case 39:
                            clearScreen(graphics);
                            drawBanner(graphics, "HELP");
                            textRows = 9;
                            if (screenHeight < 220) {
                                --textRows;
                            }

                            hasMoreLines = texts.length > textRows;
                            drawTextList(graphics, 3 + offsetX, 53, 170, textRows, 0, texts, 5921114, true, 1);
                            break;
                        default:
                            break;
                    }

                    // The game-over message is drawn over the wipe.
                    if (screen == 9) {
                        int textY = (playAreaTop + playAreaHeight) / 2 + 20;
                        graphics.setClip(offsetX, 0, panelWidth, screenHeight);
                        texts = font.wrapText(labels[14], panelWidth - 8, 0, wrapLineLimit);

                        for (int line = 0; line < texts.length; ++line) {
                            drawTextColored(graphics, texts[line], 0 + offsetX, textY + line * 20 - (texts.length > 1 ? 10 : 0), panelWidth, 1, 0, 0);
                        }
                    }

                    if (GameConfig.isCheatsEnabled()) {
                        graphics.setColor(16711680);
                        graphics.fillRect(0, 0, 2, 2);
                    }

                    // Soft key labels, as images or as text
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (hasSoftKeyIcons) {
                        if (softKeyIcons[0] != -1) {
                            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the right icon ends 2
                            // px from the screen edge.
                            graphics.drawImage(menuImages[softKeyIcons[0]], 2, screenHeight - 16, 20);
                        }

                        if (softKeyIcons[1] != -1) {
                            graphics.drawImage(menuImages[softKeyIcons[1]], screenWidth - 2, screenHeight - 16, 24);
                        }
                    } else {
                        if (softKeyLabels[0] != null) {
                            drawTextColored(graphics, softKeyLabels[0], 1, screenHeight - 16, 0, 4, fontId, 0);
                        }

                        if (softKeyLabels[1] != null) {
                            drawTextColored(graphics, softKeyLabels[1], 0, screenHeight - 16, screenWidth - 1, 8, fontId, 0);
                        }
                    }

                    if (GameConfig.isCheatsEnabled()) {
                        PortingOptions.drawPlaceholder(graphics, 20, 20, 100, 20);
                    }
                }
            }

            if (GameConfig.isDoubleBuffer()) {
                this.backGraphics.drawImage(this.backBuffer, 0, 0, 0);
            }
        } catch (Exception e) {
            return;
        }
    }

    private void drawLanguageSelect(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int top = screenHeight / 2 + 45 - 16 - 48;
        this.drawBanner(graphics, bootTable[this.languageIndex][1]);
        this.drawPulseBar(graphics, top + 16 * this.menuIndex);
        for (int row = 0; row < 1; ++row) {
            this.drawTextColored(graphics, this.languageNames[0], 0, top, screenWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
        }
    }

    /**
     * Text is centred in the width to the right of a 59 px column. At 100% completion it turns
     * white and moves down 12 px.
     */
    private void drawProgressPanel(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[10]);
        int extraY = 0;
        int textWidth = screenWidth - 59 - 4;
        int tint;
        if (this.completionPercent >= 100) {
            tint = 0;
            extraY = 12;
        } else {
            tint = 3;
        }
        this.texts = MissionsCanvas.font.wrapText(this.labels[50], textWidth, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        int line;
        for (line = 0; line < this.texts.length; ++line) {
            int lineX = (textWidth - MissionsCanvas.font.measureWidth(this.texts[line], MissionsCanvas.fontId)) / 2;
            this.drawTextColored(graphics, this.texts[line], lineX + 59, extraY + 60 + (line << 4), screenWidth, 4, MissionsCanvas.fontId, tint);
        }
        int percentX = (textWidth - MissionsCanvas.font.measureWidth(new StringBuffer().append(this.completionPercent).append("%").toString(), MissionsCanvas.fontId)) / 2;
        this.drawTextColored(graphics, new StringBuffer().append(this.completionPercent).append("%").toString(), percentX + 59, 60 + (line << 4) + extraY, screenWidth, 4, MissionsCanvas.fontId, tint);
        this.texts = MissionsCanvas.font.wrapText(new StringBuffer().append(this.labels[50]).append("\n").append(this.completionPercent).append("%").toString(), screenWidth - 59 - 4, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        this.drawTextColored(graphics, this.labels[11], 0, 124, screenWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[12], 0, 144, screenWidth, 1, MissionsCanvas.fontId, this.menuIndex == 1 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[13], 0, 164, screenWidth, 1, MissionsCanvas.fontId, this.menuIndex == 2 ? 0 : 3);
    }

    private void drawOptionsMenu(Graphics graphics) {
        this.clearScreen(graphics);
        graphics.setClip(0 + this.offsetX, 0, this.panelWidth, screenHeight);
        this.drawPulseBar(graphics, 50 + (this.menuIndex << 4) + 25);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawBanner(graphics, this.labels[17]);
        if (GameConfig.isVibrationAllowed()) {
            this.drawTextColored(graphics, this.labels[28], 0 + this.offsetX, 75, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
            this.drawTextColored(graphics, this.labels[29], 0 + this.offsetX, 75 + 16, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 1 ? 0 : 3);
        } else {
            this.drawTextColored(graphics, this.labels[28], 0 + this.offsetX, 75, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
        }
        this.texts = MissionsCanvas.font.wrapText(this.labels[27], this.panelWidth - 2, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        if (this.texts == null) return;
        {
            int line = 0;
            do {
                if (line >= this.texts.length) return;
                {
                    if (GameConfig.isVibrationAllowed()) {
                        this.drawTextColored(graphics, this.texts[line], 0 + this.offsetX, 75 + 16 + 16, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 2 ? 0 : 3);
                    } else {
                        this.drawTextColored(graphics, this.texts[line], 0 + this.offsetX, 75 + 16, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 1 ? 0 : 3);
                    }
                }
                ++line;
            } while (true);
        }
    }

    /**
     * Tabs: 0 weapons (5 cells), 1 consumables (4 cells), 2 gear and extras (4 x 2 cells). The
     * first cell is a fixed entry drawn with sprite 14; the other cells read itemUnlocked from the
     * tab's offset (0, 4 or 7).
     */
    private void drawItemGrid(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[12]);
        this.drawTextColored(graphics, this.labels[21], 0 + this.offsetX, 50, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[22], 0 + this.offsetX, 50 + 15, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 1 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[23], 0 + this.offsetX, 50 + 30, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 2 ? 0 : 3);
        if (this.menuIndex == 0) {
            this.gridCols = 5;
            this.gridRows = 1;
        } else if (this.menuIndex == 1) {
            this.gridCols = 4;
            this.gridRows = 1;
        } else if (this.menuIndex == 2) {
            this.gridCols = 4;
            this.gridRows = 2;
        }
        int startX = 0;
        int iconIndex = 0;
        if (this.menuIndex == 0) {
            startX = (this.panelWidth - 124) / 2 + this.offsetX;
        } else if (this.menuIndex == 1) {
            startX = (this.panelWidth - 6 - 93) / 2 + this.offsetX;
            iconIndex = 4;
        } else if (this.menuIndex == 2) {
            startX = (this.panelWidth - 6 - 93) / 2 + this.offsetX;
            iconIndex = 7;
        }
        if (this.screen == 12 || this.screen == 13) {
            this.drawSelectionFrame(graphics, startX - 1 + this.gridCol * 25, 93 + 19 * this.gridRow, 26, 20);
        }
        int x = startX;
        int y = 94;
        int col = 1;
        this.drawSprite(graphics, 14, x, 94);
        x += 25;
        for (int row = 0; row < this.gridRows; ++row) {
            for (; col < this.gridCols; ++col) {
                graphics.setColor(12428923);
                graphics.fillRect(x, y, 24, 18);
                if (this.itemUnlocked[iconIndex]) {
                    this.drawSprite(graphics, iconIndex, x, y);
                }
                x += 25;
                ++iconIndex;
            }
            y += 19;
            x = startX;
            col = 0;
        }
        String desc = null;
        this.texts = null;
        // item kinds per grid slot for the second and third tabs
        byte[][] kinds = new byte[][]{{8, 7, 9}, {0, 1, 2, 3, 6, 5, 4}};
        // Text for a cell of tabs 1 and 2 comes from labels[104 + kind] and labels[121 + kind].
        // The weapon tab uses the 88, 92, 96 and 100 label blocks.
        if (this.gridCol == 0 && this.gridRow == 0 && this.screen != 11) {
            this.texts = MissionsCanvas.font.wrapText(this.labels[61], 152, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        } else if (this.screen == 13) {
            if (this.menuIndex == 0) {
                if (this.itemUnlocked[this.gridCol - 1]) {
                    desc = new StringBuffer().append(this.labels[88 + (this.gridCol - 1)]).append("\n").append(this.labels[92 + (this.gridCol - 1)]).append("\n").append(this.labels[96 + (this.gridCol - 1)]).append("\n\n").append(this.labels[58]).append("\n").append(this.labels[100 + (this.gridCol - 1)]).toString();
                }
            } else if (this.menuIndex == 1) {
                byte kind = kinds[this.menuIndex - 1][this.gridCol - 1 + (this.gridRow << 2)];
                byte count = 0;
                if (kind == 8) {
                    count = this.medkitCount;
                } else if (kind == 7) {
                    count = this.fullHealCount;
                } else if (kind == 9) {
                    count = this.bombCount;
                }
                if (this.itemUnlocked[4 + (this.gridCol - 1)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append(" (").append(count).append(") ").append("\n").append(this.labels[121 + kind]).toString();
                }
            } else {
                byte kind = kinds[this.menuIndex - 1][this.gridCol - 1 + (this.gridRow << 2)];
                if (this.itemUnlocked[7 + (this.gridCol - 1) + (this.gridRow << 2)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append("\n").append(this.labels[121 + kind]).toString();
                }
            }
            if (desc != null) {
                this.texts = MissionsCanvas.font.wrapText(desc, 152, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
            }
        } else if (this.screen == 12) {
            if (this.menuIndex == 0) {
                if (this.itemUnlocked[this.gridCol - 1]) {
                    desc = new StringBuffer().append(this.labels[88 + (this.gridCol - 1)]).append("\n").append(this.labels[92 + (this.gridCol - 1)]).append("\n").append(this.labels[60]).toString();
                }
            } else if (this.menuIndex == 1) {
                byte kind = kinds[this.menuIndex - 1][this.gridCol - 1 + (this.gridRow << 2)];
                byte count = 0;
                if (kind == 8) {
                    count = this.medkitCount;
                } else if (kind == 7) {
                    count = this.fullHealCount;
                } else if (kind == 9) {
                    count = this.bombCount;
                }
                if (this.itemUnlocked[4 + (this.gridCol - 1)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append(" (").append(count).append(") ").append("\n").append(this.labels[60]).toString();
                }
            } else {
                byte kind = kinds[this.menuIndex - 1][this.gridCol - 1 + (this.gridRow << 2)];
                if (this.itemUnlocked[7 + (this.gridCol - 1) + (this.gridRow << 2)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append("\n").append(this.labels[60]).toString();
                }
            }
            this.texts = MissionsCanvas.font.wrapText(desc, 152, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        } else {
            this.texts = MissionsCanvas.font.wrapText(this.labels[59], 152, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        }
        this.drawTextList(graphics, 5 + this.offsetX, 138, 166, 3, 1, this.texts, 5921114, true, 4);
    }

    /**
     * Cells 1-4 show items 7-10, which are gear bits 1, 2, 4 and 8. Cell 0 means no gear.
     */
    private void drawGearSelect(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[34]);
        this.drawShadedFrame(graphics, 4 + this.offsetX, 50, 168, 5 + 12 + 12, -1, 2);
        graphics.setColor(0);
        graphics.fillRect(25 + this.offsetX, 50 + 5, 126, 20);
        this.drawSelectionFrame(graphics, 25 + this.offsetX + this.gridCol * 25, 50 + 5, 26, 20);
        this.drawSprite(graphics, 15, 26 + this.offsetX, 50 + 6);
        for (int slot = 1; slot < 5; ++slot) {
            if (this.itemUnlocked[slot + 6]) {
                this.drawSprite(graphics, slot + 6, 26 + this.offsetX + slot * 25, 50 + 6);
                continue;
            }
            graphics.setColor(12428923);
            graphics.fillRect(26 + this.offsetX + slot * 25, 50 + 6, 24, 18);
        }
        String desc = null;
        if (this.gridCol != 0 && this.itemUnlocked[6 + this.gridCol]) {
            desc = new StringBuffer().append(this.labels[103 + this.gridCol]).append("\n").append(this.labels[120 + this.gridCol]).toString();
        }
        this.texts = MissionsCanvas.font.wrapText(desc, 152, MissionsCanvas.fontId, MissionsCanvas.wrapLineLimit);
        this.textRows = 7;
        if (screenHeight < 220) {
            --this.textRows;
        }
        this.drawTextList(graphics, 4 + this.offsetX, 84, 168, this.textRows, 1, this.texts, 5921114, false, 20);
    }

    private void drawBriefingArt(Graphics graphics, int x, int y, int w, int h) {
        this.drawShadedFrame(graphics, x, 50, 168, 62, -1, 2);
        // The tile image cycles through briefing images 4, 7 and 8 with dotFrame.
        int iconIndex = this.dotFrame == 0 ? 4 : (this.dotFrame == 1 ? 7 : 8);
        graphics.setClip(6 + this.offsetX, 50, 164, 60);
        for (int tile = 0; tile <= 9; ++tile) {
            graphics.drawImage(this.briefingImages[iconIndex], 6 + this.offsetX + tile * 17, 52, 20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (this.screen == 21) {
            graphics.drawImage(this.briefingImages[0], 12 + this.offsetX, 110, 36);
            graphics.drawImage(this.briefingImages[this.frameCounter % 2 == 0 ? 2 : 3], 8 + this.offsetX, 54, 20);
            graphics.drawImage(this.briefingImages[this.blinkOn ? 5 : 6], 168 + this.offsetX, 108, 40);
            graphics.drawImage(this.briefingImages[1], 172 - this.briefingImages[5].getWidth() - 8 + this.offsetX, 108, 40);
        } else {
            graphics.drawImage(this.briefingImages[2], 8 + this.offsetX, 54, 20);
        }
    }

    // Draws lines closing in from the top and bottom of the play area; true once they meet.
    private boolean drawWipeTransition(Graphics graphics) {
        // Called once per paint of the game-over screen. Each call advances the wipe by 2.
        this.wipeProgress += 2;
        graphics.setColor(40, 40, 40);
        this.freeSlotCount = 0;
        int y = 0;
        do {
            if (y >= this.playAreaHeight) {
                if (this.wipeProgress >= this.playAreaHeight / 2) return true;
                return false;
            }
            // freeSlotCount is reused here as a line counter. Each frame one more pair of lines
            // may be drawn for every 2 units of progress. The wipe is done once progress reaches
            // half the play height: 66 for 132 px, which takes 33 frames.
            if (this.freeSlotCount++ > this.wipeProgress) {
                return false;
            }
            graphics.drawLine(0 + this.offsetX, this.playAreaTop + y, this.panelWidth + this.offsetX, this.playAreaTop + y);
            graphics.drawLine(0 + this.offsetX, this.playAreaTop + this.playAreaHeight - y - 2, this.panelWidth + this.offsetX, this.playAreaTop + this.playAreaHeight - y - 2);
            y += 4;
        } while (true);
    }

    private void drawMissionComplete(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[15]);
        if (!this.replayMode) {
            this.drawTitleBox(graphics, this.lastLevel, this.levelNames[this.lastLevel], (this.panelWidth - 32 - 96) / 2 + this.offsetX, 50, 3, true);
            if (this.lastLevel > 50 - 1) {
                this.drawTextColored(graphics, this.labels[50], 0 + this.offsetX, 96 + 10, this.panelWidth, 1, MissionsCanvas.fontId, 3);
                this.drawTextColored(graphics, new StringBuffer().append(this.completionPercent).append("%").toString(), 0 + this.offsetX, 96 + 10 + 16, this.panelWidth, 1, MissionsCanvas.fontId, 3);
            } else {
                String[] lines = new String[3];
                int count = 0;
                for (int idx = 0; idx < this.unlockedMissions.length; ++idx) {
                    if (!this.missionUnlockShown[idx]) continue;
                    lines[count] = new StringBuffer().append(this.labels[52]).append(" ").append(this.unlockedMissions[idx]).append(" ").append(this.labels[51]).toString();
                    ++count;
                }
                if (count > 0) {
                    this.drawTextList(graphics, 2 + this.offsetX, 96 - 2, this.panelWidth - 2 - 2, count, 0, lines, 0, false, 4);
                }
            }
            graphics.setClip(0 + this.offsetX, 0, this.panelWidth, screenHeight);
            this.drawPulseBar(graphics, this.menuIndex == 0 ? 163 : 163 + 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawTextColored(graphics, this.labels[8], 0 + this.offsetX, 164, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
            if (this.lastLevel < 50) {
                this.drawTextColored(graphics, this.labels[35], 0 + this.offsetX, 164 + 20, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 1 ? 0 : 3);
            }
        } else {
            graphics.setClip(0 + this.offsetX, 0, this.panelWidth, screenHeight);
            this.drawPulseBar(graphics, 163);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawTitleBox(graphics, this.currentLevel, this.levelNames[this.currentLevel], (this.panelWidth - 32 - 96) / 2 + this.offsetX, 50, 3, true);
            this.drawTextColored(graphics, this.labels[8], 0 + this.offsetX, 164, this.panelWidth, 1, MissionsCanvas.fontId, this.menuIndex == 0 ? 0 : 3);
        }
    }

    /**
     * Draw groups 0-4 are drawn in order, so the far row (group 1) is covered by the near row
     * (group 3). Pickups jitter by 1 px and blink on odd frames from tick 9.
     */
    private void drawUnits(Graphics graphics) {
        if (!this.hasRule(16)) {
            graphics.setClip(0, this.playAreaTop, screenWidth, this.playAreaHeight);
        }
        if (this.sprites != null) {
            for (int group = 0; group < 5; ++group) {
                for (int index = 0; index < 5; ++index) {
                    int iconIndex = -1;
                    if (this.entities[index][1] == 7) {
                        iconIndex = 4;
                    } else if (this.entities[index][1] == 8) {
                        iconIndex = 6;
                    } else if (this.entities[index][1] == 9) {
                        iconIndex = 17;
                    } else if (this.entities[index][1] == 10) {
                        iconIndex = 18;
                    }
                    if (iconIndex != -1) {
                        if (this.entities[index][6] != group || this.entities[index][2] >= 9 && this.frameCounter % 2 != 0) continue;
                        this.drawSprite(graphics, iconIndex, this.entities[index][3] + this.offsetX + typeOffsets[this.entities[index][0]][2] + (MissionsCanvas.randomBelow(3) - 1) - 12, this.playAreaTop + this.entities[index][4] + typeOffsets[this.entities[index][0]][3] + (MissionsCanvas.randomBelow(3) - 1) - 9);
                        continue;
                    }
                    if (this.entities[index][1] == -1 || this.entities[index][6] != group) continue;
                    int frameIndex = stateAnimations[this.entities[index][0]][this.entities[index][1]][this.entities[index][2]];
                    if (this.entities[index][0] != 4) {
                        graphics.drawRegion(this.sprites[this.entities[index][0]], MissionsCanvas.spriteFrames[frameIndex][4], MissionsCanvas.spriteFrames[frameIndex][5], MissionsCanvas.spriteFrames[frameIndex][2], MissionsCanvas.spriteFrames[frameIndex][3], 0, this.entities[index][3] + MissionsCanvas.spriteFrames[frameIndex][0] + this.offsetX, this.playAreaTop + this.entities[index][4] + MissionsCanvas.spriteFrames[frameIndex][1], 20);
                        continue;
                    }
                    // The boss records its anchor while standing. During a teleport it slides from
                    // that anchor by distance / steps each step, mirrored when moving left. For
                    // example, 68 px over 2 steps moves 34 px per step.
                    if (!this.teleporting) {
                        this.anchorX = this.entities[index][3] + MissionsCanvas.spriteFrames[frameIndex][0];
                        this.anchorY = this.playAreaTop + this.entities[index][4] + MissionsCanvas.spriteFrames[frameIndex][1];
                        graphics.drawRegion(this.sprites[this.entities[index][0]], MissionsCanvas.spriteFrames[frameIndex][4], MissionsCanvas.spriteFrames[frameIndex][5], MissionsCanvas.spriteFrames[frameIndex][2], MissionsCanvas.spriteFrames[frameIndex][3], 0, this.entities[index][3] + MissionsCanvas.spriteFrames[frameIndex][0] + this.offsetX, this.playAreaTop + this.entities[index][4] + MissionsCanvas.spriteFrames[frameIndex][1], 20);
                        continue;
                    }
                    int stepX = this.teleportDistanceX / this.teleportStepCount;
                    int stepY = this.teleportDistanceY / this.teleportStepCount;
                    if (this.frameCounter % 2 == 0) {
                        ++frameIndex;
                    }
                    graphics.drawRegion(this.sprites[4], MissionsCanvas.spriteFrames[frameIndex][4], MissionsCanvas.spriteFrames[frameIndex][5], MissionsCanvas.spriteFrames[frameIndex][2], MissionsCanvas.spriteFrames[frameIndex][3], this.teleportRightward ? 0 : 2, this.anchorX + stepX * this.teleportStep + this.offsetX, this.anchorY + stepY * this.teleportStep, 20);
                }
            }
        }
        if (!this.hasRule(16)) {
            graphics.setClip(0, this.playAreaTop, screenWidth, this.playAreaHeight);
        }
    }

    /**
     * These bars show the attack timer, not health: the width is 20 * timer / delay, and the
     * colour runs from green to red as the attack nears. 1690 of 3380 ms gives 10 px in colour 4.
     */
    private void drawHealthBars(Graphics graphics) {
        if (this.hasRule(16)) {
            graphics.setClip(this.cursorX - 32 + this.offsetX, this.cursorY - 32 - 4 - 4, 64, 64);
        }
        for (int index = 0; index < this.entities.length; ++index) {
            // Free, rising, pickup, civilian and dead slots get no bar, nor does a boss
            // mid-teleport.
            if (this.entities[index][1] >= 7 || this.entities[index][1] == -1 || this.entities[index][1] == 1 || this.entities[index][0] == 5 || this.entities[index][0] == 8 || this.entities[index][5] <= 0 || this.entities[index][0] == 4 && this.teleporting) continue;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(this.entities[index][3] + typeOffsets[this.entities[index][0]][0] - 1 + this.offsetX, this.playAreaTop + this.entities[index][4] + typeOffsets[this.entities[index][0]][1] - 1, 2 + 20, 2 + 2);
            graphics.setColor(100, 100, 100);
            graphics.fillRect(this.entities[index][3] + typeOffsets[this.entities[index][0]][0] + this.offsetX, this.playAreaTop + this.entities[index][4] + typeOffsets[this.entities[index][0]][1], 20, 2);
            if (this.entities[index][1] == 3 && this.frameCounter % 2 != 1) continue;
            graphics.setColor(barColors[Math.min(this.entities[index][8] * barColors.length / this.entities[index][7], barColors.length - 1)]);
            int barWidth = 20 * this.entities[index][8] / this.entities[index][7];
            if (barWidth > 20) {
                barWidth = 20;
            }
            graphics.fillRect(this.entities[index][3] + typeOffsets[this.entities[index][0]][0] + this.offsetX, this.playAreaTop + this.entities[index][4] + typeOffsets[this.entities[index][0]][1], barWidth, 2);
        }
    }

    private void drawHud(Graphics graphics) {
        if (this.timeLeft < 0L) {
            this.timeLeft = 0L;
        }
        // Minutes and zero-padded seconds: 75000 ms shows 1:15.
        int minutes = (int)(this.timeLeft / 1000L / 60L);
        int seconds = (int)(this.timeLeft / 1000L - (long)(minutes * 60));
        String clock = seconds >= 10 ? new StringBuffer().append("").append(seconds).toString() : new StringBuffer().append("0").append(seconds).toString();
        int active = this.entities[this.targetIndex][1] != -1 ? this.targetIndex : -1;
        int space = screenHeight - 45 - (this.playAreaTop + this.playAreaHeight + 10);
        graphics.drawImage(this.hudImages[2], 0 + this.offsetX, screenHeight, 36);
        graphics.drawImage(this.hudImages[3], 0 + this.offsetX, this.playAreaTop + this.playAreaHeight, 20);
        for (int tile = 0; tile <= space / 3; ++tile) {
            graphics.drawImage(this.hudImages[4], 0 + this.offsetX, this.playAreaTop + this.playAreaHeight + 5 + tile * 3, 20);
        }
        graphics.drawImage(this.hudImages[5], 0 + this.offsetX, screenHeight - 45, 36);
        if (active != -1 && this.entities[active][1] < 7 && this.entities[active][0] != 5 && this.entities[active][0] != 8) {
            graphics.setColor(100, 100, 100);
            graphics.fillRect(74 + this.offsetX, 16 + 1, 98 - 1, 9);
            // The target health bar is 97 px for 100 health, minus 2. A living target always shows
            // at least 1 px.
            int hpWidth = (98 - 1) * this.entities[active][5] / 100 - 2;
            if (this.entities[active][5] > 0 && hpWidth <= 0) {
                hpWidth = 1;
            } else if (hpWidth < 0) {
                hpWidth = 0;
            }
            // The trailing value [11] shows the recent loss in red, or in blue for the boss before
            // its first defeat.
            int ghostWidth = (98 - 1) * this.entities[active][11] / 100 - 2 - hpWidth;
            if (ghostWidth > 0) {
                if (this.entities[active][0] == 4 && !this.bossBeatenOnce) {
                    graphics.setColor(255);
                } else {
                    graphics.setColor(16711680);
                }
                graphics.fillRect(hpWidth + 75 + this.offsetX, 18, ghostWidth, 7);
            }
            graphics.setColor(16765440);
            graphics.fillRect(75 + this.offsetX, 18, hpWidth, 7);
        }
        graphics.setColor(100, 100, 100);
        graphics.fillRect(74 + this.offsetX, 4, 100 - 1, 9);
        if (this.hasRule(2048) && !this.healthDrainStopped) {
            if (this.frameCounter % 10 == 0) {
                graphics.setColor(barColors[barColors.length - 1]);
            } else {
                graphics.setColor(barColors[4]);
            }
        } else {
            // Colour index is 8 - (health - 1) * 9 / 500: 500 gives 0 (green), 250 gives 4, 1
            // gives 8 (red).
            graphics.setColor(barColors[barColors.length - 1 - (this.playerHealth - 1) * barColors.length / 500]);
        }
        if (this.stunState != 1 || this.frameCounter % 2 != 0) {
            // 97 px for 500 health.
            graphics.fillRect(75 + this.offsetX, 4, 97 * this.playerHealth / 500, 7);
        }
        if (this.ammo != 0 || this.frameCounter % 2 != 1) {
            this.drawSprite(graphics, this.weaponType, 2 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.ammo).toString(), 29 + this.offsetX, screenHeight - 45 + 11 + 6, screenWidth, 4, MissionsCanvas.fontId, this.ammo > 1 ? 0 : 3);
        }
        if (this.ammo <= 0 && this.screen == 6 && this.reloadHintCount > 0) {
            this.drawTextColored(graphics, this.labels[69], 0 + this.offsetX, this.playAreaTop + 17, this.panelWidth, 1, MissionsCanvas.fontId, 0);
            this.drawTextColored(graphics, this.labels[70], 0 + this.offsetX, this.playAreaTop + 17 + 17, this.panelWidth, 1, MissionsCanvas.fontId, 0);
        }
        if (this.bombCount != 0) {
            this.drawSprite(graphics, 6, 41 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.bombCount).toString(), 63 + this.offsetX, screenHeight - 45 + 11 + 6, this.panelWidth, 4, MissionsCanvas.fontId, 0);
        }
        if (this.fullHealCount != 0) {
            this.drawSprite(graphics, 5, 81 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.fullHealCount).toString(), 100 + this.offsetX, screenHeight - 45 + 11 + 6, this.panelWidth, 4, MissionsCanvas.fontId, 0);
        }
        if (this.medkitCount != 0) {
            this.drawSprite(graphics, 4, 111 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.medkitCount).toString(), 137 + this.offsetX, screenHeight - 45 + 11 + 6, this.panelWidth, 4, MissionsCanvas.fontId, 0);
        }
        if (this.reloadPromptCount > 0 && this.ammo == 0) {
            int textWidth = MissionsCanvas.font.measureWidth(this.labels[62], MissionsCanvas.fontId);
            if (this.frameCounter % 2 != 1) {
                this.drawSprite(graphics, 19, this.panelWidth - textWidth - 10 - 2 - 2 + this.offsetX, this.playAreaTop + 2);
                this.drawSprite(graphics, 19, this.panelWidth - 5 - 2 + this.offsetX, this.playAreaTop + 2);
            }
            graphics.setColor(255, 0, 0);
            MissionsCanvas.font.drawText(graphics, this.labels[62], this.panelWidth - textWidth - 5 - 2 - 1 + this.offsetX, this.playAreaTop + 2, 0, 4, MissionsCanvas.fontId);
        }
        // let the trailing health value catch up with the current one
        for (int index = 0; index < this.entities.length; ++index) {
            // The boss's trailing value stays at 100. Others fall 4 per frame toward current
            // health.
            if (this.entities[index][1] == -1) continue;
            if (this.entities[index][0] == 4) {
                this.entities[index][11] = 100;
                continue;
            }
            if (this.entities[index][11] > this.entities[index][5]) {
                this.entities[index][11] -= 4;
                continue;
            }
            this.entities[index][11] = this.entities[index][5];
        }
        graphics.drawImage(this.hudImages[0], 0 + this.offsetX, 0, 20);
        graphics.drawImage(this.hudImages[1], 66 + this.offsetX, 0, 20);
        graphics.drawImage(this.hudImages[1], 66 + this.offsetX, 0 + 13, 20);
        this.drawTextColored(graphics, new StringBuffer().append(minutes).append(":").append(clock).toString(), 23 + this.offsetX, 8, this.panelWidth, 4, MissionsCanvas.fontId, 0);
    }

    private void drawBanner(Graphics graphics, String text) {
        graphics.drawImage(hudImages[2], 0 + offsetX, 0, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (text != null) {
            drawMarqueeText(graphics, text, 2 + offsetX, 13, panelWidth - 32 - 4, 4, 0, frameCounter << 1, 20, 0);
        }
    }

    /**
     * Advances every occupied slot. The boss death queued by the level-end check is applied here
     * first, so the death animation starts from frame 0.
     */
    private void updateEntities(int elapsedMs) {
        for (int idx = 0; idx < entities.length; idx++) {
            if (entities[idx][1] != -1) {
                if (entities[idx][0] == 4 && bossDeathPending) {
                    bossDeathPending = false;
                    bossKilled = true;
                    entities[idx][2] = 0;
                    entities[idx][1] = 2;
                }
                // A boss in teleport state only advances the slide step. The return skips every
                // later slot for this frame.
                if (entities[idx][1] == 6) {
                    attackCount = 0;
                    if (teleportStep == teleportStepCount) {
                        teleporting = false;
                        entities[idx][1] = 0;
                    }
                    teleportStep++;
                    return;
                }
                // Each entity animates on its own 200 ms tick. The attack timer [8] also grows
                // only on tick frames, by that frame's delta.
                entities[idx][9] += elapsedMs;
                if (entities[idx][9] > 200) {
                    entities[idx][9] -= 200;
                    int entState = entities[idx][1];
                    switch (entState) {
                        case 0:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                            }
                            // Civilians (types 5 and 8) never attack. Attacks also pause while the
                            // player is stunned and during the win banner.
                            if (entities[idx][0] != 5 && entities[idx][0] != 8 && enemyAttacksEnabled && stunState != 1 && screen != 28
                                    && (entities[idx][8] += elapsedMs) > entities[idx][7]) {
                                entities[idx][2] = 0;
                                entities[idx][1] = 3;
                                if (hasRule(32)) {
                                    if (hasRule(32768)) {
                                        playSound((byte) 11, (byte) 0);
                                    } else {
                                        playSound((byte) 9, (byte) 0);
                                    }
                                } else if (entities[idx][0] != 1 && entities[idx][0] != 0 && entities[idx][0] != 6 && entities[idx][0] != 7) {
                                    if (entities[idx][0] == 3 || entities[idx][0] == 2) {
                                        playSound((byte) 6, (byte) 0);
                                    } else if (entities[idx][0] == 4) {
                                        playSound((byte) 7, (byte) 0);
                                    }
                                } else {
                                    playSound((byte) 5, (byte) 0);
                                }
                                break;
                            }
                            // A standing boss teleports with a 1 in 6 chance per tick, or at once
                            // after its hurt animation has requested it.
                            if (entities[idx][0] == 4 && !teleporting && (randomBelow(6) == 0 || teleportRequested)) {
                                startTeleport(idx);
                                teleporting = true;
                                teleportStep = 0;
                                teleportRequested = false;
                            }
                            break;
                        case 1:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                entities[idx][1] = 0;
                                // Each finished rise shortens this enemy's attack delay by 50 ms
                                // while the delay is above 300 ms.
                                if (entities[idx][7] > 300) {
                                    entities[idx][7] -= 50;
                                }
                            }
                            break;
                        case 2:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                if (entities[idx][0] != 5 && entities[idx][0] != 8) {
                                    // Half the kill target uses integer division, so 9 gives 4.
                                    // bonusUsed limits the rule 8192 and 16384 drops to one per
                                    // level.
                                    boolean dropGoalItem = !bonusUsed && hasRule(8192) && killCount >= killTarget / 2;
                                    if (dropGoalItem) {
                                        bonusUsed = true;
                                        entities[idx][1] = 9;
                                        entities[idx][2] = 0;
                                        entities[idx][8] = 0;
                                        break;
                                    } else {
                                        boolean dropAntidote = !bonusUsed && hasRule(16384) && killCount >= killTarget / 2;
                                        if (dropAntidote) {
                                            bonusUsed = true;
                                            entities[idx][1] = 10;
                                            entities[idx][2] = 0;
                                            entities[idx][8] = 0;
                                            break;
                                        } else {
                                            boolean special = false;
                                            // Rule 1024 turns every kill into a medkit. Under rule
                                            // 64 with 128, a medkit is certain on the sixth kill
                                            // since the last one, with a 20% chance before that.
                                            // Under rule 64 alone the chance is 20% while at most
                                            // 2 have been collected.
                                            if (hasRule(1024)) {
                                                special = true;
                                            } else if (hasRule(64)) {
                                                if (hasRule(128)) {
                                                    if (killsSinceDrop++ > 4) {
                                                        special = true;
                                                        killsSinceDrop = 0;
                                                    } else if (randomBelow(10) < 2) {
                                                        special = true;
                                                        killsSinceDrop = 0;
                                                    }
                                                } else if (collectedCount <= 2 && randomBelow(10) < 2) {
                                                    special = true;
                                                }
                                            }
                                            if (special) {
                                                entities[idx][1] = 7;
                                                entities[idx][2] = 0;
                                                entities[idx][8] = 0;
                                                break;
                                            } else {
                                                special = false;
                                                // A bomb drops with a 3 in 20 chance, and only until
                                                // one has been picked up this level.
                                                if (hasRule(256) && bombsPickedUp < 1 && randomBelow(20) < 3) {
                                                    special = true;
                                                }
                                                if (special) {
                                                    entities[idx][1] = 8;
                                                    entities[idx][2] = 0;
                                                    entities[idx][8] = 0;
                                                    break;
                                                } else {
                                                    entities[idx][1] = -1;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A civilian that finishes its death animation loses the level
                                    // by jumping straight to the game-over screen.
                                    screen = 9;
                                    sound.stop();
                                    playSound((byte) 15, (byte) 1);
                                }
                            }
                            break;
                        case 3:
                            // On escort levels any attack puts the escort in slot 2 into its hurt
                            // state and restarts every attack timer. Damage applies on each tick
                            // of the attack: from frame 1 for the boss, from frame 2 for types 2
                            // and 3, and from frame 0 for the rest.
                            if (hasRule(32)) {
                                if (entities[2][1] != 5 && entities[2][1] != 2) {
                                    entities[2][1] = 5;
                                    entities[2][2] = 0;
                                    entities[2][8] = 0;
                                    resetTimers();
                                }
                                if (entities[idx][0] != 2 && entities[idx][0] != 3) {
                                    if (entities[idx][0] == 4) {
                                        if (entities[idx][2] > 0) {
                                            applyDamage(entities[idx][10]);
                                        }
                                    } else {
                                        applyDamage(entities[idx][10]);
                                    }
                                } else {
                                    if (entities[idx][2] > 1) {
                                        applyDamage(entities[idx][10]);
                                    }
                                }
                            } else if (entities[idx][0] != 2 && entities[idx][0] != 3) {
                                if (entities[idx][0] == 4) {
                                    if (entities[idx][2] > 0) {
                                        applyDamage(entities[idx][10]);
                                        stunState = 1;
                                        resetAim();
                                    }
                                } else {
                                    applyDamage(entities[idx][10]);
                                    stunState = 1;
                                    resetAim();
                                }
                            } else {
                                if (entities[idx][2] > 1) {
                                    applyDamage(entities[idx][10]);
                                    stunState = 1;
                                    resetAim();
                                }
                            }
                            // When the attack ends the stun clears and every attack timer
                            // restarts, so the next attacker waits a full delay.
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                entities[idx][1] = 0;
                                stunState = 0;
                                shakeY = 0;
                                shakeX = 0;
                                resetTimers();
                            }
                            break;
                        case 4:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                entities[idx][1] = 0;
                            }
                            break;
                        case 5:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                if (entities[idx][0] != 4) {
                                    entities[idx][1] = 0;
                                } else {
                                    entities[idx][1] = 0;
                                    // After its hurt animation the boss requests a teleport and
                                    // drops the player's held fire and aim.
                                    teleportRequested = true;
                                    sound.requestClear();
                                    fireHeld = false;
                                    weaponState = 0;
                                }
                            }
                            break;
                        case 6:
                            break;
                        case 7:
                        case 8:
                            entities[idx][2]++;
                            // Medkit and bomb pickups vanish after 18 ticks, about 3.6 s. Items 9
                            // and 10 loop and stay until taken.
                            if (entities[idx][2] >= 18) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                entities[idx][1] = -1;
                            }
                            break;
                        case 9:
                        case 10:
                            entities[idx][2]++;
                            if (entities[idx][2] >= 18) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * killTarget caps the total number of spawns in a level. Under rule 4 a wave ends after
     * waveSize + 1 spawns, and the next wave waits until every slot except the boss is empty.
     */
    private void trySpawn() {
        boolean waiting = false;
        int[] freeSlots = new int[5];
        freeSlotCount = 0;
        if (enemiesSpawned >= killTarget) {
            waiting = true;
        }
        if (!waiting) {
            if (hasRule(4)) {
                if (waveSpawnCount > waveSize) {
                    for (int idx = 0; idx < entities.length; idx++) {
                        if ((entities[idx][0] != 5 || entities[idx][0] != 8) && entities[idx][0] != 4 && (entities[idx][1] != -1 || entities[idx][1] >= 7)) {
                            waiting = true;
                            break;
                        }
                    }
                    if (waiting) {
                        return;
                    } else {
                        startNewWave();
                    }
                }
            }
            for (int idx = 0; idx < entities.length; idx++) {
                if (entities[idx][1] == -1) {
                    freeSlots[freeSlotCount++] = idx;
                }
            }
            // A spawn happens only while more than 5 - maxEnemies slots are free. With maxEnemies
            // 3 that needs 3 free slots, so at most 3 enemies are on screen after the spawn.
            if (freeSlotCount > 5 - maxEnemies) {
                int slot = freeSlots[randomBelow(freeSlotCount)];
                int variant = 0;
                // With a boss on the board the slot's second route is used. Formation 6 otherwise
                // uses its first route. A formation 6 slot with a single route spawns nothing
                // while a boss exists.
                if (spawnTable[levelSettings[currentLevel][0]][slot].length > 1) {
                    if (hasBoss()) {
                        variant = 1;
                    } else if (levelSettings[currentLevel][0] == 6) {
                        variant = 0;
                    } else {
                        variant = randomBelow(spawnTable[levelSettings[currentLevel][0]][slot].length);
                    }
                } else if (levelSettings[currentLevel][0] == 6 && hasBoss()) {
                    return;
                }
                // The slot index also picks the route, so each slot always spawns at the same
                // positions for a formation.
                initEntity(slot,
                        spawnTable[levelSettings[currentLevel][0]][slot][variant][0],
                        spawnPoints[spawnTable[levelSettings[currentLevel][0]][slot][variant][1]][0],
                        spawnPoints[spawnTable[levelSettings[currentLevel][0]][slot][variant][1]][1],
                        spawnTable[levelSettings[currentLevel][0]][slot][variant][2], 1);
                enemiesSpawned++;
                waveSpawnCount++;
            }
        }
    }

    /**
     * Checks the type only. resetEntities sets free slots to type 1, so they do not count.
     */
    private boolean hasBoss() {
        boolean found = false;
        for (int idx = 0; idx < entities.length; idx++) {
            if (entities[idx][0] == 4) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Always writes type 4 (boss). Health is also copied into the trailing value [11].
     */
    private void addEntity(int slot, int extra1, int entState, int extra2, int posX, int posY, int hp, int drawGroup, int maxDelay, int delay, int extra3, int damage) {
        entities[slot][0] = 4;
        entities[slot][1] = entState;
        entities[slot][2] = 0;
        entities[slot][3] = posX;
        entities[slot][4] = posY;
        entities[slot][5] = hp;
        entities[slot][6] = drawGroup;
        entities[slot][7] = maxDelay;
        entities[slot][8] = delay;
        entities[slot][9] = 0;
        entities[slot][10] = damage;
        entities[slot][11] = hp;
    }

    /**
     * A new enemy starts at 100 health with the level's current attack delay and its type's
     * damage.
     */
    private void initEntity(int slot, int type, int posX, int posY, int drawGroup, int entState) {
        entities[slot][0] = type;
        entities[slot][1] = entState;
        entities[slot][2] = 0;
        entities[slot][3] = posX;
        entities[slot][4] = posY;
        entities[slot][5] = 100;
        entities[slot][6] = drawGroup;
        entities[slot][7] = attackDelay;
        entities[slot][8] = 0;
        entities[slot][9] = 0;
        entities[slot][10] = enemyAttackDamage[type];
        entities[slot][11] = 100;
    }

    /**
     * Free slots keep a valid type (1) so that lookups indexed by type stay in range.
     */
    private void resetEntities() {
        for (int idx = 0; idx < entities.length; idx++) {
            entities[idx][1] = -1;
            entities[idx][0] = 1;
        }
    }

    /**
     * Picks a random free slot as the destination. With no free slot, randomBelow(0) throws
     * ArithmeticException, which the catch below swallows, so no teleport happens. The step count
     * is the distance in slots, and it is never 0 because the start slot is occupied.
     */
    private void startTeleport(int fromSlot) {
        try {
            int[] freeSlots = new int[5];
            freeSlotCount = 0;
            for (int idx = 0; idx < entities.length; idx++) {
                if (entities[idx][1] == -1) {
                    freeSlots[freeSlotCount++] = idx;
                }
            }
            teleportTargetSlot = freeSlots[randomBelow(freeSlotCount)];
            if (fromSlot > teleportTargetSlot) {
                teleportRightward = false;
            } else {
                teleportRightward = true;
            }
            teleportStepCount = teleportRightward ? teleportTargetSlot - fromSlot : fromSlot - teleportTargetSlot;
            teleportDistanceX = spawnPoints[spawnTable[levelSettings[currentLevel][0]][teleportTargetSlot][0][1]][0] -
                    spawnPoints[spawnTable[levelSettings[currentLevel][0]][fromSlot][0][1]][0];
            teleportDistanceY = spawnPoints[spawnTable[levelSettings[currentLevel][0]][teleportTargetSlot][0][1]][1] -
                    spawnPoints[spawnTable[levelSettings[currentLevel][0]][fromSlot][0][1]][1];
            // The start slot is freed (state -1) but keeps boss type and position. After the boss
            // has been killed, only this step runs.
            addEntity(fromSlot, 4, -1, 0,
                    spawnPoints[spawnTable[levelSettings[currentLevel][0]][fromSlot][0][1]][0],
                    spawnPoints[spawnTable[levelSettings[currentLevel][0]][fromSlot][0][1]][1], entities[fromSlot][5],
                    spawnTable[levelSettings[currentLevel][0]][teleportTargetSlot][0][2], attackDelay, entities[fromSlot][8], 0, enemyAttackDamage[4]);
            // In the credits the boss always lands in slot 2 and attacks. In play it arrives in
            // teleport state and slides there over teleportStepCount frames.
            if (!bossKilled) {
                int entState;
                if (screen == 34) {
                    teleportTargetSlot = 2;
                    entState = 3;
                } else {
                    entState = 6;
                }
                addEntity(teleportTargetSlot, 4, entState, 0,
                        spawnPoints[spawnTable[levelSettings[currentLevel][0]][teleportTargetSlot][0][1]][0],
                        spawnPoints[spawnTable[levelSettings[currentLevel][0]][teleportTargetSlot][0][1]][1], entities[fromSlot][5],
                        spawnTable[levelSettings[currentLevel][0]][teleportTargetSlot][0][2], attackDelay, entities[fromSlot][8], 0, enemyAttackDamage[4]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns whether the shot counted; callers spend ammo and spawn particles only on true. Gear
     * 1 adds half the damage, so 60 becomes 90. On escort levels, hitting a civilian kills it and
     * sets player health to 0, which ends the level.
     */
    private boolean tryAttack(int slot, int amount, boolean hurt, boolean force) {
        if (!canAct()) {
            return false;
        }
        if (equippedGear == 1) {
            amount += amount / 2;
        }
        if (hasRule(32)) {
            if (entities[slot][0] == 5 || entities[slot][0] == 8) {
                entities[slot][1] = 2;
                civilianShot = true;
                playerHealth = 0;
                return true;
            }
        }
        // A target takes damage only in three cases: when idle, when rising past frame 2, or when
        // it is a boss in its hit flinch (state 4) and the shot is not forced. Every other state
        // returns false below.
        if (entities[slot][1] != 0 && (entities[slot][0] != 4 || force || entities[slot][1] != 4)) {
            if (entities[slot][1] != 1 || entities[slot][2] <= 2) {
                return false;
            }
            // Types 0 and 1 that are still rising take damage only while above 50 health, and each
            // such hit restarts their rise timer.
            if (entities[slot][0] == 1 || entities[slot][0] == 0) {
                if (entities[slot][5] > 50) {
                    entities[slot][2] = 0;
                    entities[slot][8] = 0;
                    entities[slot][5] -= amount;
                }
            } else {
                entities[slot][5] -= amount;
            }
            if (entities[slot][5] <= 0) {
                entities[slot][1] = 2;
                killCount++;
            }
        } else {
            if (entities[slot][1] != 4 && entities[slot][1] != 5) {
                entities[slot][2] = 0;
            }
            entities[slot][8] = 0;
            if (entities[slot][0] == 5 || entities[slot][0] == 8) {
                entities[slot][1] = 2;
            } else if (entities[slot][0] == 4) {
                entities[slot][5] -= amount;
                // The level 18 boss cannot die. On level 50 the boss survives until it is the last
                // kill the level needs.
                if (currentLevel == 18 && entities[slot][5] <= 0) {
                    entities[slot][5] = 100;
                }
                if (killCount != killTarget - 1 && currentLevel == 50 && entities[slot][5] <= 0) {
                    entities[slot][5] = 100;
                }
                // On the first defeat the boss teleports (except on level 50) and every boss slot
                // refills to 100. Only a second defeat kills it and counts toward killCount.
                if (entities[slot][5] <= 0) {
                    if (bossBeatenOnce) {
                        entities[slot][1] = 2;
                        killCount++;
                    } else {
                        if (currentLevel != 50) {
                            entities[slot][1] = 6;
                        }
                        bossBeatenOnce = true;
                        for (int idx = 0; idx < entities.length; idx++) {
                            if (entities[idx][0] == 4) {
                                entities[idx][5] = 100;
                            }
                        }
                    }
                } else if (hurt) {
                    // A hurt shot gives the stronger reaction (state 5). Other shots give the
                    // flinch (state 4).
                    entities[slot][1] = 5;
                } else {
                    entities[slot][1] = 4;
                }
            } else {
                entities[slot][5] -= amount;
                if (entities[slot][5] <= 0) {
                    entities[slot][1] = 2;
                    killCount++;
                } else if (hurt) {
                    entities[slot][1] = 5;
                } else {
                    entities[slot][1] = 4;
                }
            }
        }
        return true;
    }

    private void resetTimers() {
        for (int idx = 0; idx < entities.length; idx++) {
            if (entities[idx][1] != -1) {
                entities[idx][8] = 0;
            }
        }
    }

    /**
     * The cursor sits on the target's crosshair point from typeOffsets. animDelay is the crosshair
     * gap: with 3 steady frames it closes 12, 8, 4, 0.
     */
    private void updateCursor(boolean animate) {
        cursorX = entities[targetIndex][3] + typeOffsets[entities[targetIndex][0]][2];
        cursorY = playAreaTop + entities[targetIndex][4] + typeOffsets[entities[targetIndex][0]][3];
        // A pickup shows a pulsing green crosshair and switches weaponState to 6, which fire()
        // treats as collecting.
        if (entities[targetIndex][1] >= 7) {
            animDelay = 9 - frameCounter % 7;
            weaponState = 6;
        } else {
            if (animate) {
                animDelay = 12 - 12 * aimSteadiness / aimSteadyFrames;
            }
            if (!hasRule(16)) {
                // Outside rule 16 the cursor stays on the target point when the aim has not
                // arrived, the slot is empty or dying, or the clip is empty.
                if (entities[targetIndex][1] == -1 || aimPosition != targetIndex || ammo == 0) {
                    return;
                }
                if (entities[targetIndex][1] != -1 && entities[targetIndex][1] == 2) {
                    return;
                }
            }
            if (stunState == 1) {
                cursorX += shakeX << 1;
                cursorY += shakeY << 1;
            }
            if (weaponType == 2 && fireHeld) {
                cursorY -= frameCounter % 2 == 0 ? 1 : 0;
            }
            if (weaponState != 1) {
                if (weaponState == 2) {
                    if (weaponType == 1) {
                        animDelay = 5;
                    } else {
                        animDelay = 1;
                    }
                } else if (weaponState == 3) {
                    if (aimSteadiness < aimSteadyFrames && animate) {
                        aimSteadiness++;
                    }
                } else if (weaponState == 4) {
                    if (weaponType == 3 && fireHeld) {
                        // A held charge lifts the cursor toward the target's top by span * charge
                        // / max. For type 0 the span is 13 (-27 against -40), so at 5 of 10 it
                        // rises 6 px.
                        int span = typeOffsets[entities[targetIndex][0]][3] - typeOffsets[entities[targetIndex][0]][5];
                        int drop = span * chargeLevel / maxCharge;
                        cursorY -= drop;
                    }
                    if (animate) {
                        animDelay = 12 - 12 * chargeLevel / maxCharge;
                    }
                }
            }
            if (entities[targetIndex][1] != 1 ||
                    entities[targetIndex][0] == 2 ||
                    entities[targetIndex][0] == 3) {
                if (weaponType == 1) {
                    animDelay = 1;
                }
            } else {
                // A rising enemy's cursor starts 40 px low and closes 10 px per frame of the
                // 4-frame rise.
                int offset = 40 - 40 *
                        entities[targetIndex][2] /
                        stateAnimations[entities[targetIndex][0]][entities[targetIndex][1]].length;
                cursorY += offset;
                if (weaponType == 1) {
                    animDelay = 1;
                }
            }
        }
    }

    /**
     * cursorDirection keeps the aim moving past slots that cannot be shot. It stops on idle
     * targets, risers past frame 0, and pickups.
     */
    private void moveLeft() {
        if (targetIndex > 0) {
            targetIndex--;
            if (entities[targetIndex][1] != 0 &&
                    (entities[targetIndex][1] != 1 || entities[targetIndex][2] <= 0) &&
                    entities[targetIndex][1] < 7) {
                cursorDirection = 1;
            } else {
                cursorDirection = 0;
            }
            resetAim();
        }
    }

    private void moveRight() {
        if (targetIndex < 4) {
            targetIndex++;
            if (entities[targetIndex][1] != 0 &&
                    (entities[targetIndex][1] != 1 || entities[targetIndex][2] <= 0) &&
                    entities[targetIndex][1] < 7) {
                cursorDirection = 2;
            } else {
                cursorDirection = 0;
            }
            resetAim();
        }
    }

    /**
     * The charge weapon drops its charge. The other weapons keep a running reload.
     */
    private void resetAim() {
        if (weaponType == 3) {
            chargeLevel = 0;
            weaponState = 0;
        } else {
            if (weaponState != 5) {
                weaponState = 0;
                aimSteadiness = 0;
            }
        }
        fireHeld = false;
    }

    /**
     * The aim moves one slot per frame toward targetIndex. Steadiness builds only once it has
     * arrived.
     */
    private void updateAim() {
        if (targetIndex > aimPosition) {
            aimPosition++;
        } else if (targetIndex < aimPosition) {
            aimPosition--;
        } else if (weaponState == 1) {
            aimSteadiness++;
            if (aimSteadiness >= aimSteadyFrames) {
                weaponState = 2;
            }
        } else {
            // Aiming starts on idle targets or on risers past frame 2. The charge weapon goes to
            // charging; the others go to aiming unless the trigger is still held.
            if (weaponState == 0 && entities[targetIndex][1] != -1) {
                if (entities[targetIndex][1] == 0 ||
                        (entities[targetIndex][1] == 1 && entities[targetIndex][2] > 2)) {
                    if (weaponType == 3) {
                        weaponState = 4;
                        aimSteadiness = 0;
                    } else if (!fireHeld) {
                        weaponState = 1;
                        aimSteadiness = 0;
                    }
                }
            }
        }
        if (stunState == 1) {
            shakeX = randomBelow(7) - 3;
            shakeY = randomBelow(7) - 3;
        }
    }

    /**
     * Handgun and machine gun damage scales with steadiness: 60 at 2 of 3 gives 40, and a shot
     * still in state 1 loses a third more, giving 27. The charge weapon scales with charge: 120 at
     * 5 of 10 gives 60.
     */
    private int damageValue() {
        int damage = attackDamage[entities[targetIndex][0]][weaponType];
        if (weaponType == 0 || weaponType == 2) {
            damage = damage * aimSteadiness / aimSteadyFrames;
            if (weaponState == 1) {
                damage -= damage / 3;
            }
        }
        if (weaponType == 3) {
            damage = damage * chargeLevel / maxCharge;
        }
        if (weaponType == 2 && chargeLevel == maxCharge) {
            damage = 0;
        }
        return damage;
    }

    /**
     * A wave ends after waveSize + 1 spawns, so 4 to 7 spawns per wave.
     */
    private void startNewWave() {
        waveSize = (byte) (randomBelow(4) + 3);
        waveSpawnCount = 0;
    }

    /**
     * Does nothing unless canAct() allows it.
     */
    private void fire() {
        if (!canAct()) {
            return;
        }
        attacking = false;
        if (state != 1) {
            // Firing at a pickup collects it without using ammo. Medkit and bomb counts stop at
            // 99.
            if (entities[targetIndex][1] == 7) {
                entities[targetIndex][1] = -1;
                collectedCount++;
                if (medkitCount < 99) {
                    medkitCount++;
                }
            } else if (entities[targetIndex][1] == 8) {
                entities[targetIndex][1] = -1;
                bombsPickedUp++;
                if (bombCount < 99) {
                    bombCount++;
                }
            } else if (entities[targetIndex][1] == 9) {
                entities[targetIndex][1] = -1;
                // Items 9 and 10 cut the attack delay for later spawns by a quarter: 3380 becomes
                // 2535.
                attackDelay -= attackDelay / 4;
                specialItemTaken = true;
            } else if (entities[targetIndex][1] == 10) {
                entities[targetIndex][1] = -1;
                attackDelay -= attackDelay / 4;
                specialItemTaken = true;
                healthDrainStopped = true;
            } else {
                // Firing with an empty clip raises the reload prompt count, and raises the hint
                // count while reloadHintBudget lasts.
                if (ammo <= 0) {
                    reloadPromptCount++;
                    if (reloadHintBudget > 0) {
                        reloadHintCount++;
                        reloadHintBudget--;
                    }
                } else {
                    if (screen != 28 && stunState != 1 &&
                            ammo > 0 &&
                            weaponState != 5 &&
                            entities[targetIndex][1] != -1) {
                        boolean hit;
                        boolean aiming;
                        int extraParticles;
                        int damage = damageValue();
                        cursorX = entities[targetIndex][3] + typeOffsets[entities[targetIndex][0]][2];
                        cursorY = playAreaTop + entities[targetIndex][4] + typeOffsets[entities[targetIndex][0]][3];
                        if (weaponType == 2) {
                            hit = tryAttack(targetIndex, damage, false, false);
                            if (hit) {
                                attackCount++;
                                fireHeld = true;
                                weaponState = 3;
                                recoilFrames = 2;
                                ammo--;
                                spawnParticles(cursorX, cursorY, 10, 0);
                            }
                        } else if (weaponType == 0) {
                            aiming = weaponState == 1;
                            extraParticles = 0;
                            if (!aiming) {
                                hit = tryAttack(targetIndex, damage, true, false);
                                extraParticles = 10;
                            } else {
                                hit = tryAttack(targetIndex, damage, false, false);
                            }
                            if (hit) {
                                attackCount++;
                                fireHeld = true;
                                weaponState = 3;
                                recoilFrames = 2;
                                ammo--;
                                spawnParticles(cursorX, cursorY, 10, extraParticles);
                            }
                        } else if (weaponType == 3) {
                            // The charge weapon only starts charging here. releaseTrigger fires it
                            // with damage scaled by the charge.
                            attackCount++;
                            chargeLevel = 0;
                            fireHeld = true;
                            weaponState = 4;
                        } else if (weaponType == 1) {
                            hit = tryAttack(targetIndex, damage, true, false);
                            if (hit) {
                                reloadTimer = 0;
                                fireHeld = true;
                                weaponState = 3;
                                recoilFrames = 2;
                                ammo--;
                                spawnParticles(cursorX, cursorY, 10, 10);
                            }
                        }
                        if (fireQueued) {
                            resetAim();
                        }
                        fireQueued = false;
                    } else {
                        // The press is queued for the retry loop in run(). The retry counter
                        // restarts only when starting from idle or reload.
                        if ((weaponState == 0 || weaponState == 5) && !fireQueued) {
                            fireRetryCount = 0;
                        }
                        fireQueued = true;
                    }
                }
            }
        }
    }

	/**
	 * Under rule 512 ammo comes from the reserve. With clip 8, ammo 3 and reserve 10, the result
	 * is ammo 8 and reserve 5; with reserve 2 it is ammo 5 and reserve 0. Gear 8 doubles the clip,
	 * and the largest (30 to 60) still fits in a byte.
	 */
	private void reloadClip() {
		byte clipSize;
		if (equippedGear == 8)
			clipSize = (byte) (clipSizes[weaponType] << 1);
		else
			clipSize =clipSizes[weaponType];

		if (hasRule(512)) {
			byte increaseBy = (byte) (clipSize - ammo);

			if (reserveAmmo > increaseBy) {
				reserveAmmo -= increaseBy;
				ammo += increaseBy;
			} else if (reserveAmmo > 0){
				ammo += reserveAmmo;
				reserveAmmo = 0;
			} else
				reserveAmmo = 0;

		} else
			ammo = clipSize;

		if (reloadPromptCount > 0) {
			reloadPromptCount--;
		}

		if (reloadHintCount > 0) {
			reloadHintCount--;
		}
	}

	/**
	 * Releasing fire shoots the charged weapon: a full charge uses the hurt reaction and 10 extra
	 * particles. Releasing the machine gun stops automatic fire.
	 */
	private void releaseTrigger()
	{
		if (stunState != 1)
			if (( weaponState==2 || weaponState==1 || weaponState == 3 || weaponState== 4) && ammo>0 ) {

				if (weaponType==3){
					if (!fireHeld)
						return;
					int dmg = damageValue();
					int extraParticles = 0;
					boolean hit;
					if (chargeLevel == maxCharge) {
						hit = tryAttack(targetIndex, dmg, true, false);
						extraParticles = 10;
					} else {
						hit = tryAttack(targetIndex, dmg, false, false);
					}

					if (hit) {

						chargedShotHits += 1;

						ammo--;
						fireHeld = false;
						weaponState = 0;
						chargeLevel = 0;
						flashPending=true;
						spawnParticles( cursorX,  cursorY,  10, extraParticles);
					}

				}
				if (weaponType == 2) {

					fireHeld = false;
					weaponState = 0;

				}
			}

	}

	/**
	 * Resets all per-level state from levelSettings[currentLevel].
	 */
	private void loadLevel() {
		try{
			resetEntities();
			for(int i=0;i<levelDone.length;i++){
				levelDone[i]=false;
			}
			wipeProgress=0;
			clearParticles();
			backdropImage=null;

			GameConfig.pauseAndCollect(20L);

			killCount=0;

			// Level 1 uses the weapon from the latest weapon reward (levelOneWeapon).
			if (currentLevel==1)
				weaponType = levelOneWeapon;
			else 
				weaponType = levelSettings[currentLevel][2];

			// Until level 1 is cleared it runs with row 52's settings. currentLevel is put back to
			// 1 further down.
			if (currentLevel==1 && levelStates[1]!=3)
				currentLevel=52;

			levelFlags=levelSettings[currentLevel][8];

			int bgIndex=levelSettings[currentLevel][1];
			try{
				backdropImage=Image.createImage("/res/"+resourceDirectory+"/bg"+bgIndex+".png");
			}catch(Exception E){}

			// Collect levels use column 3 as the pickup count and set a kill target of 1000, which
			// is never reached.
			if(hasRule(128)){
				requiredCount= (byte) levelSettings[currentLevel][3];
				killTarget=1000;
			}else{ 
				killTarget=levelSettings[currentLevel][3];
				requiredCount=0;
			}


			maxEnemies=levelSettings[currentLevel][4];
			// Column 5 is in units of 130 ms: 26 gives 3380 ms.
			attackDelay=levelSettings[currentLevel][5]*130;
			playerHealth=levelSettings[currentLevel][6];
			// Under rule 512, column 7 is the spare rounds and the clock counts up from 0.
			// Otherwise column 7 is the countdown start in ms, or 0.
			if(hasRule(512)){
				reserveAmmo=(byte) levelSettings[currentLevel][7];
				timeLeft=0;
			}else{
				timeLeft =levelSettings[currentLevel][7];
			}
			collectedCount=0;
			// The level starts with an empty clip so that reloadClip fills it, drawing from the
			// reserve under rule 512.
			ammo=0;
			reloadClip();


			if(hasRule(4)){
				startNewWave();
			}

			// Rule 16 gives every slot its type and position while leaving it free, so the cursor
			// has a point even over empty slots.
			if(hasRule(16)){
				for(int i=0;i<5;i++){
					initEntity(i,spawnTable[levelSettings[currentLevel][0]][i][0][0],spawnPoints[spawnTable[levelSettings[currentLevel][0]][i][0][1]][0] , spawnPoints[spawnTable[levelSettings[currentLevel][0]][i][0][1]][1],	 spawnTable[levelSettings[currentLevel][0]][i][0][2],-1);
				}
				updateAim();
			}

			if(hasRule(32)){
				// The escort goes to slot 2, idle: type 8 under rule 32768, otherwise type 5.
				initEntity(2,hasRule(0x8000)?8:5 , spawnPoints[spawnTable[levelSettings[currentLevel][0]][2][0][1]][0] , spawnPoints[spawnTable[levelSettings[currentLevel][0]][2][0][1]][1],	 spawnTable[levelSettings[currentLevel][0]][2][0][2],0);
			}	

			// Undoes the switch to row 52 so level select and saving see level 1.
			if(currentLevel==52)
				currentLevel=1;
			chargedShotHits=0;
			enemiesSpawned = 0;
			hitFlashTimer=0;
			stunState=0;
			bonusUsed=false;
			bossKilled=false;
			bossBeatenOnce=false;
			pendingScreen =0 ;
			weaponLowerOffset=0;
			bombsPickedUp=0;
			healthDrainStopped = false;
			specialItemTaken = false;
			introAimIndex = 0;
			targetIndex = 2;
			aimPosition = 2;
			cursorDirection = 0;
			recoilFrames = 0;
			weaponState = 0;
			teleportTargetSlot = 0;
			teleporting = false;
			teleportRightward = false;
			teleportStep = 0;
			teleportDistanceX = 0;
			teleportDistanceY = 0;
			anchorX = 0;
			anchorY = 0;
			teleportStepCount = 0;

			resetAim();

		}catch(Exception E){}

	}

	private boolean hasRule(int rule) {
		if((levelFlags&rule)!=0) return true;
		return false;
	}

	/**
	 * Counts cleared entries 1..51 out of 50: 25 cleared gives 50%.
	 */
	private void updateCompletionPercent() {
		byte count = 0;

		for (int i = 1; i < 52; i++) {
			if (levelStates[i] == 3) {
				count++;
			}
		}

		completionPercent = (byte) ((count * 100) / 50);
	}

	/**
	 * Returns the number of open or cleared entries 0..50. That equals the highest open level only
	 * while those entries run without a gap from level 1.
	 */
	private byte highestLevel() {
		byte count = 0;

		for (int i = 0; i < levelStates.length - 1; i++) {
			if ((levelStates[i] == 1 || levelStates[i] == 3) && i <= (52 - 2)) {
				count++;
			}
		}

		return count;
	}

	private boolean anyLevelCleared() {

		for (int i = 1; i < 52; i++) {
			if (levelStates[i] == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the level cleared and opens the next one, never past 50.
	 */
	private void completeLevel(byte level) {
		levelStates[level] = 3;
		lastLevel = level;

		if ((byte) (level + 1) <= 52 - 2) {
			level++;
			levelStates[level] = 1;
			currentLevel = level;
		} else 
			currentLevel = 52 - 2;
	}

	/**
	 * Reward levels give their item the first time. Every later clear gives a full heal instead.
	 */
	private void prepareReward() {
		try {
			String text = labels[57] + " :" + "\n";

			int rewardId = -1;

			switch (currentLevel) {
			case 10:
				if ((rewardFlags & 0x01) != 0) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					rewardFlags |= 0x01;
					rewardId = 1;
					rewardIcon = 1;
					// levelOneWeapon becomes the weapon just earned; level 1 and its briefing use
					// it.
					levelOneWeapon = 1;
				}
				break;
			case 12:
				if ((rewardFlags & 0x08) != 0) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					rewardFlags |= 0x08;
					rewardId = 105;
					rewardIcon = 12;
				}
				break;
			case 20:
				if ((rewardFlags & 0x02) != 0) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					rewardFlags |= 0x02;
					rewardId = 2;
					rewardIcon = 2;
					levelOneWeapon = 2;
				}
				break;
			case 26:
				if (hasGear((byte) (1 << 1))) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					addGear((byte) (1 << 1));
					rewardId = 101;
					rewardIcon = 8;
				}
				break;
			case 30:
				if ((rewardFlags & 0x04) != 0) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					rewardFlags |= 0x04;
					rewardId = 3;
					rewardIcon = 3;
					levelOneWeapon = 3;
				}
				break;
			case 34:
				if (hasGear((byte) (1 << 2))) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					addGear((byte) (1 << 2));
					rewardId = 102;
					rewardIcon = 9;
				}
				break;
			case 36:
				if (hasGear((byte) (1 << 3))) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					addGear((byte) (1 << 3));
					rewardId = 103;
					rewardIcon = 10;
				}
				break;
			case 40:
				if (hasGear((byte) (1 << 0))) {
					fullHealCount++;
					rewardId = 107;
					rewardIcon = 5;
				} else {
					addGear((byte) (1 << 0));
					rewardId = 100;
					rewardIcon = 7;
				}
				break;
			}

			// Ids of 100 or more use the item label blocks. Lower ids are weapon indices into the
			// weapon blocks.
			if (rewardId >= 100) {
				text += labels[(104 + (rewardId - 100))] + "\n\n" + labels[(124 - 3 + (rewardId - 100))];
			} else if (rewardId != -1) {
				text = text + labels[(88 + rewardId)] + "\n" + labels[(92 + rewardId)] + "\n" + labels[(96 + rewardId)] + "\n\n"+ labels[58] + "\n" + labels[(100 + rewardId)];
			}

			texts = font.wrapText(text, 210 - 56, fontId, wrapLineLimit);
		} catch (Exception E) {
		}
	}

	/**
	 * Indices match the drawItemGrid cells: 0-3 weapons, 4-6 consumables held now, 7-10 gear bits,
	 * then the remaining flags.
	 */
	private void updateGalleryUnlocks() {
		itemUnlocked[0] = true;
		itemUnlocked[1] = (rewardFlags & 0x01) != 0;
		itemUnlocked[2] = (rewardFlags & 0x02) != 0;
		itemUnlocked[3] = (rewardFlags & 0x04) != 0;
		itemUnlocked[4] = medkitCount != 0;
		itemUnlocked[5] = fullHealCount != 0;
		itemUnlocked[6] = bombCount != 0;
		itemUnlocked[7] = hasGear((byte) (1 << 0));
		itemUnlocked[8] = hasGear((byte) (1 << 1));
		itemUnlocked[9] = hasGear((byte) (1 << 2));
		itemUnlocked[10] = hasGear((byte) (1 << 3));
		itemUnlocked[11] = (rewardFlags & 0x10) != 0;
		itemUnlocked[12] = (rewardFlags & 0x08) != 0;
		itemUnlocked[13] = hasGear((byte) (1 << 4));
	}

	/**
	 * Gear 2 cuts a hit by a third outside escort levels: 60 becomes 40. Health never goes below
	 * 0.
	 */
	private void applyDamage(int dmg) {
		if (equippedGear==2 && !hasRule(32))
			dmg=dmg-(dmg/3);

		playerHealth -= dmg;
		if(playerHealth <0) playerHealth=0;
		// A running flash is not restarted.
		if(hitFlashTimer ==0) hitFlashTimer =5;
	}

	private void addGear(byte flag) {
		gearFlags |= flag;
	}

	private boolean hasGear(byte flag) {
		return (gearFlags & flag) != 0;
	}

	private void loadEndImage() {
		try {
			if(endingImage==null)
				endingImage = Image.createImage("/res/"+resourceDirectory+"/end.png");
		} catch (Exception E) {
		}
		texts = font.wrapText(labels[56], 210-56, fontId, wrapLineLimit);
	}

	/**
	 * Resource layout: one header string, then count strings per language in order. If reading
	 * fails, entries not yet read keep their old values.
	 */
	private final void loadStrings(String[] targetArray, String resourcePath, int start, int count) {
		DataInputStream inStream = null;
		int a = 0;

		try {
			inStream  = new DataInputStream(  getClass().getResourceAsStream("/" + resourcePath));

			// skip the header entry
			for (a = 0; a < 1; a++) {
				inStream.readUTF();
			}

			// For language 1 with count 137 this skips 137 strings.
			for (a = 0; a < count*languageIndex  ; a++) {
				inStream.readUTF();
			}

			for (a = 0; a < count; a++) {
				targetArray[a] = inStream.readUTF();
			}
		} 
		catch (Exception e) { } 
		finally {
			if (inStream  != null) {
				try {
					inStream.close();
				} catch (Exception e) { }
			}
		}	
	}

	/**
	 * Reads only the first string, the language name, uppercased.
	 */
	private void loadAllText() {
		DataInputStream inStream = null;
		languageNames = new String[1];
		try {
			inStream  = new DataInputStream( getClass().getResourceAsStream("/all"));
			for (int a = 0; a < 1; a++) {
				languageNames[a] = inStream.readUTF();
				languageNames[a] = languageNames[a].toUpperCase();
			}	
		}catch(Exception E){
		}finally{
			if (inStream  != null) {
				try {
					inStream.close();
				} catch (Exception e) { }
			}
		}		
	}

	/**
	 * The resource has 102 strings per language, read as entry index and entry index + 51. Screen
	 * 21 stops at index; other screens keep reading and end with the later entry.
	 */
	private String readBriefText(int index) {
		String text = null;
		DataInputStream inStream = null;

		try {
			inStream  = new DataInputStream( getClass().getResourceAsStream("/brief"));

			// skip the header entry
			for (int i = 0; i < 1; i++) {
				inStream.readUTF();
			}

			for (int i = 0; i < 102*languageIndex; i++) {
				inStream.readUTF();
			}

			for (int i = 0; i < 102 ; i++) {
				if (i == index || i == index+51) {
					text = inStream.readUTF();
				} else {
					inStream.readUTF(); 
				}
				if(screen==21 && i ==index){
					break;
				}
			}

		} catch(Exception E){

		}finally{
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) { }
			}
		}
		return text;
	}

	private void prepareBriefing(int levelCode) {
		try {
			String briefText = readBriefText(levelCode);

			// The briefing screen 37 adds the description of the weapon the level uses.
			if (screen == 37) {
				briefText = (briefText + ("\n\n" + labels[54] + "\n" +
						labels[ (88 + (currentLevel == 1 ? levelOneWeapon : levelSettings[levelCode][2]))] + "\n" +
						labels[ (92 + (currentLevel == 1 ? levelOneWeapon : levelSettings[levelCode][2]))] + "\n\n" +
						labels[58]) + "\n" +
						labels[ (100 + (currentLevel == 1 ? levelOneWeapon : levelSettings[levelCode][2]))]);
			}

			texts =font.wrapText(briefText, 210 - 56, fontId, wrapLineLimit);

		} catch (Exception E) {
		}
	}

	/**
	 * Field order must match saveGame. Only record 1 is read, since saveGame writes a single
	 * record into a fresh store.
	 */
	private boolean loadSavedGame() {

		RecordStore rs = null;
		DataInputStream inputStream = null;
		try {
			GameConfig.markBusy(true);
			rs = RecordStore.openRecordStore(recordKey, true);			
			if (rs.getNumRecords() == 0) {
				GameConfig.markBusy(false);
				return false;
			}

			byte[] data = rs.getRecord(1);
			inputStream = new DataInputStream(new ByteArrayInputStream(data));

			languageIndex = inputStream.readByte();
			soundMode = inputStream.readByte();
			vibrationEnabled = inputStream.readBoolean();
			rewardFlags = inputStream.readByte();
			gearFlags = inputStream.readByte();
			medkitCount = inputStream.readByte();
			bombCount = inputStream.readByte();
			fullHealCount = inputStream.readByte();
			lastLevel = inputStream.readByte();
			inputStream.read(levelStates);
			inputStream.read(timestampBuffer);

			unpackTimestamp();

			// Extra state is present only in saves written with cheats enabled.
			if (GameConfig.isCheatsEnabled()) {
				PortingOptions.readState(inputStream);
			}

			GameConfig.markBusy(false);

		} catch (Exception e) {
			GameConfig.markBusy(false);
			return false;
		} finally {
			try {

				if (inputStream != null) {
					inputStream.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e2) { }
		}
		GameConfig.markBusy(false);
		return true;
	}

	/**
	 * The store is deleted first so that the new record is always record 1.
	 */
	private void saveGame() {
		GameConfig.markBusy(true);
		RecordStore rs = null;
		DataOutputStream outputStream = null;
		try {
			RecordStore.deleteRecordStore(recordKey);

		} catch (Exception e) {
		}
		try {
			rs = RecordStore.openRecordStore(recordKey, true);
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
			outputStream = new DataOutputStream(byteArrayStream);

			outputStream.writeByte(languageIndex);
			outputStream.writeByte(soundMode);
			outputStream.writeBoolean(vibrationEnabled);
			outputStream.writeByte(rewardFlags);
			outputStream.writeByte(gearFlags);
			outputStream.writeByte(medkitCount);
			outputStream.writeByte(bombCount);
			outputStream.writeByte(fullHealCount);
			outputStream.writeByte(lastLevel);
			outputStream.write(levelStates);

			packTimestamp();

			outputStream.write(timestampBuffer);

			if (GameConfig.isCheatsEnabled()) {
				PortingOptions.writeState(outputStream);
			}
			byte[] data = byteArrayStream.toByteArray();
			rs.addRecord(data, 0, data.length);

		}catch (Exception e) { 
		} finally {
			if (outputStream !=null ) {
				try {
					outputStream .close();
				} catch(Exception e ) { }
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) { }
			}
		}
		GameConfig.markBusy(false);
	}

	// Writes the save time into the buffer as 13 space-padded characters.
	private void packTimestamp() {
		String paddedTime = "" + lastSaveTime;

		// A shorter value is padded with leading spaces to 13 characters, so a 10-digit value gets
		// 3.
		while (paddedTime.length() < 13) {
			paddedTime = " " + paddedTime;
		}
		for (int i = 0; i < 13; i++) {
			timestampBuffer[i] = (byte) paddedTime.charAt(i);
		}
	}

	private void unpackTimestamp() {
		String paddedTime = "";

		for (int i = 0; i < 13; i++) {
			paddedTime += (char) timestampBuffer[i];
		}

		paddedTime = paddedTime.trim();

		try {
			lastSaveTime = Long.parseLong(paddedTime);
		} catch(NumberFormatException e) {
			// Text that does not parse gives 0.
			lastSaveTime = 0;
		}
	}

	/**
	 * Saves at once, so the reset survives a restart.
	 */
	private void resetProgress() {

		rewardFlags = 0;
		gearFlags = 0;
		medkitCount = 0;
		bombCount= 0;
		fullHealCount = 0;
		lastLevel = 0;
		weaponType = 0;
		levelOneWeapon = 0;
		resetLevels();
		hasProgress = false;
		saveGame();
		currentLevel = 1;
		unlockedMissions[0] = 1;
		unlockedMissions[1] = -1;
		unlockedMissions[2] = -1;		
	}

	/**
	 * The language has its own store, holding a single int.
	 */
	private static void saveLanguage(int value) {

		RecordStore rs = null;
		try {
			RecordStore.deleteRecordStore(languageKey);
		} catch (Exception e) {
		}

		try {
			rs = RecordStore.openRecordStore(languageKey, true);

			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();	
			DataOutputStream outputStream = new DataOutputStream(byteArrayStream);

			outputStream.writeInt(value);

			byte[] data = byteArrayStream.toByteArray();			
			rs.addRecord(data, 0, data.length);

		}catch (Exception e) { 
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) { }
			}
		}
	}

	/**
	 * colorMode 0 draws white and any other mode grey. The mode is also written to the static
	 * BitmapFont.style, which later calls share.
	 */
	private static void drawTextColored(Graphics graphics, String text, int x, int y, int width, int justify, int fontIndex, int colorMode) {

		if (colorMode == 0) {
			graphics.setColor(0xffffff);
			BitmapFont.style = colorMode;
		} else  {
			graphics.setColor(0x969696);
			BitmapFont.style = colorMode;
		}

		font.drawText(graphics, text, x, y, width, justify, fontIndex);
	}

	private void drawMarqueeText(Graphics graphics, String message, int panelX, int panelY, int boxWidth, int justify, int fontIndex, int scrollPosition, int sideMargin, int bottomMargin) {

		font.drawScrollingText(graphics, message, panelX, panelY, boxWidth, justify, fontIndex, scrollPosition, 20, 0);

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Bits accumulate until run() clears them, so several presses within one frame all apply.
	 */
	protected final void keyPressed(int keyCode) {
		pressedKey=mapKey(keyCode);
		switch(pressedKey ){
		case LEFT:
		case KEY_NUM4:
			keyMask|=0x01;
			break;
		case RIGHT:
		case KEY_NUM6:
			keyMask|=0x02;
			break;
		case UP:
		case KEY_NUM2:
			keyMask|=0x04;
			break;
		case DOWN:
		case KEY_NUM8:
			keyMask|=0x08;
			break;					
		case FIRE:
		case KEY_NUM5:
			keyMask|=0x10;
			break;		
		default:
			break;
		}
	}

	/**
	 * The configured select key becomes KEY_NUM5. Raw direction codes pass through, other codes
	 * become their game action, and a code with no action is returned unchanged.
	 */
	private int mapKey(int keyCode) {
		if(GameConfig.getSelectKeyCode() != -1) {
			if(GameConfig.getSelectKeyCode() == keyCode) {
				return KEY_NUM5;
			}
		}
		int gameAction = 0;
		switch(keyCode) { 
		case 0:
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
		case FIRE:
			gameAction = keyCode;
			break;
		default:
			try {
				switch(getGameAction(keyCode)) { 
				case UP: gameAction = UP; break; 
				case LEFT: gameAction = LEFT; break; 
				case RIGHT: gameAction = RIGHT; break; 
				case DOWN: gameAction = DOWN; break; 
				case FIRE: gameAction = FIRE; break; 
				}
			} catch (Exception e) {

			}
			break; 
		} 
		if (gameAction == 0) {
			gameAction= keyCode;
		}
		return gameAction;
	}

	protected final void keyReleased(int keyCode) {
		releasedKey=mapKey(keyCode);
	}

	private boolean canAct() {
		// a pending request is consumed once
		if (bombActive) {
			// Otherwise firing works only during play with health left.
			bombActive = false;
			return true;
		}
		boolean result = false;
		if (screen == 6 && playerHealth > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Centred text (justify 1) ignores x and uses the panel's left edge.
	 */
	private int alignedTextX(int justify, int x) {
		if (justify != 1) {
			return x + 4;
		}
		return 0 + offsetX - 4;
	}

    private void drawTextList(Graphics graphics, int x, int y, int width, int rows, int keptRows, String[] lines, int backColor, boolean paged, int align) {
        // The gallery auto-scroll keeps all but one line per page.
        if (this.screen == 12 && galleryPreviousPage > -1) {
            keptRows = rows - 1;
        }
        this.drawShadedFrame(graphics, x, y, width, (rows << 4) + 5, -1, 2);
        int counted = 0;

        if (lines != null) {
            if (paged) {
                if (this.page < 0) {
                    this.page = 0;
                } else if (lines.length == rows) {
                    this.page = 0;
                } else if (this.page * rows >= lines.length) {
                    byte previousPage = this.page;
                    if (keptRows != 0) {
                        // find the last page that still has lines
                        this.page = 0;
                        while (true) {
                            int index;
                            for (index = this.page * (rows - keptRows); index < lines.length && counted < rows; index++) {
                                if ((counted != 0 || !lines[index].equals("") && !lines[index].equals("\n"))
                                        && index < lines.length && lines[index] != null) {
                                    counted++;
                                }
                            }
                            if (index >= lines.length) {
                                break;
                            }
                            counted = 0;
                            this.page++;
                        }
                    } else {
                        this.page = (byte) ((lines.length - 1) / rows);
                    }

                    if (previousPage < this.page) {
                        this.page = previousPage;
                    }
                }

                int row = 0;
                int index;
                for (index = this.page * (rows - keptRows); index < lines.length && row < rows; index++) {
                    if ((row != 0 || !lines[index].equals("") && !lines[index].equals("\n")) && index < lines.length && lines[index] != null) {
                        if (lines[index].startsWith("[alt]")) {
                            this.drawTextColored(graphics, lines[index].substring(5), this.alignedTextX(align, x), y + 4 + (row << 4),
                                    this.panelWidth, align, fontId, 3);
                        } else if (this.screen != 18) {
                            if (this.screen == 21) {
                                if (lines[index].startsWith("LEON:")) {
                                    graphics.setColor(7895160);
                                    this.drawTextColored(graphics, "LEON:", this.alignedTextX(align, x) + 1, y + 4 + (row << 4) + 1,
                                            this.panelWidth, align, fontId, 3);
                                    graphics.setColor(16777215);
                                } else if (lines[index].startsWith("INGRID:")) {
                                    graphics.setColor(7895160);
                                    this.drawTextColored(graphics, "INGRID:", this.alignedTextX(align, x) + 1, y + 4 + (row << 4) + 1,
                                            this.panelWidth, align, fontId, 3);
                                    graphics.setColor(16777215);
                                }
                            }

                            this.drawTextColored(graphics, lines[index], this.alignedTextX(align, x), y + 4 + (row << 4), this.panelWidth, align, fontId, 0);
                        } else if (index != this.texts.length - 1) {
                            this.drawTextColored(graphics, lines[index], this.alignedTextX(align, x), y + 4 + (row << 4), this.panelWidth, align, fontId, 0);
                        } else {
                            graphics.setColor(16777215);
                            this.drawMarqueeText(graphics, this.copyrightText, 8 + this.offsetX, y + 4 + (row << 4), this.panelWidth - 16 - 9, 1, fontId, this.frameCounter << 1, 20, 0);
                        }

                        ++row;
                    }
                }

                // bit 1: a previous page; bit 2: more lines below
                byte arrows = 0;
                // Arrow bits: 1 a previous page exists, 2 more lines follow.
                if (this.page != 0) {
                    arrows = 1;
                }

                if (index < lines.length) {
                    arrows |= 2;
                }

                if (arrows != 0) {
                    if (paged) {
                        graphics.setColor(backColor);
                        graphics.fillRect(x + (width - 9), y + 2, 9, (rows << 4) + 2);
                    }

                    if ((arrows & 1) != 0 && this.frameCounter % 15 != 1) {
                        drawArrow(graphics, x + width - 9 + 1, y + 3, 0);
                    }

                    if ((arrows & 2) != 0 && this.frameCounter % 15 != 1) {
                        drawArrow(graphics, x + width - 9 + 1, y + (rows << 4) - 2, 1);
                    }
                }
                return;
            }

            for (int index = 0; index < lines.length && counted < rows; index++) {
                if (index < lines.length && lines[index] != null) {
                    if (lines[index].startsWith("[alt]")) {
                        this.drawTextColored(graphics, lines[index].substring(5), x + 4, y + 4 + (counted << 4), this.panelWidth, align, fontId, 3);
                    } else {
                        if (this.screen == 21) {
                            if (lines[index].startsWith("LEON:")) {
                                graphics.setColor(7895160);
                                this.drawTextColored(graphics, "LEON:", this.alignedTextX(align, x) + 1, y + 4 + (counted << 4) + 1, this.panelWidth, align, fontId, 3);
                                graphics.setColor(16777215);
                            } else if (lines[index].startsWith("INGRID:")) {
                                graphics.setColor(7895160);
                                this.drawTextColored(graphics, "INGRID:", this.alignedTextX(align, x) + 1, y + 4 + (counted << 4) + 1, this.panelWidth, align, fontId, 3);
                                graphics.setColor(16777215);
                            }
                        }

                        this.drawTextColored(graphics, lines[index], x + 4, y + 4 + (counted << 4), this.panelWidth, align, fontId, 0);
                    }

                    ++counted;
                }
            }
        }
    }

    /**
     * dir 0 up, 1 down, 2 left, 3 right. Each arrow is a 4-step triangle up to 7 px wide.
     */
    private static void drawArrow(Graphics graphics, int x, int y, int dir) {
        graphics.setColor(16777215);
        int step;
        int length;
        int offset;

        if (dir == 0) {
            length = 1;
            offset = 3;

            for (step = 0; step < 4; ++step) {
                graphics.fillRect(x + offset, y + step, length, 1);
                length += 2;
                --offset;
            }
        } else if (dir == 1) {
            length = 1;
            offset = 3;

            for (step = 4; step > 0; --step) {
                graphics.fillRect(x + offset, y + step, length, 1);
                length += 2;
                --offset;
            }
        } else if (dir == 2) {
            length = 1;
            offset = 3;

            for (step = 0; step < 4; ++step) {
                graphics.fillRect(x + step, y + offset, 1, length);
                length += 2;
                --offset;
            }
        } else if (dir == 3) {
            length = 1;
            offset = 3;

            for (step = 4; step > 0; --step) {
                graphics.fillRect(x + step, y + offset, 1, length);
                length += 2;
                --offset;
            }
        }
    }

    /**
     * The colour moves one step per call along a 15-step ramp. The gear confirm screen uses solid
     * green.
     */
    private void drawSelectionFrame(Graphics graphics, int x, int y, int width, int height) {
        int colors[] = { 14155776, 14686232, 14692400, 15222856, 15229024, 15759480, 16289936, 16754856, 16289936, 15759480, 15229024, 15222856, 14692400, 14686232, 14155776 };
        this.colorIndex = (byte)((this.colorIndex + 1) % colors.length);

        if (this.screen == 33) {
            graphics.setColor(65280);
        } else {
            graphics.setColor(colors[this.colorIndex]);
        }

        graphics.fillRect(x, y, width, height);
    }

    private void drawTitleBox(Graphics graphics, int number, String text, int x, int unusedY, int boxState, boolean animate) {
        // +2 per draw. Starting from -20 set by setScreen, scrolling begins after 10 draws.
        this.levelNameScroll += 2;
        graphics.setColor(0);
        graphics.fillRect(x, 50, 128, 31);
        graphics.setColor(90, 90, 90);
        graphics.fillRect(x, 50, 15, 31);
        this.drawShadedFrame(graphics, x, 50, 128, 31, -1, 2);
        if (boxState == 0) {
            this.drawSprite(graphics, 16, x - 4, 56);
        }

        this.drawTextColored(graphics, labels[24] + " " + number, x + 15 + 3, 51, 0, 4, fontId, boxState != 0 ? 0 : 3);
        int textWidth = font.measureWidth(text, fontId);
        graphics.setClip(x + 15 + 1, 66, 109, 16);
        // text too long for the box scrolls sideways
        if (this.levelNameScroll > 0 && textWidth > 109) {
            // Two copies one period apart keep the loop seamless: a 200 px name repeats every 224
            // px.
            int period = textWidth + 24;
            this.drawTextColored(graphics, text, x + 15 + 3 - this.levelNameScroll % period, 66, 0, 4, fontId, boxState != 0 ? 0 : 3);
            this.drawTextColored(graphics, text, x + 15 + 3 + period - this.levelNameScroll % period, 66, 0, 4, fontId, boxState != 0 ? 0 : 3);
        } else {
            this.drawTextColored(graphics, text, x + 15 + 3, 66, 0, 4, fontId, boxState != 0 ? 0 : 3);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    private void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Frame 5 is taken from x 24, y 18 (column 1, row 1).
     */
    private void drawSprite(Graphics graphics, int frame, int x, int y) {
        // the sheet is in columns of 4 sprites of 24 x 18 pixels
        graphics.drawRegion(this.iconSheet,
                        frame % 4 * 24, frame / 4 * 18, 24, 18, 0,
                        x, y, 20);
    }

    /**
     * At most 30 particles. spawnParticles clears them first, so only the newest burst shows.
     */
    private void addParticle(int particle[]) {
        if (this.particleCount < 30) {
            this.particles[this.particleCount++] = particle;
        }
    }

    private void spawnParticles(int x, int y, int burstType, int extraParticles) {
        this.clearParticles();
        switch (burstType) {
        case 10:
            int amount = randomBelow(10) + extraParticles;
            for (int i = 0; i < amount; i++) {
                int p[]; // build the particle
                (p = new int[11])[0] = x - 1; // X
                p[1] = y; // Y
                // hitParticleSettings per weapon: [0] animation length, [1] speed range, [2]
                // damping percent.
                p[2] = random.nextInt() % hitParticleSettings[this.weaponType][1]; // x speed
                p[3] = random.nextInt() % hitParticleSettings[this.weaponType][1]; // y speed
                p[4] = hitParticleSettings[this.weaponType][2]; // speed damping
                p[5] = this.weaponType == 1 ? (randomBelow(10) < 4 ? 2 : 1) : (randomBelow(10) < 1 ? 2 : 1); // size
                if (this.firstRun) {
                    p[6] = ((randomBelow(100) + 150) << 16) | randomBelow(20); // red
                } else {
                    p[6] = ((randomBelow(30) + 220) << 16) | ((randomBelow(30) + 220) << 8) | randomBelow(20);
                }
                p[7] = 16777130; // end colour
                p[8] = 0; // frame step
                p[9] = this.hitParticleSettings[this.weaponType][0]; // animation length
                p[10] = 1; // active (1 on, 0 off)
                this.addParticle(p);
            }
            break;
        case 11:
            for (int i = 0; i < 30; i++) {
                int p[]; // build the particle
                (p = new int[11])[0] = x - 1; // X
                p[1] = y; // Y
                p[2] = random.nextInt() % 800; // x speed
                p[3] = random.nextInt() % 800; // y speed
                p[4] = 85; // speed damping
                p[5] = randomBelow(10) < 5 ? 2 : 1; // size
                p[6] = ((randomBelow(155) + 100) << 16 /* red */) | (randomBelow(155) << 8 /* green */)| randomBelow(100) /* blue */;
                p[7] = 16777215; // end colour
                p[8] = 0; // frame step
                p[9] = 19; // animation length
                p[10] = 1; // active (1 on, 0 off)
                this.addParticle(p);
            }
        }
    }

    private void updateParticles() {
        for (int p = 0; p < 30; p++) {
            int[] particle;
            if ((particle = this.particles[p])[10] == 1) {
                particle[0] += particle[2] * particle[8] / 100; // x += x speed * frame / 100
                particle[1] += particle[3] * particle[8] / 100; // y += y speed * frame / 100
                particle[3] = (particle[3] + 5) * particle[4] / 100; // y speed = (y speed + 5) * damping / 100
                particle[2] = particle[2] * particle[4] / 100; // x speed = x speed * damping / 100
                if (++particle[8] > particle[9]) { // frame step += 1
                    particle[10] = 0; // remove the particle
                }
                particle[8]++;
            }
        }
    }

    private void clearParticles() {
        for (int p = 0; p < 30; p++) {
            this.particles[p][10] = 0;
        }
        this.particleCount = 0;
    }

    private void drawParticles(Graphics graphics) {
        for (int p = 0; p < 30; p++) {
            int[] particle;
            if ((particle = this.particles[p])[10] == 1) {
                if (particle[7] < 0 || particle[8] == 0) { // no end colour, or the first frame
                    graphics.setColor(particle[6]); // start colour
                } else {
                    if (particle[8] >= particle[9]) { // the particle's animation has ended
                        graphics.setColor(particle[7]); // end colour
                    } else {
                        int r1, g1, b1, r2, g2, b2;
                        r1 = particle[6] >> 16 & 255;
                        g1 = particle[6] >> 8 & 255;
                        b1 = particle[6] & 255;
                        r2 = particle[7] >> 16 & 255;
                        g2 = particle[7] >> 8 & 255;
                        b2 = particle[7] & 255;
                        graphics.setColor(r1 - (r1 - r2) / particle[9] * particle[8], // red
                                      g1 - (g1 - g2) / particle[9] * particle[8], // green
                                      b1 - (b1 - b2) / particle[9] * particle[8]); // blue
                    }
                }
                graphics.fillRect(particle[0] + this.offsetX, particle[1], particle[5], particle[5]);
            }
        }
    }

    /**
     * Result is in 0..bound-1. A bound of 0 throws ArithmeticException.
     */
    private static int randomBelow(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Hiding the app pauses play (screen 6 to the pause menu) and moves the game-over wipe to its
     * menu.
     */
    protected final void hideNotify() {
        if (sound != null) {
            sound.stop();
        }
        if (screen == 6) {
            setScreen((byte) 10);
        } else if (screen == 9) {
            setScreen((byte) 7);
        }
    }

    protected final void showNotify() {

    }

    public static void log(String message) {
        System.out.println(message);
    }

    // a pulsing horizontal bar
    private void drawPulseBar(Graphics graphics, int y) {
        int bright;

        // brightness from the time (pulse)
        if ((bright = (int) (System.currentTimeMillis() / 50L % 32L)) > 16) {
            // Brightness rises 0 to 16 and falls back over 1.6 s (32 steps of 50 ms).
            bright = 32 - bright;
        }

        for (int index = 0; index < 8; ++index) { // 8 segments, from the ends to the centre
            int shade;

            // this segment's brightness
            if ((shade = bright * 7 + 95 - (16 - index) * 5) < 16) {
                // Segments nearer the centre are brighter: bright 16 at index 7 gives 162.
                shade = 16; // minimum brightness
            }

            // RGB colour from the brightness
            graphics.setColor(shade << 16 | shade * 95 / 110 << 8 | shade * 81 / 110);

            // the left and right segments together
            graphics.fillRect(index * 15 + offsetX, y - 1, 15, 14);
            // 16 segments of 15 px, each pair drawn from both ends inward.
            graphics.fillRect((15 - index) * 15 + offsetX, y - 1, 15, 14);
        }
    }

    // the more-games link from the application properties
    private static String getMoreGamesLink() {
        // Null unless GameConfig allows WAP; otherwise the application property's value.
        if (!GameConfig.isAllowWap()) {
            return null;
        } else {
            String link = midlet.getAppProperty("GetMoreGames-Link");
            return link;
        }
    }

    // opens a URL in the device's browser
    private static boolean openUrl(String url) {
        // True when platformRequest did not throw.
        try {
            midlet.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Skipped on the confirmation and credits screens.
     */
    private void drawShadedFrame(Graphics g, int x, int y, int width, int height, int color, int thickness) {
        switch (screen) {
        case 32:
            return;
        case 34:
            return;
        case 22:
            return;
        case 23:
            return;
        case 24:
            return;
        case 19:
            return;
        }
        // Top and bottom edges brighten by 11 per segment toward the middle, then dim, kept within
        // 90..255.
        int segmentWidth = (width / 2) / 15;
        int shadow = 0x5A;
        g.setColor(90, 90, 90);
        g.fillRect(x, y, thickness, height);
        g.fillRect((x + width) - thickness, y, thickness, height);
        for (int k = thickness; k < width; k += segmentWidth) {
            if ((k + segmentWidth) > width) {
                segmentWidth = width - k;
            }
            if (k < (width / 2)) {
                shadow += 0xB;
            } else {
                shadow -= 0xB;
            }
            if (shadow < 0x5A) {
                shadow = 0x5A;
            }
            if (shadow > 0xFF) {
                shadow = 0xFF;
            }
            g.setColor(shadow, shadow, shadow);
            g.fillRect(x + k, y, segmentWidth, thickness);
            g.fillRect(x + k, (y + height) - thickness, segmentWidth, thickness);
        }
    }

    /**
     * Reads the resource into the 4096-byte dataBuffer. dataLength counts the bytes read.
     */
    private void loadResource(String path) {
        try {
            this.bootStream = this.getClass().getResourceAsStream(path); // open the resource
        } catch (Exception e) {
        } // ignore a failure
        try {
            this.dataLength = 0;
            int n;
            while ((n = this.bootStream.read(this.dataBuffer, this.dataLength, this.dataBuffer.length - this.dataLength)) != -1) {
                this.dataLength += n;
            }
        } catch (Exception e2) {
        }
        try {
            this.bootStream.close();
            this.bootStream = null;
        } catch (Exception e3) {
        }
    }

    /**
     * Each byte becomes one char.
     */
    private void bytesToText() {
        if (this.dataBuffer != null && this.dataLength > 0) {
            char chars[];
            int i;
            for (i = 0, chars = new char[this.dataLength]; i < this.dataLength; i++) {
                chars[i] = (char) this.dataBuffer[i];
            }
            this.helpText = new String(chars); // the bytes read, as text
        } else {
            this.helpText = null; // nothing was read
        }
    }

    public final void shutdown() {
        SoundPlayer.stopCurrentPlayer();
    }
}

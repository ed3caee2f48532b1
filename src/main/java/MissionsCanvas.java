import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.synorex.midp.BitmapFont;

public final class MissionsCanvas extends Canvas implements Runnable {

	private boolean firstRun = true;
	private Image[] sprites = null;
	private boolean[] itemUnlocked;
	private static MissionsMIDlet midlet;
	private static Random random;
	private Image[] spriteImages = null;
	private int displayWidth;
	private int displayHeight;
	private int canvasWidth;
	private int canvasHeight;
	private int viewWidth;
	private int viewOffsetX;
	private String currentText;
	private int stateTimer;

	private Image titleImage;
	private Image frameImage;
	private Image cursorImage;

	private byte prevMode;
	private byte mapY;

	private int[][] entities;
	private byte[] channelVolumes = new byte[3];
	private byte[] levelFlags2;
	private int distance;
	private int menuScroll;
	private boolean optionEnabled;

	private String[] helpLines;

	private boolean hasSave = true;

	private int iconCount = 6;
	private Image[] menuImages = new Image[iconCount];
	private int[] hudValues = new int[]{-1, -1};
	private boolean menuActive;
	private Image titleImage2;
	private Image hudImage;

	private int hudCount = 6;
	private Image[] hudImages = new Image[hudCount];

	private int ingCount = 9;
	private Image[] icons = new Image[ingCount];
	private boolean blinkPending = false;
	private int animFrame2;

	private Image[] mpImages = new Image[2];
	private final short[][] regionTable = {
		new short[0], {0, 1, 45, 58, 66, 0}, {34, 0, 34, 24, 0, 109}, {12, 3, 56, 78, 55, 58}, {13, 2, 28, 22, 34, 24}, {34, 0, 34, 24, 32, 0}, {0, 0, 55, 56, 0, 53}
	};

	private final short[][] regionOffsets = {
		new short[0], {68, 45}, {0, 104}, {0, 0}, {122, 98}, {0, 80}, {68, 73}
	};

	private byte regionIndex;
	private boolean musicOn = true;
	private String[] helpLines2;

	private int helpScroll;

	private boolean helpOpen;
	private boolean downPressed;
	private boolean hasSaveData;

	private byte animState;
	private byte scrollUpState;
	private byte scrollDownState;
	private int scrollOffset;

	private boolean hasBootData;
	private boolean gmgDisplay;
	private String bootText;
	private boolean hasMoreLines;
	private Image scrollImage;

	private final int[][] levelData2 = new int[][]{
		{6, 9, 31, 43, 52, 0, 0}, {6, 8, 50, 44, 83, 0, 0}, {6, 8, 81, 45, 0, 100, 0}, {0, 2, 71, 50, 0, 50, 34}, {0, 2, 62, 50, 81, 95, 64}, {0, 2, 70, 51, 71, 44, 99}, {0, 2, 52, 50, 0, 0, 118}
	};
	private static BitmapFont font;
	private static int titleFontId;
	private static int textFontId;
	private static int maxTicks;
	private String[] labels;
	private byte bookOffset = 0;
	private String[] helpTexts;
	private String aboutText;
	private String hintText;
	private String[] itemNames;
	private String[][] bootTable = null;
	private String[] allText;
	private String[] controlLabels;
	private SoundPlayer sound;

	private int shakeX = 0;
	private int shakeY = 0;
	private int cooldownTimer;
	private static final short[] fadeLevels;
	private boolean[] levelDone = new boolean[33];
	private int cameraX = 0;
	private int cameraY;
	private int pendingKeyAlt;
	private int rowCursor;
	private boolean canCharge;

	private int freeSlotCount;

	private static int tickStep;
	private static long tickMillis;
	private static byte lastVibrateStep;
	private boolean changed;
	private boolean needsRedraw;
	private Image backBuffer;
	private Graphics backGraphics;
	private byte ctrlState;

	private boolean flashPending;
	private boolean flashPending2;
	private int cooldown2;
	private boolean blinking;
	private boolean bonusB;

	private int ammo3;
	private int counterB;
	private int counterC;

	private int anchorX;
	private int anchorY;
	private int combo;

	private boolean levelDone2;
	private byte moveDir;
	private static boolean paused;
	private short[][] spawnTable;
	private int[][] particles;

	private int frameDelay;
	private String playerName;
	private InputStream bootStream;
	private int bufferLength;

	private byte[] dataBuffer;

	static {
		byte[] padding = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		byte[] order = {0, 0, 1, 1, 2, 3, 4, 9, 8, 7, 5, 6, 10};
		String[] fontNames = {"title_font", "small", "small_sp"};
		titleFontId = 0;
		textFontId = 1;
		maxTicks = 150;
		fadeLevels = new short[]{64, 164, 255, 164, 64};
		tickStep = 1;
		tickMillis = 750L;
		lastVibrateStep = 0;
		paused = false;
	}

	public static MissionsMIDlet getMidlet() {
		return midlet;
	}

	public final int getHeight() {
		return GameConfig.getDisplayHeight();
	}

	public final int getWidth() {
		return GameConfig.getDisplayWidth();
	}

	public MissionsCanvas(MissionsMIDlet midlet2) {
		int[] colors = new int[]{3156032, 4471941, 16711680, 15127912};
		distance = 0;
		menuScroll = 0;
		optionEnabled = true;
		menuActive = false;
		animFrame2 = 0;
		helpLines2 = null;
		helpScroll = 0;
		downPressed = false;
		hasSaveData = false;
		animState = 0;
		scrollUpState = 1;
		scrollDownState = 2;
		scrollOffset = 0;
		hasMoreLines = false;

		bookOffset = 0;
		bootTable = null;

		shakeX = 0;
		shakeY = 0;
		levelDone = new boolean[33];
		cameraX = 0;

		rowCursor = 0;
		canCharge = true;

		changed = true;
		backBuffer = null;

		flashPending2 = false;

		cooldown2 = 0;
		blinking = false;
		bonusB = false;

		ammo3 = 0;
		counterB = 0;
		counterC = 0;
		anchorX = 0;

		anchorY = 0;
		combo = 0;

		spawnTable = new short[][]{{9, 218, 60}, {5, 363, 70}, {9, 545, 50}, {18, 436, 35}};
		bootStream = null;
		dataBuffer = new byte[4096];
		midlet = midlet2;

		setFullScreenMode(true);
		setMode((byte) 25);
	}

	public final void initScreen() {
		helpLines = new String[2];
		GameConfig.setDisplayWidth(super.getWidth());
		GameConfig.setDisplayHeight(super.getHeight());
		GameConfig.configure();
		if (GameConfig.getDeviceType() == -1) {
			GameConfig.setDeviceType(8);
		}
		displayHeight = getHeight();
		displayWidth = getWidth();
		viewOffsetX = 0;
		viewWidth = 176;
		currentText = "md";
		// centre the fixed-width play area on the screen
		viewOffsetX = (displayWidth - viewWidth) / 2;
		GameConfig.setDisplayWidth(viewWidth);
		try {
			(font = new BitmapFont(2)).load(textFontId, "res/" + this.currentText + "/fsfr", (byte) 1, (byte) 4,
					(byte) 16, (short) 0, (byte) 1);
			font.load(0, "res/" + this.currentText + "/title_font", (byte) 1, (byte) 6, (byte) 16, (short) 110,
					(byte) 0);
		} catch (Exception ex) {
		}
	}

	// Loads one step of resources per call; a failed step is retried on the next call.
	private void loadScreenResources() {
		try {
			setLabel(0, "");
			setLabel(1, "");
			if (hasSave) {
				hudValues[0] = -1;
				hudValues[1] = -1;
			}
			switch (mapY) {
			case 1: {
				this.canvasHeight = 132;
				this.canvasWidth = 28;
				this.entities = new int[5][12];
				this.itemUnlocked = new boolean[14];
				this.firstRun = false;
				random = new Random();
				this.particles = new int[30][11];
				this.hasBootData = getMoreGamesLink() != null;
				if (this.hasBootData) {
					bootText = getMoreGamesLink();
				}
				String appProperty;
				this.gmgDisplay = (appProperty = ((MIDlet) midlet).getAppProperty("CAPCOM-GMG-Display")) != null
						&& appProperty.equals("true");
				break;
			}
			case 2: {
				scrollImage = Image.createImage("/res/" + this.currentText + "/splash.png");
				titleImage = Image.createImage("/res/" + this.currentText + "/title.png");
				frameImage = Image.createImage("/res/" + this.currentText + "/title_warp.png");
				cursorImage = Image.createImage("/res/" + this.currentText + "/tch.png");
				hudImage = Image.createImage("/res/" + this.currentText + "/icons.png");
				titleImage2 = Image.createImage("/res/" + this.currentText + "/mf.png");
				hudImages[0] = Image.createImage("/res/" + this.currentText + "/watch.png");
				hudImages[1] = Image.createImage("/res/" + this.currentText + "/life_bar.png");

				hudImages[3] = Image.createImage("/res/" + this.currentText + "/tbt.png");
				hudImages[4] = Image.createImage("/res/" + this.currentText + "/tbf.png");
				hudImages[5] = Image.createImage("/res/" + this.currentText + "/tbb.png");
				icons[0] = Image.createImage("/res/" + this.currentText + "/ing0.png");
				icons[1] = Image.createImage("/res/" + this.currentText + "/ing1.png");
				icons[2] = Image.createImage("/res/" + this.currentText + "/ing2.png");
				icons[3] = Image.createImage("/res/" + this.currentText + "/ing3.png");
				icons[4] = Image.createImage("/res/" + this.currentText + "/ing4.png");
				icons[5] = Image.createImage("/res/" + this.currentText + "/ing5.png");
				icons[6] = Image.createImage("/res/" + this.currentText + "/ing6.png");
				icons[7] = Image.createImage("/res/" + this.currentText + "/ing7.png");
				icons[8] = Image.createImage("/res/" + this.currentText + "/ing8.png");
				int n2 = 0;
				while (n2 < 2) {
					this.mpImages[n2] = Image.createImage("/res/" + this.currentText + "/mp" + n2 + ".png");
					++n2;
				}
				break;
			}
			case 3: {
				spriteImages = new Image[4];
				spriteImages[0] = Image.createImage("/res/" + this.currentText + "/w1.png");
				spriteImages[1] = Image.createImage("/res/" + this.currentText + "/w2.png");
				spriteImages[2] = Image.createImage("/res/" + this.currentText + "/w3.png");
				spriteImages[3] = Image.createImage("/res/" + this.currentText + "/w4.png");

				break;
			}
			case 4: {
				GameConfig.collectGarbage();
				sprites = new Image[9];
				sprites[0] = Image.createImage("/res/" + this.currentText + "/elz.png");
				sprites[1] = Image.createImage("/res/" + this.currentText + "/esz.png");
				sprites[2] = Image.createImage("/res/" + this.currentText + "/elh.png");
				sprites[3] = Image.createImage("/res/" + this.currentText + "/esh.png");
				break;
			}
			case 5: {
				sprites[4] = Image.createImage("/res/" + this.currentText + "/en.png");
				sprites[5] = Image.createImage("/res/" + this.currentText + "/civ.png");
				sprites[6] = Image.createImage("/res/" + this.currentText + "/elzp.png");
				sprites[7] = Image.createImage("/res/" + this.currentText + "/eszp.png");
				sprites[8] = Image.createImage("/res/" + this.currentText + "/fciv.png");
				break;
			}
			case 6: {
				GameConfig.collectGarbage();
				labels = new String[137];
				loadStrings(labels, "all", 1, 137);
				itemNames = new String[52];
				loadStrings(itemNames, "names", 1, 52);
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
				this.aboutText = new StringBuffer().append(((MIDlet) midlet).getAppProperty("MIDlet-Name")).append("\n\n")
						.append(this.labels[131]).append(" ").append(((MIDlet) midlet).getAppProperty("MIDlet-Version"))
						.append("\n\n").append(this.labels[133]).append("\n\n").append(this.labels[132]).append("\n")
						.append(this.labels[134]).toString();
				this.hintText = this.labels[134];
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
				setMode((byte) 38);
				this.mapY = -1;
				break;
			}
			default:
				break;
			}
			saveInt(bookOffset);
		} catch (Exception ex) {
			GameConfig.collectGarbage();
			--mapY;
		}
		hasSaveData = true;
	}

	private void loadBootTable() {
		if (bootTable != null) {
			return;
		}
		DataInputStream dataInputStream = null;
		this.allText = new String[1];
		this.bootTable = new String[1][2];
		try {
			dataInputStream = new DataInputStream(((Object) this).getClass().getResourceAsStream("/boot"));
			int n = 0;
			while (n < 1) {
				this.allText[n] = dataInputStream.readUTF();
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

	private void clearLevelFlags() {
		int n = 0;
		while (n < 52) {
			this.levelFlags2[n] = 0;
			++n;
		}
		this.levelFlags2[1] = 1;
	}

	private void initLevelFlags() {
		int n = 0;
		while (n < 50) {
			this.levelFlags2[n] = 3;
			++n;
		}
		this.levelFlags2[50] = 1;
	}
}

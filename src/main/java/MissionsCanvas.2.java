import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import com.synorex.midp.BitmapFont;

public final class MissionsCanvas extends Canvas implements Runnable {
    private static MissionsMIDlet midlet;
    private int width;
    private int height;
    private int halfWidth;
    private int halfHeight;
    private String resourceDir;
    private static Random random;
    private int frameCount;
    private long frameStartTime;
    private long lastFrameTime;
    private long frameEndTime;
    private long sleepTime;
    private int frameDelta;
    private static String languageKey = "lang";
    private String[] wrappedText;
    public byte soundMode = 2;
    private boolean vibrationEnabled = true;
    private boolean hasProgress;
    private byte startFlag;
    private byte startMode;
    private boolean firstRun = true;
    private long loadTime;
    private byte[] recordBuffer = new byte[13];
    private Image backgroundImage;
    private Image[] spriteImages;
    private Image[] effectImages;
    private Image frameImage;
    private Image logoImage;
    private Image publisherLogo;
    private Image overlayImage;
    private byte screen;
    private byte state;
    private byte returnScreen;
    private byte pendingScreen;
    private int[][] enemies;
    private boolean goalReached;
    private boolean goalWin;
    private byte spawnInterval = 15;
    private byte keyMask;
    private int weaponState;
    private int shotLimit = 3;
    private int fireCooldown = -1;
    private int targetIndex = 2;
    private int cursorX;
    private int cursorY;
    private int maxCharge = 10;
    private boolean fireHeld;
    private int charge;
    private long chargeTimer;
    private int moveDirection = 0;
    private byte[] introAimSequence = {2, 3, 4, 3, 2, 1, 0, 1, 2};
    private byte introAimIndex = 0;
    private boolean overlayVisible;
    private byte[] weaponAmmo = {8, 2, 30, 12};
    private int aimPosition;
    private int weaponType;
    private int reloadTimer;
    private int hitStreak;
    private boolean burstActive;
    private byte burstCount;
    private byte shakeFrames;
    private int stunState;
    private byte ammo;
    private byte medkits;
    private byte fullHeals;
    private byte bombs;
    private byte savedMedkits;
    private byte savedFullHeals;
    private byte savedBombs;
    private int health;
    private byte unlockedWeapons;
    private byte selectedWeapon;
    private boolean healthDrainStopped;
    private boolean[] galleryUnlocked;
    private byte level;
    private byte lastLevel;
    private long levelTime;
    private byte requiredCount;
    private byte collectedCount;
    private byte clips;
    private boolean bossDefeated;
    private int killCount;
    private static int killTarget;
    private byte[] progressSlots = new byte[3];
    private byte[] levelStates;
    private int levelScroll;
    private boolean replayMode;
    private byte menuIndex;
    private byte menuCount;
    private byte mainMenuIndex;
    private byte subMenuIndex;
    private boolean inGallery;
    private byte gridColumn;
    private byte gridColumns;
    private byte gridRow;
    private byte gridRows;
    private byte page;
    private int screenFrames;
    private int screenTimer;
    private boolean hasSoftKeyIcons;
    private int iconCount;
    private Image[] icons;
    private int[] softKeyIcons;
    private boolean iconsLoaded;
    private Image[] uiImages;
    private boolean blinkOn;
    private boolean blinkScheduled;
    private int blinkPeriod;
    private int blinkCounter;
    private int dotFrame;
    private byte maxLevel;
    private int levelFrames;
    private byte chosenLevel;
    private boolean resetLevelSelect;
    private String[] menuLabels;
    private int menuLabelCount;
    private boolean leftArrowPressed;
    private boolean rightArrowPressed;
    private boolean languageSelected;
    private byte highlight;
    private byte leftHighlight;
    private byte rightHighlight;
    private boolean moreGamesEnabled;
    private String moreGamesUrl;
    private boolean scrollable;
    private static BitmapFont font;
    private static int fontStyle;
    private static int lineHeight;
    private String[] strings;
    private byte languageIndex;
    private String aboutText;
    private SoundPlayer soundPlayer;
    private int hitCooldown;
    private int pressedKey;
    private int heldKey;
    private static int soundDelay;
    private static long galleryTimer;
    private static byte galleryHighlight;
    private boolean resetMainMenu;
    private boolean reloadStarted;
    private boolean reloading;
    private byte reloadFrames;
    private static boolean bombActive;
    private String helpText;

    public final void run() {
        try {
            if (pendingScreen != 0) {
                screen = pendingScreen;
                pendingScreen = 0;
            }
            // Debug toggles bound to number keys
            int key = pressedKey;
            if (Cheats.isEnabled()) {
                switch (key) {
                    case 1:
                    case 50:
                        Cheats.setKey2Cheat(!Cheats.key2Cheat());
                        break;
                    case 2:
                    case 52:
                        Cheats.setKey4Cheat(!Cheats.key4Cheat());
                        break;
                    case 8:
                    case 53:
                        Cheats.setKey5Cheat(!Cheats.key5Cheat());
                        break;
                    case 48:
                        saveGame();
                        break;
                    case 49:
                        Cheats.setKey1Cheat(!Cheats.key1Cheat());
                        break;
                    case 51:
                        Cheats.setKey3Cheat(!Cheats.key3Cheat());
                        break;
                    default:
                        break;
                }
            }
            inputHandled: {
                if (pressedKey != 0) {
                    if (DeviceConfig.isDebugBuild() && pressedKey == 55) {
                        state = 2;
                        setScreen((byte) 28);
                        screenTimer = 0;
                        pressedKey = 0;
                    } else {
                        // Soft keys
                        if (screen != 26 && screen != 27 && screen != 25 && screen != 28 && screen != 9 && screen != 34) {
                            if (pressedKey == DeviceConfig.rightSoftKey()) {
                                if (state != 0) {
                                    state = 21;
                                }
                            } else if (pressedKey == DeviceConfig.leftSoftKey() && screen != 6 && screen != 28 && state != 0) {
                                state = 20;
                            }
                        } else if (pressedKey == DeviceConfig.rightSoftKey() && screen != 28 && screen != 9 && screen != 34 && screen != 26) {
                            screen = 26;
                            break inputHandled;
                        }
                        pressedKey = translateKey(pressedKey);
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
                                if ((keyMask & 4) != 0) {
                                    menuIndex = menuIndex == 0 ? (byte) (menuCount - 1) : (byte) (menuIndex - 1);
                                    if (screen == 3 && menuIndex == 1 && !hasProgress) {
                                        menuIndex--;
                                    }
                                    leftArrowPressed = true;
                                }
                                if ((keyMask & 8) != 0) {
                                    menuIndex = menuIndex < (byte) (menuCount - 1) ? (byte) (menuIndex + 1) : (byte) 0;
                                    if (screen == 3 && menuIndex == 1 && !hasProgress) {
                                        menuIndex++;
                                    }
                                    rightArrowPressed = true;
                                }
                                if ((keyMask & 0x10) != 0 && screenFrames > 2) {
                                    state = 10;
                                    leftArrowPressed = false;
                                    rightArrowPressed = false;
                                    if (screen != 14 && screen != 10) {
                                        if (screen == 7) {
                                            resetMainMenu = true;
                                        }
                                        break;
                                    }
                                    subMenuIndex = menuIndex;
                                }
                                break;
                            case 3:
                                if ((keyMask & 4) != 0) {
                                    highlight = leftHighlight;
                                    leftArrowPressed = true;
                                }
                                if ((keyMask & 8) != 0) {
                                    highlight = rightHighlight;
                                    rightArrowPressed = true;
                                }
                                if ((keyMask & 0x10) == 0 && pressedKey != DeviceConfig.leftSoftKey() || screenFrames <= 2) {
                                    break;
                                }
                                state = 10;
                                leftArrowPressed = false;
                                rightArrowPressed = false;
                                mainMenuIndex = menuIndex;
                                subMenuIndex = 0;
                                break;
                            case 31:
                                if ((keyMask & 2) != 0) {
                                    byte current = level;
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
                                        level = (byte) (target + 1);
                                        break;
                                    }
                                }
                                if ((keyMask & 1) != 0) {
                                    byte current;
                                    byte target;
                                    switch (current = level) {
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
                                    level = target;
                                }
                            case 4:
                                if ((keyMask & 1) != 0) {
                                    level--;
                                    if (level == 0) {
                                        level = 1;
                                    }
                                    levelScroll = -20;
                                    levelFrames = 0;
                                }
                                if ((keyMask & 2) != 0) {
                                    level++;
                                    levelScroll = -20;
                                    levelFrames = 0;
                                }
                                if (level < 1) {
                                    level = 1;
                                } else if (level >= 50) {
                                    level = 50;
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    leftArrowPressed = false;
                                    rightArrowPressed = false;
                                    levelFrames = 0;
                                }
                                break;
                            case 6:
                            case 28:
                                {
                                    if ((keyMask & 8) != 0) {
                                        // Start a reload unless the clip is already full
                                        if (ammo != weaponAmmo[weaponType] * (selectedWeapon == 8 ? 2 : 1)) {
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
                                    if ((keyMask & 8) != 0 || (keyMask & 1) != 0 || (keyMask & 2) != 0 || (keyMask & 4) != 0) {
                                        resetIdleTimer();
                                        updateCrosshair();
                                    }
                                    if (pressedKey == 51 || pressedKey == 42) {
                                        if (canUseItem() && medkits > 0 && health != 500) {
                                            health = health + 190 > 500 ? 500 : health + 190;
                                            medkits--;
                                        }
                                    }
                                    if (pressedKey == 48) {
                                        if (canUseItem() && fullHeals > 0 && health != 500) {
                                            health = 500;
                                            fullHeals--;
                                        }
                                    }
                                    if (pressedKey != 49 && pressedKey != 35) {
                                        break;
                                    }
                                    // Bomb hits every enemy on screen
                                    if (canUseItem() && stunState != 1 && bombs > 0) {
                                        for (int i = 0; i < enemies.length; i++) {
                                            bombActive = true;
                                            if (enemies[i][1] != -1) {
                                                if (enemies[i][1] == 6) {
                                                    enemies[i][8] = 0;
                                                }
                                                hitEnemy(i, enemyStats[enemies[i][0]][4], true, false);
                                            }
                                            shakeFrames = 5;
                                        }
                                        bombActive = false;
                                        bombs--;
                                        spawnEffect(88, 130, 11, 0);
                                    }
                                    break;
                                }
                            case 12:
                            case 20:
                                if ((keyMask & 4) != 0) {
                                    gridRow = gridRow == 0 ? (byte) (gridRows - 1) : (byte) (gridRow - 1);
                                }
                                if ((keyMask & 8) != 0) {
                                    gridRow = gridRow < (byte) (gridRows - 1) ? (byte) (gridRow + 1) : (byte) 0;
                                }
                                if ((keyMask & 1) != 0) {
                                    gridColumn = gridColumn == 0 ? (byte) (gridColumns - 1) : (byte) (gridColumn - 1);
                                }
                                if ((keyMask & 2) != 0) {
                                    gridColumn = gridColumn < (byte) (gridColumns - 1) ? (byte) (gridColumn + 1) : (byte) 0;
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    leftArrowPressed = false;
                                    rightArrowPressed = false;
                                }
                                break;
                            case 13:
                            case 18:
                            case 21:
                            case 29:
                            case 30:
                            case 37:
                            case 39:
                                if (screen != 18 && screen != 39) {
                                    if ((keyMask & 4) != 0) {
                                        page--;
                                    }
                                    if ((keyMask & 8) != 0) {
                                        page++;
                                    }
                                } else if (scrollable) {
                                    if ((keyMask & 4) != 0) {
                                        page--;
                                    }
                                    if ((keyMask & 8) != 0) {
                                        page++;
                                    }
                                }
                                if ((keyMask & 0x10) != 0) {
                                    state = 10;
                                    leftArrowPressed = false;
                                    rightArrowPressed = false;
                                }
                                break;
                            case 16:
                                if ((keyMask & 2) != 0) {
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
                                    leftArrowPressed = false;
                                    rightArrowPressed = false;
                                }
                                break;
                            case 17:
                                if ((keyMask & 1) == 0 && (keyMask & 2) == 0) {
                                    if ((keyMask & 0x10) != 0) {
                                        state = 20;
                                        leftArrowPressed = false;
                                        rightArrowPressed = false;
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
                                    leftArrowPressed = false;
                                    rightArrowPressed = false;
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
            if (heldKey != 0) {
                if (screen == 6) {
                    try {
                        heldKey = translateKey(heldKey);
                    } catch (Exception e) {}
                    if (heldKey == 8 || heldKey == 53) {
                        resetIdleTimer();
                        updateCrosshair();
                    }
                }
                heldKey = 0;
            }
            lastFrameTime = frameStartTime;
            frameStartTime = System.currentTimeMillis();
            frameCount++;
            screenFrames++;
            levelFrames++;
            frameDelta = (int) (frameStartTime - lastFrameTime);
            if (soundDelay > 0) {
                soundDelay--;
            } else {
                if (soundPlayer != null) {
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
                        SoundPlayer.update();
                    }
                }
                soundDelay = 1;
            }
            screenUpdate: switch (screen) {
                case 2:
                    switch (state) {
                        case 0:
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 3;
                            updateUnlocks();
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
                                setSoftKey(0, strings[3]);
                                setSoftKey(1, strings[0]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = 0;
                                    softKeyIcons[1] = 4;
                                }
                                hasProgress = hasSaveData();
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
                                    menuLabels[0] = strings[9];
                                    menuLabels[1] = strings[8];
                                    menuLabels[2] = strings[17];
                                    menuLabels[3] = "HELP";
                                    menuLabels[4] = strings[26];
                                    menuLabels[5] = strings[19];
                                    if (moreGamesEnabled) {
                                        menuLabels[6] = strings[135];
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
                                    setScreen((byte) 4);
                                    break;
                                case 2:
                                    menuIndex = 0;
                                    setScreen((byte) 14);
                                    break;
                                case 3:
                                    wrappedText = font.wrapText(helpText, 150, fontStyle, lineHeight);
                                    setScreen((byte) 39);
                                    break;
                                case 4:
                                    wrappedText = font.wrapText(aboutText, 150, fontStyle, lineHeight);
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
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (resetLevelSelect) {
                                if (level < 1) {
                                    level = 1;
                                } else if (level >= 50) {
                                    level = 50;
                                }
                                level = chosenLevel = highestLevel();
                                maxLevel = level;
                                resetLevelSelect = false;
                            }
                            maxLevel = highestLevel();
                            level = chosenLevel;
                            state = 2;
                            break;
                        case 2:
                            if (level > maxLevel) {
                                level = maxLevel;
                            }
                            break;
                        case 10:
                        case 20:
                            if (levelStates[level] != 1 && levelStates[level] != 3) {
                                state = 2;
                                break;
                            }
                            replayMode = false;
                            chosenLevel = level;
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
                    if ((screenTimer += frameDelta) > 3400) {
                        if (replayMode) {
                            setScreen((byte) 8);
                            break;
                        }
                        if (level == 50) {
                            DeviceConfig.reportProgress();
                            setScreen((byte) 29);
                            break;
                        }
                        DeviceConfig.reportProgress();
                        if (level == 10 || level == 12 || level == 20 || level == 26 || level == 30
                                || level == 34 || level == 36 || level == 40) {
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
                                soundPlayer.stop();
                                overlayVisible = false;
                                setSoftKey(0, "");
                                setSoftKey(1, strings[4]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = -1;
                                    softKeyIcons[1] = 2;
                                }
                                initLevel();
                                if (screen == 6) {
                                    savedMedkits = medkits;
                                    savedFullHeals = fullHeals;
                                    savedBombs = bombs;
                                }
                                if (hasRule(4096)) {
                                    medkits = 0;
                                    fullHeals = 0;
                                }
                                if (selectedWeapon == 4) {
                                    shotLimit = 2;
                                    maxCharge = 7;
                                } else {
                                    shotLimit = 3;
                                    maxCharge = 10;
                                }
                                wrappedText = null;
                                if (level > 40) {
                                    playSound((byte) 17, (byte) 0);
                                } else {
                                    playSound((byte) 16, (byte) 0);
                                }
                                state = 1;
                                break;
                            case 1:
                                {
                                    if (hasRule(16)) {
                                        autoAim(false);
                                    }
                                    // Sweep the aim across the slots before play starts
                                    if (frameCount % 2 == 0) {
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
                                    if (screen != 28 && frameCount % spawnInterval == 0) {
                                        spawnEnemy();
                                    }
                                    if (shakeFrames > 0) {
                                        shakeFrames--;
                                    }
                                    updateWorld(frameDelta);
                                    if (reloading) {
                                        if (weaponType == 1) {
                                            if (reloadFrames >= 3) {
                                                reload();
                                                reloadFrames = 0;
                                                reloading = false;
                                            }
                                        } else if (reloadFrames >= 5) {
                                            reload();
                                            reloadFrames = 0;
                                            reloading = false;
                                        }
                                        reloadFrames++;
                                    }
                                    // Automatic fire while the fire key is held
                                    if (stunState != 1 && (weaponState == 2 || weaponState == 1 || weaponState == 3) && ammo > 0
                                            && enemies[targetIndex][1] != -1 && weaponType == 2 && fireHeld && frameCount % 2 == 0) {
                                        int damage = shotDamage();
                                        int effect = 0;
                                        boolean hit;
                                        if (weaponState != 1 && hitStreak > 2) {
                                            hit = hitEnemy(targetIndex, damage, true, true);
                                            effect = 10;
                                        } else {
                                            hit = hitEnemy(targetIndex, damage, false, true);
                                        }
                                        if (hit) {
                                            hitStreak++;
                                            weaponState = 3;
                                            spawnEffect(cursorX, cursorY, 10, effect);
                                            ammo--;
                                        }
                                        fireCooldown = 2;
                                    }
                                    if (burstActive) {
                                        if (burstCount >= 5) {
                                            burstActive = false;
                                        } else {
                                            fire();
                                        }
                                        burstCount++;
                                    }
                                    if (fireCooldown > 0) {
                                        fireCooldown--;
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
                                    if (weaponType == 3 && fireHeld && (chargeTimer += elapsed) > 100L) {
                                        chargeTimer -= 100L;
                                        if (charge < maxCharge) {
                                            charge++;
                                        }
                                    }
                                    if (!hasRule(16) || frameCount % 2 == 0) {
                                        if (moveDirection == 1) {
                                            moveLeft();
                                        } else if (moveDirection == 2) {
                                            moveRight();
                                        }
                                    }
                                    int elapsedTime = frameDelta;
                                    if (screen != 9 && screen != 28) {
                                        if (hasRule(1)) {
                                            levelTime -= elapsedTime;
                                        } else {
                                            levelTime += elapsedTime;
                                        }
                                    }
                                    if (hasRule(2048) && !healthDrainStopped) {
                                        if (level == 26) {
                                            health--;
                                        } else {
                                            health -= 2;
                                        }
                                    }
                                    updateParticles();
                                    updateEffects();
                                    if (hitCooldown > 0) {
                                        hitCooldown--;
                                    }
                                    if (screen == 6) {
                                        // 1 = level won, 0 = level lost, -1 = still running
                                        int outcome;
                                        decide: {
                                            if (hasRule(1) && levelTime <= 0L) {
                                                outcome = hasRule(2) ? 1 : 0;
                                            } else if (hasRule(128) && collectedCount >= requiredCount) {
                                                outcome = 1;
                                            } else {
                                                if (health <= 0) {
                                                    if (!hasRule(32)) {
                                                        outcome = 0;
                                                        break decide;
                                                    }
                                                    enemies[2][1] = 2;
                                                }
                                                if (!hasRule(8) && goalReached) {
                                                    goalWin = true;
                                                    outcome = 1;
                                                } else if (killCount >= killTarget) {
                                                    if (!hasRule(8192) && !hasRule(16384)) {
                                                        outcome = 1;
                                                    } else if (bossDefeated) {
                                                        outcome = 1;
                                                    } else {
                                                        outcome = hasRule(512) && clips == 0 && ammo == 0 ? 0 : -1;
                                                    }
                                                } else {
                                                    outcome = hasRule(512) && clips == 0 && ammo == 0 ? 0 : -1;
                                                }
                                            }
                                        }
                                        int finalOutcome = outcome;
                                        if (outcome == 1 && health <= 0) {
                                            finalOutcome = -1;
                                        }
                                        if (finalOutcome == 1) {
                                            stunState = 0;
                                            shakeFrames = 0;
                                            pendingScreen = 28;
                                            fireHeld = false;
                                            screenTimer = 0;
                                            soundPlayer.stop();
                                            playSound((byte) 14, (byte) 1);
                                            break;
                                        }
                                        if (finalOutcome == 0) {
                                            stunState = 0;
                                            shakeFrames = 0;
                                            pendingScreen = 9;
                                            fireHeld = false;
                                            soundPlayer.stop();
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
                        if (DeviceConfig.canVibrate() && vibrationEnabled && (stunState == 1 || shakeFrames > 1)) {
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
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = -1;
                            }
                            medkits = savedMedkits;
                            fullHeals = savedFullHeals;
                            bombs = savedBombs;
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (menuIndex == 0) {
                                setScreen((byte) 21);
                                break;
                            }
                            if (menuIndex == 1) {
                                level = lastLevel;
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
                            if (!replayMode && level <= 49) {
                                menuCount = 2;
                            } else {
                                menuCount = 1;
                            }
                            menuIndex = 0;
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = -1;
                            }
                            if (!replayMode) {
                                if (hasRule(4096)) {
                                    medkits = savedMedkits;
                                    fullHeals += savedFullHeals;
                                }
                                levelStates[level] = 3;
                                lastLevel = level;
                                updateUnlocks();
                                if (level <= 50) {
                                    applyProgress(level);
                                }
                                saveGame();
                            }
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (menuIndex == 0) {
                                if (replayMode) {
                                    medkits = savedMedkits;
                                    fullHeals = savedFullHeals;
                                    bombs = savedBombs;
                                    setScreen((byte) 31);
                                    break;
                                }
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
                                level = lastLevel;
                                medkits = savedMedkits;
                                fullHeals = savedFullHeals;
                                bombs = savedBombs;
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
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[6]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (DeviceConfig.canVibrate()) {
                                menuCount = 5;
                            } else {
                                menuCount = 4;
                            }
                            menuIndex = subMenuIndex;
                            soundPlayer.stop();
                            shakeFrames = 0;
                            break;
                        case 10:
                        case 20:
                            if (DeviceConfig.canVibrate()) {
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
                            setSoftKey(1, strings[4]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 2;
                            }
                            if (level > 40) {
                                playSound((byte) 17, (byte) 0);
                                break;
                            }
                            playSound((byte) 16, (byte) 0);
                            break;
                        default:
                            break screenUpdate;
                    }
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
                                        setSoftKey(0, strings[3]);
                                        setSoftKey(1, strings[1]);
                                        if (hasSoftKeyIcons) {
                                            softKeyIcons[0] = 0;
                                            softKeyIcons[1] = 1;
                                        }
                                        menuCount = 3;
                                        menuIndex = 0;
                                        inGallery = true;
                                        layoutGrid();
                                        state = 2;
                                        break;
                                    case 10:
                                    case 20:
                                        gridColumn = 0;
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
                                        setSoftKey(0, strings[3]);
                                        setSoftKey(1, strings[1]);
                                        if (hasSoftKeyIcons) {
                                            softKeyIcons[0] = 0;
                                            softKeyIcons[1] = 1;
                                        }
                                        state = 2;
                                        break gallery;
                                    case 10:
                                    case 20:
                                        {
                                            if (gridColumn == 0 && gridRow == 0) {
                                                break;
                                            }
                                            int offset = 0;
                                            if (menuIndex == 1) {
                                                offset = 4;
                                            } else if (menuIndex == 2) {
                                                offset = 7;
                                            }
                                            int item = offset + (gridColumn - 1 + gridRow * gridColumns);
                                            if (galleryUnlocked[item]) {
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
                                        setSoftKey(1, strings[1]);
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
                            if ((galleryTimer -= frameStartTime - lastFrameTime) < 0L) {
                                if (galleryHighlight == page) {
                                    galleryHighlight = -1;
                                    page = 0;
                                    galleryTimer = 1500L;
                                    break;
                                }
                                galleryHighlight = page;
                                page++;
                                galleryTimer = 750L;
                            }
                            break;
                        }
                        galleryHighlight = -1;
                        break;
                    }
                case 14:
                    switch (state) {
                        case 0:
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (DeviceConfig.canVibrate()) {
                                menuCount = 3;
                            } else {
                                menuCount = 2;
                            }
                            menuIndex = subMenuIndex;
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (DeviceConfig.canVibrate()) {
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
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 1;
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
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 1;
                            page = 0;
                            state = 2;
                            break;
                        case 21:
                            scrollable = false;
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
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (screen == 38) {
                                setSoftKey(0, strings[3]);
                                setSoftKey(1, strings[0]);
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
                                    medkits = savedMedkits;
                                    fullHeals = savedFullHeals;
                                    bombs = savedBombs;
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
                                    level = 1;
                                    progressSlots[0] = 1;
                                    progressSlots[1] = -1;
                                    progressSlots[2] = -1;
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
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (unlockedWeapons != 0) {
                                menuCount = 1;
                                gridColumns = 5;
                                if (selectedWeapon == 1) {
                                    gridColumn = 1;
                                }
                                if (selectedWeapon == 2) {
                                    gridColumn = 2;
                                }
                                if (selectedWeapon == 4) {
                                    gridColumn = 3;
                                }
                                if (selectedWeapon == 8) {
                                    gridColumn = 4;
                                }
                                gridRow = 0;
                            } else {
                                gridColumn = 0;
                                selectedWeapon = 0;
                                screen = 33;
                                setSoftKey(0, strings[2]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[0] = 5;
                                }
                                state = 2;
                            }
                            layoutGrid();
                            state = 2;
                            break;
                        case 10:
                        case 20:
                            if (screen == 20) {
                                boolean chosen = false;
                                if (gridColumn == 0) {
                                    selectedWeapon = 0;
                                    chosen = true;
                                } else if (gridColumn == 1 && hasUnlock((byte) 1)) {
                                    selectedWeapon = 1;
                                    chosen = true;
                                } else if (gridColumn == 2 && hasUnlock((byte) 2)) {
                                    selectedWeapon = 2;
                                    chosen = true;
                                } else if (gridColumn == 3 && hasUnlock((byte) 4)) {
                                    selectedWeapon = 4;
                                    chosen = true;
                                } else if (gridColumn == 4 && hasUnlock((byte) 8)) {
                                    selectedWeapon = 8;
                                    chosen = true;
                                }
                                if (chosen) {
                                    screen = 33;
                                    setSoftKey(0, strings[2]);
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
                            if (unlockedWeapons != 0 && screen != 20) {
                                screen = 20;
                                setSoftKey(0, strings[3]);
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
                            if (level <= 50) {
                                setSoftKey(1, strings[1]);
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[1] = 1;
                                }
                            } else {
                                setSoftKey(1, "");
                                if (hasSoftKeyIcons) {
                                    softKeyIcons[1] = -1;
                                }
                            }
                            prepareBriefing(level);
                            setSoftKey(0, strings[5]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                            }
                            page = 0;
                            break;
                        case 2:
                            // Toggle the blink at random intervals
                            if (!blinkScheduled) {
                                blinkPeriod = randomInt(3) + 1;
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
                            if (level <= 50) {
                                if (replayMode) {
                                    setScreen((byte) 31);
                                } else {
                                    if (level > 50) {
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
                        if (!iconsLoaded) {
                            try {
                                for (int i = 0; i < iconCount; i++) {
                                    icons[i] = Image.createImage("/res/" + resourceDir + "/ic" + i + ".png");
                                }
                                uiImages[2] = Image.createImage("/res/" + resourceDir + "/banner.png");
                                iconsLoaded = true;
                            } catch (Exception e) {
                                new StringBuffer().append("Failed loading ui icons (InitUIIcons): ").append(e)
                                        .toString();
                            }
                        }
                        updateLayout();
                        int elapsed = frameDelta;
                        switch (state) {
                            case 0:
                                if (screen == 25) {
                                    try {
                                        logoImage = Image.createImage("/res/" + resourceDir + "/logo.png");
                                        publisherLogo = Image.createImage("/res/" + resourceDir + "/glu.png");
                                    } catch (IOException e) {}
                                    state = 1;
                                    break;
                                }
                                state = 2;
                                break;
                            case 1:
                                if (screen == 25) {
                                    loadResources();
                                    loadTime = System.currentTimeMillis();
                                    levelStates = new byte[52];
                                    if (!loadGame()) {
                                        resetProgress();
                                        progressSlots[0] = 1;
                                        progressSlots[1] = -1;
                                        progressSlots[2] = -1;
                                        level = 1;
                                        resetLevels();
                                        startFlag = 1;
                                        startMode = 2;
                                    } else {
                                        if (lastLevel == 0) {
                                            progressSlots[0] = 1;
                                            progressSlots[1] = -1;
                                            progressSlots[2] = -1;
                                            level = 1;
                                        } else if (lastLevel > 36) {
                                            progressSlots[0] = 1;
                                            progressSlots[1] = -1;
                                            progressSlots[2] = -1;
                                            level = 1;
                                        } else {
                                            applyProgress(lastLevel);
                                        }
                                        if (DeviceConfig.isDebugBuild()) {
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
                                if (screenTimer >= DeviceConfig.splashTime()) {
                                    screenTimer = 0;
                                    logoImage = null;
                                    publisherLogo = null;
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
                    updateLanguageSelect();
                    state++;
                    break;
                case 29:
                    switch (state) {
                        case 0:
                            menuCount = 0;
                            menuIndex = 0;
                            page = 0;
                            setSoftKey(0, strings[5]);
                            setSoftKey(1, "");
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                                softKeyIcons[1] = -1;
                            }
                            prepareEnding();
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
                            setSoftKey(0, strings[5]);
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
                            setSoftKey(0, strings[3]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 0;
                                softKeyIcons[1] = 1;
                            }
                            if (level < 1) {
                                level = 1;
                            } else if (level > 49) {
                                level = 49;
                            }
                            state = 2;
                            break;
                        case 2:
                            if (level < 1) {
                                level = 1;
                                break;
                            }
                            if (level > 49) {
                                level = 49;
                            }
                            break;
                        case 10:
                        case 20:
                            if (hasUnlock((byte) 16) && levelStates[level] == 3 || DeviceConfig.isDebugBuild()) {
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
                    state = 10;
                    menuIndex = 0;
                    languageIndex = menuIndex;
                    if (!languageSelected) {
                        setScreen((byte) 27);
                        break;
                    }
                    loadStrings(strings, "all", 1, 137);
                    setLanguage(languageIndex);
                    setScreen(returnScreen);
                    break;
                case 36:
                    switch (state) {
                        case 0:
                            setSoftKey(0, "");
                            setSoftKey(1, strings[1]);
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
                            setSoftKey(0, strings[5]);
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = 5;
                                softKeyIcons[1] = 1;
                            }
                            prepareBriefing(level);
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
                            setSoftKey(1, strings[1]);
                            if (hasSoftKeyIcons) {
                                softKeyIcons[0] = -1;
                                softKeyIcons[1] = 1;
                            }
                            menuCount = 1;
                            page = 0;
                            state = 2;
                            break;
                        case 21:
                            scrollable = false;
                            setScreen(returnScreen);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            repaint();
            serviceRepaints();
            Thread.sleep(1L);
            if (soundPlayer != null) {
                soundPlayer.run();
            }
            // Aim for a 100 ms frame, sleeping at least 3 ms
            frameEndTime = System.currentTimeMillis();
            if (screen == 27) {
                sleepTime = 3L;
            } else {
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
}

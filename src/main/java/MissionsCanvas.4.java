import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MissionsCanvas extends Canvas implements Runnable {
    private static MissionsMIDlet midlet;
    private int screenWidth;
    private int screenHeight;
    private int canvasWidth;
    private int canvasHeight;
    private int panelWidth;
    private int offsetX;
    private String currentText;
    private int coins2;
    private static Random random;
    private int frameCounter;
    private long lastTick;
    private static String langResource = "lang";
    private String[] texts;
    public byte difficulty2 = 2;
    private boolean musicOn2 = true;
    private Image backdropImage;
    private Image[] spriteImages;
    private Image titleImage;
    private Image frameImage;
    private Image cursorImage;
    private Image logoImage;
    private Image splashImage;
    private Image rewardImage;
    private Image buttonImage;
    private byte screenState;
    private byte mapY;
    private int[][] entities;
    private int actionType;
    private int direction = -1;
    private int selectedIndex = 2;
    private int cursorX;
    private int cursorY;
    private int animDelay;
    private boolean actionUsed;
    private int energy2;
    private boolean flashPending;
    private int[][][] hitOffsets = {{{1, -2}, {2, -5}, {3, -9}}, {{0, -2}, {1, -5}, {1, -9}}, {{0, -2}, {0, -3}, {0, -9}},
            {{0, -2}, {-1, -5}, {-1, -9}}, {{0, -2}, {-1, -5}, {-1, -9}}};
    private int[][][] drawOffsets = {{{40, 58, 78, 98, 123}, {41, 43, 47, 45, 41}},
            {{37, 59, 79, 105, 124}, {49, 49, 53, 50, 47}}, {{33, 56, 77, 104, 124}, {51, 52, 55, 52, 52}},
            {{34, 55, 77, 105, 128}, {51, 52, 55, 52, 47}}};
    private int animFrame;
    private int attackType;
    private int comboCount;
    private byte effectType;
    private int autoMode;
    private byte ammo;
    private byte currentLevel;
    private int iconIndex;
    private byte bossPhase;
    private boolean invincible;
    private int menuScroll;
    private boolean active;
    private int helpPage;
    private String[] helpLines;
    private boolean hasSave;
    private Image[] menuImages;
    private int[] hudValues;
    private byte maxLevel2;
    private int animFrame2;
    private Image[] mpImages;
    private final short[][] regionTable;
    private final short[][] regionOffsets;
    private boolean hasMoreLines;
    private Image scrollImage;
    private final int[][] levelData2;
    private static com.synorex.midp.TextWrapper fontUtil;
    private static int fontId;
    private static int textHeight;
    private String[] labels;
    private byte bookOffset;
    private String[] itemNames;
    private String[][] bootTable;
    private int shakeX;
    private int shakeY;
    private int cooldownTimer;
    private static final short[] flashColors;
    private Image backBuffer;
    private Graphics backGraphics;
    private byte ctrlState;
    private boolean flashPending2;

    protected final void paint(Graphics screenGraphics) {
        try {
            // Devices that need it draw into an off-screen buffer first
            if (GameConfig.isDoubleBuffer()) {
                if (this.backBuffer == null) {
                    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                }
                this.backGraphics = screenGraphics;
                screenGraphics = this.backBuffer.getGraphics();
            }
            Graphics graphics = screenGraphics;
            MissionsCanvas canvas = this;
            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            if (canvas.mapY == 0 && !canvas.invincible) {
                canvas.clearScreen(graphics);
            } else {
                if (canvas.screenState != 9 && !canvas.invincible) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvas.screenWidth, canvas.canvasWidth);
                    graphics.fillRect(0, canvas.canvasWidth + canvas.canvasHeight, canvas.screenWidth, canvas.screenHeight - canvas.canvasWidth - canvas.canvasHeight);
                }

                if (canvas.mapY != 0) {
                    switch (canvas.screenState) {
                        case 2:
                            canvas.drawProgressPanel(graphics);
                            break;
                        case 3:
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
                            if (canvas.scrollImage != null) {
                                graphics.drawImage(canvas.scrollImage, 0 + canvas.offsetX, 0, 20);
                            }

                            if (canvas.titleImage != null) {
                                graphics.drawImage(canvas.titleImage, 2 + canvas.offsetX, 4, 20);
                            }

                            if (canvas.frameImage != null && canvas.menuScroll >= 0 && canvas.menuScroll < canvas.levelData2.length) {
                                graphics.drawRegion(canvas.scrollImage, 2 + canvas.levelData2[canvas.menuScroll][0] + canvas.levelData2[canvas.menuScroll][6], 4 + canvas.levelData2[canvas.menuScroll][1], canvas.levelData2[canvas.menuScroll][2], canvas.levelData2[canvas.menuScroll][3], 0, 2 + canvas.levelData2[canvas.menuScroll][0] + canvas.levelData2[canvas.menuScroll][6] + canvas.offsetX, 4 + canvas.levelData2[canvas.menuScroll][1], 20);
                                graphics.drawRegion(canvas.frameImage, canvas.levelData2[canvas.menuScroll][4], canvas.levelData2[canvas.menuScroll][5], canvas.levelData2[canvas.menuScroll][2], canvas.levelData2[canvas.menuScroll][3], 0, 2 + canvas.levelData2[canvas.menuScroll][0] + canvas.levelData2[canvas.menuScroll][6] + canvas.offsetX, 4 + canvas.levelData2[canvas.menuScroll][1], 20);
                            }

                            if (canvas.active) {
                                ++canvas.menuScroll;
                            } else {
                                --canvas.menuScroll;
                            }

                            if (canvas.menuScroll >= canvas.levelData2.length) {
                                canvas.active = false;
                            }

                            if (canvas.menuScroll < -10) {
                                canvas.active = true;
                            }

                            graphics.setColor(16777215);
                            canvas.drawTitleMenu(graphics);
                            break;
                        case 4:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[11]);
                            int panelX = 0 + canvas.offsetX;
                            int markerIndex = enemyStats[canvas.currentLevel][1];
                            int blinkFrame = canvas.animFrame2;
                            graphics.drawImage(canvas.mpImages[0], panelX, 50, 20);
                            if (markerIndex > 0 && markerIndex <= 6 && blinkFrame % 12 < 10) {
                                graphics.drawRegion(canvas.mpImages[1], canvas.regionTable[markerIndex][4], canvas.regionTable[markerIndex][5], canvas.regionTable[markerIndex][2], canvas.regionTable[markerIndex][3], 0, panelX + canvas.regionOffsets[markerIndex][0] + canvas.regionTable[markerIndex][0], 50 + canvas.regionOffsets[markerIndex][1] + canvas.regionTable[markerIndex][1], 20);
                            }

                            if (canvas.screenHeight < 220) {
                                graphics.setClip(0 + canvas.offsetX + 16 + 5, 0, canvas.panelWidth - 32 - 10, canvas.screenHeight);
                            } else {
                                graphics.setClip(0 + canvas.offsetX, 0, canvas.panelWidth, canvas.screenHeight);
                            }

                            canvas.drawPulseBar(graphics, 186);
                            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                            if (canvas.currentLevel > 1) {
                                canvas.drawArrow(graphics, 40 + canvas.offsetX, 188, 2);
                            }

                            if (canvas.currentLevel < canvas.maxLevel2) {
                                canvas.drawArrow(graphics, canvas.panelWidth - 40 + canvas.offsetX, 188, 3);
                            }

                            canvas.drawTextColored(graphics, canvas.labels[24] + " " + canvas.currentLevel, 0 + canvas.offsetX, 185, canvas.panelWidth, 1, fontId, 0);
                            break;
                        case 6:
                        case 28:
                            if (canvas.effectType == 4) {
                                graphics.setColor(16777215);
                                graphics.fillRect(0 + canvas.offsetX, canvas.canvasWidth, canvas.panelWidth, canvas.canvasHeight);
                            } else {
                                if (canvas.effectType == 3) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0 + canvas.offsetX, canvas.canvasWidth, canvas.panelWidth, canvas.canvasHeight);
                                }

                                if (canvas.effectType > 0) {
                                    canvas.shakeX = randomBelow(5) - 2;
                                    canvas.shakeY = randomBelow(5) - 2;
                                }

                                if (canvas.autoMode == 1 || canvas.effectType > 0) {
                                    graphics.translate(canvas.shakeX / 2, canvas.shakeY / 2);
                                }

                                if (canvas.hasFlag(16)) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0 + canvas.offsetX, 0, canvas.canvasWidth, canvas.panelWidth);
                                    graphics.fillRect(0 + canvas.offsetX, canvas.canvasWidth + canvas.canvasHeight, canvas.panelWidth, canvas.screenHeight - canvas.canvasWidth - canvas.canvasHeight);
                                    graphics.setColor(12, 12, 12);
                                    graphics.fillRect(0 + canvas.offsetX, canvas.canvasWidth, canvas.panelWidth, canvas.canvasHeight);
                                    canvas.updateCursor(false);
                                    graphics.clipRect(canvas.cursorX - 32 + canvas.offsetX, canvas.cursorY - 32 - 8, 64, 64);
                                }

                                if (canvas.backdropImage != null) {
                                    graphics.drawImage(canvas.backdropImage, 0 + canvas.offsetX, canvas.canvasWidth, 20);
                                }

                                canvas.drawUnits(graphics);
                                graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight - 1);
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, canvas.offsetX, canvas.screenHeight);
                                graphics.fillRect(canvas.offsetX + canvas.panelWidth, 0, canvas.screenWidth - canvas.offsetX - canvas.panelWidth, canvas.screenHeight);
                                canvas.drawHealthBars(graphics);
                                canvas.updateCursor(true);
                                // Crosshair: green for action type 6, red for the other aiming actions
                                if (canvas.entities[canvas.selectedIndex][1] != -1 && canvas.entities[canvas.selectedIndex][1] != 2 && canvas.entities[canvas.selectedIndex][1] != 6 && canvas.screenState != 28) {
                                    if (canvas.actionType == 6) {
                                        graphics.setColor(65280);
                                        graphics.drawLine(canvas.cursorX - canvas.animDelay - 4 + canvas.offsetX, canvas.cursorY, canvas.cursorX - canvas.animDelay + canvas.offsetX, canvas.cursorY);
                                        graphics.drawLine(canvas.cursorX + canvas.animDelay + canvas.offsetX, canvas.cursorY, canvas.cursorX + canvas.animDelay + 4 + canvas.offsetX, canvas.cursorY);
                                        graphics.drawLine(canvas.cursorX + canvas.offsetX, canvas.cursorY - canvas.animDelay - 4, canvas.cursorX + canvas.offsetX, canvas.cursorY - canvas.animDelay);
                                        graphics.drawLine(canvas.cursorX + canvas.offsetX, canvas.cursorY + canvas.animDelay, canvas.cursorX + canvas.offsetX, canvas.cursorY + canvas.animDelay + 4);
                                    } else if (canvas.actionType != 0 && (canvas.actionType != 3 || canvas.attackType == 2) && canvas.actionType != 5 && canvas.ammo != 0) {
                                        graphics.setColor(16711680);
                                        graphics.drawLine(canvas.cursorX - canvas.animDelay - 4 + canvas.offsetX, canvas.cursorY, canvas.cursorX - canvas.animDelay + canvas.offsetX, canvas.cursorY);
                                        graphics.drawLine(canvas.cursorX + canvas.animDelay + canvas.offsetX, canvas.cursorY, canvas.cursorX + canvas.animDelay + 4 + canvas.offsetX, canvas.cursorY);
                                        graphics.drawLine(canvas.cursorX + canvas.offsetX, canvas.cursorY - canvas.animDelay - 4, canvas.cursorX + canvas.offsetX, canvas.cursorY - canvas.animDelay);
                                        graphics.drawLine(canvas.cursorX + canvas.offsetX, canvas.cursorY + canvas.animDelay, canvas.cursorX + canvas.offsetX, canvas.cursorY + canvas.animDelay + 4);
                                    }
                                }

                                if (canvas.hasFlag(16)) {
                                    graphics.drawImage(canvas.cursorImage, canvas.cursorX - 32 + canvas.offsetX, canvas.cursorY - 32 - 8, 20);
                                }

                                canvas.drawParticles(graphics);
                                graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                                if (canvas.direction == 1 || canvas.flashPending) {
                                    canvas.flashPending = false;
                                    graphics.drawRegion(canvas.buttonImage, canvas.animFrame << 4, canvas.attackType == 2 ? 14 : 0, 16, 14, 0, canvas.drawOffsets[canvas.attackType][0][canvas.animFrame] + canvas.offsetX, canvas.canvasWidth + canvas.canvasHeight - canvas.drawOffsets[canvas.attackType][1][canvas.animFrame], 20);
                                }

                                int spriteBaseY = canvas.canvasWidth + canvas.backdropImage.getHeight();
                                int spriteOffsetX = canvas.direction == -1 ? 0 : canvas.hitOffsets[canvas.animFrame][canvas.direction][0];
                                int spriteOffsetY = canvas.direction == -1 ? 0 : canvas.hitOffsets[canvas.animFrame][canvas.direction][1];
                                if (canvas.actionType == 4) {
                                    spriteOffsetY -= canvas.energy2 / 4;
                                }

                                if (canvas.attackType == 3 && canvas.flashPending2) {
                                    canvas.flashPending2 = false;
                                    spriteOffsetY -= 36;
                                }

                                if (canvas.actionType == 5) {
                                    if (canvas.attackType == 1) {
                                        if (canvas.comboCount < 1) {
                                            spriteOffsetY -= 12;
                                        } else if (canvas.comboCount > 2) {
                                            spriteOffsetY -= 12;
                                        } else {
                                            spriteOffsetY -= 8;
                                        }
                                    } else if (canvas.comboCount != 1 && canvas.comboCount != 5) {
                                        if (canvas.comboCount != 2 && canvas.comboCount != 4) {
                                            spriteOffsetY -= 36;
                                        } else {
                                            spriteOffsetY -= 24;
                                        }
                                    } else {
                                        spriteOffsetY -= 12;
                                    }
                                }

                                if (canvas.autoMode == 1) {
                                    spriteOffsetX += canvas.shakeX;
                                    spriteOffsetY -= Math.abs(canvas.shakeY);
                                }

                                if (canvas.screenState == 28) {
                                    if (canvas.ctrlState < 21) {
                                        canvas.ctrlState = (byte) (canvas.ctrlState + 7);
                                    }

                                    spriteOffsetY = -canvas.ctrlState;
                                }

                                graphics.setClip(canvas.panelWidth / 2 + canvas.angleTable[canvas.attackType][6 + canvas.animFrame] + spriteOffsetX + canvas.offsetX, spriteBaseY - canvas.angleTable[canvas.attackType][11] + spriteOffsetY, canvas.angleTable[canvas.attackType][canvas.animFrame + 1] - canvas.angleTable[canvas.attackType][canvas.animFrame], canvas.angleTable[canvas.attackType][11] - spriteOffsetY);
                                graphics.drawImage(canvas.spriteImages[canvas.attackType], canvas.panelWidth / 2 + canvas.angleTable[canvas.attackType][6 + canvas.animFrame] - canvas.angleTable[canvas.attackType][canvas.animFrame] + spriteOffsetX + canvas.offsetX, spriteBaseY - canvas.angleTable[canvas.attackType][11] - spriteOffsetY, 20);
                                graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                                if (canvas.autoMode == 1 || canvas.effectType > 0) {
                                    graphics.translate(-canvas.shakeX / 2, -canvas.shakeY / 2);
                                }
                            }

                            canvas.drawHud(graphics);
                            if (canvas.cooldownTimer > 0) {
                                graphics.setColor(flashColors[canvas.cooldownTimer], 0, 0);
                                graphics.fillRect(0 + canvas.offsetX, canvas.canvasWidth - 1, canvas.panelWidth, 1);
                                graphics.fillRect(0 + canvas.offsetX, canvas.canvasWidth + canvas.canvasHeight, canvas.panelWidth, 1);
                            }

                            if (canvas.screenState == 28) {
                                int textY = (canvas.canvasWidth + canvas.canvasHeight) / 2 + 20;
                                canvas.texts = fontUtil.wrapText(canvas.labels[15], 120, 0, textHeight);

                                for (int line = 0; line < canvas.texts.length; ++line) {
                                    canvas.drawTextColored(graphics, canvas.texts[line], 0 + canvas.offsetX, textY + line * 20 - (canvas.texts.length > 1 ? 10 : 0), canvas.panelWidth, 1, 0, 0);
                                }
                            }
                            break;
                        case 7:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[14]);
                            if (canvas.screenHeight < 220) {
                                graphics.setClip(0 + canvas.offsetX + 16 + 5, 0, canvas.panelWidth - 32 - 10, canvas.screenHeight);
                            } else {
                                graphics.setClip(0 + canvas.offsetX, 0, canvas.panelWidth, canvas.screenHeight);
                            }

                            canvas.drawPulseBar(graphics, canvas.bossPhase == 0 ? 163 : 183);
                            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                            canvas.drawLevelCard(graphics, canvas.currentLevel, canvas.itemNames[canvas.currentLevel], (canvas.panelWidth - 128) / 2 + canvas.offsetX, 50, 2, true);
                            canvas.drawTextColored(graphics, canvas.labels[20], 0 + canvas.offsetX, 164, canvas.panelWidth, 1, fontId, canvas.bossPhase == 0 ? 0 : 3);
                            canvas.drawTextColored(graphics, canvas.labels[19], 0 + canvas.offsetX, 184, canvas.panelWidth, 1, fontId, canvas.bossPhase == 1 ? 0 : 3);
                            break;
                        case 8:
                            canvas.drawStatsScreen(graphics);
                            break;
                        case 9:
                            if (canvas.drawIntro(graphics)) {
                                canvas.changeState((byte) 7);
                            }
                            break;
                        case 10:
                            canvas.actionUsed = false;
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[16]);
                            graphics.setClip(0 + canvas.offsetX, 0, canvas.panelWidth, canvas.screenHeight);
                            canvas.drawPulseBar(graphics, (canvas.bossPhase << 4) + 50 + 25);
                            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                            if (GameConfig.isSoundSupported()) {
                                canvas.drawTextColored(graphics, canvas.labels[28], 0 + canvas.offsetX, 75, canvas.panelWidth, 1, fontId, canvas.bossPhase == 0 ? 0 : 3);
                                canvas.drawTextColored(graphics, canvas.labels[29], 0 + canvas.offsetX, 91, canvas.panelWidth, 1, fontId, canvas.bossPhase == 1 ? 0 : 3);
                                canvas.drawTextColored(graphics, canvas.labels[12], 0 + canvas.offsetX, 107, canvas.panelWidth, 1, fontId, canvas.bossPhase == 2 ? 0 : 3);
                                canvas.drawTextColored(graphics, canvas.labels[20], 0 + canvas.offsetX, 123, canvas.panelWidth, 1, fontId, canvas.bossPhase == 3 ? 0 : 3);
                                canvas.drawTextColored(graphics, "MAIN MENU", 0 + canvas.offsetX, 139, canvas.panelWidth, 1, fontId, canvas.bossPhase == 4 ? 0 : 3);
                            } else {
                                canvas.drawTextColored(graphics, canvas.labels[28], 0 + canvas.offsetX, 75, canvas.panelWidth, 1, fontId, canvas.bossPhase == 0 ? 0 : 3);
                                canvas.drawTextColored(graphics, canvas.labels[12], 0 + canvas.offsetX, 91, canvas.panelWidth, 1, fontId, canvas.bossPhase == 1 ? 0 : 3);
                                canvas.drawTextColored(graphics, canvas.labels[20], 0 + canvas.offsetX, 107, canvas.panelWidth, 1, fontId, canvas.bossPhase == 2 ? 0 : 3);
                                canvas.drawTextColored(graphics, "MAIN MENU", 0 + canvas.offsetX, 123, canvas.panelWidth, 1, fontId, canvas.bossPhase == 3 ? 0 : 3);
                            }
                            break;
                        case 11:
                        case 12:
                        case 13:
                            canvas.drawResultScreen(graphics);
                            break;
                        case 14:
                            canvas.drawListScreen(graphics);
                            break;
                        case 16:
                        case 17:
                            canvas.clearScreen(graphics);
                            int optionY = canvas.screenHeight / 2 + 45 - 16 - 16;
                            graphics.setClip(0 + canvas.offsetX, 0, canvas.panelWidth, canvas.screenHeight);
                            canvas.drawPulseBar(graphics, optionY - 1);
                            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                            if (canvas.screenState == 16) {
                                canvas.drawBanner(graphics, canvas.labels[28]);
                                canvas.drawTextColored(graphics, canvas.difficulty2 == 0 ? canvas.labels[31] : "ON", 0 + canvas.offsetX, optionY, canvas.panelWidth, 1, fontId, 0);
                                if (canvas.frameCounter % 6 != 1) {
                                    canvas.drawArrow(graphics, 50 + canvas.offsetX, optionY + 3, 2);
                                    canvas.drawArrow(graphics, canvas.panelWidth - 50 + canvas.offsetX, optionY + 3, 3);
                                }
                            } else {
                                canvas.drawBanner(graphics, canvas.labels[29]);
                                canvas.drawTextColored(graphics, canvas.musicOn2 ? canvas.labels[30] : canvas.labels[31], 0 + canvas.offsetX, optionY, canvas.panelWidth, 1, fontId, 0);
                                if (canvas.frameCounter % 6 != 1) {
                                    canvas.drawArrow(graphics, 50 + canvas.offsetX, optionY + 3, 2);
                                    canvas.drawArrow(graphics, canvas.panelWidth - 50 + canvas.offsetX, optionY + 3, 3);
                                }
                            }
                            break;
                        case 18:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[26]);
                            canvas.coins2 = 9;
                            if (canvas.screenHeight < 220) {
                                --canvas.coins2;
                            }

                            canvas.hasMoreLines = canvas.texts.length > canvas.coins2;
                            canvas.drawTextList(graphics, 3 + canvas.offsetX, 53, 170, canvas.coins2, 0, canvas.texts, 5921114, true, 1);
                            break;
                        case 19:
                        case 22:
                        case 23:
                        case 24:
                        case 32:
                        case 38:
                        case 40:
                            canvas.clearScreen(graphics);
                            String message = null;
                            String title = null;
                            switch (canvas.screenState) {
                                case 19:
                                    title = canvas.labels[27];
                                    message = canvas.labels[45];
                                    break;
                                case 22:
                                    title = canvas.labels[16];
                                    message = canvas.labels[46];
                                    break;
                                case 23:
                                    title = canvas.labels[16];
                                    message = canvas.labels[47];
                                    break;
                                case 24:
                                    message = canvas.labels[48];
                                    title = null;
                                    break;
                                case 32:
                                    title = canvas.labels[39];
                                    message = canvas.labels[63] + "\n" + canvas.labels[64];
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
                                canvas.drawBanner(graphics, title);
                            }

                            canvas.texts = fontUtil.wrapText(message, canvas.panelWidth, fontId, textHeight);
                            graphics.setClip(0 + canvas.offsetX, 0, canvas.panelWidth, canvas.screenHeight);
                            canvas.drawPulseBar(graphics, canvas.bossPhase == 0 ? 120 : 136);
                            graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                            canvas.drawTextList(graphics, 0 + canvas.offsetX, 50, canvas.panelWidth, canvas.texts.length, 0, canvas.texts, 0, false, 1);
                            canvas.drawTextColored(graphics, canvas.labels[32], 0 + canvas.offsetX, 120, canvas.panelWidth, 1, fontId, canvas.bossPhase == 0 ? 0 : 3);
                            canvas.drawTextColored(graphics, canvas.labels[33], 0 + canvas.offsetX, 136, canvas.panelWidth, 1, fontId, canvas.bossPhase == 1 ? 0 : 3);
                            break;
                        case 20:
                        case 33:
                            canvas.drawInfoScreen(graphics);
                            break;
                        case 21:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[44]);
                            canvas.drawFrame(graphics, 4 + canvas.offsetX, 50, 168, 62);
                            canvas.coins2 = 5;
                            if (canvas.screenHeight < 220) {
                                --canvas.coins2;
                            }

                            canvas.drawTextList(graphics, 4 + canvas.offsetX, 117, 168, canvas.coins2, 1, canvas.texts, 5921114, true, 4);
                            break;
                        case 25:
                            // First half of the splash shows one image, the second half the logo and version
                            if (canvas.helpPage < GameConfig.getSplashTime() / 2) {
                                canvas.clearScreen(graphics);
                                int splashX = (canvas.screenWidth - canvas.splashImage.getWidth()) / 2;
                                int splashY = (canvas.screenHeight - canvas.splashImage.getHeight()) / 2;
                                graphics.drawImage(canvas.splashImage, splashX, splashY, 20);
                            } else {
                                canvas.clearScreen(graphics);
                                int logoX = (canvas.screenWidth - canvas.logoImage.getWidth()) / 2;
                                int logoY = (canvas.screenHeight - canvas.logoImage.getHeight()) / 2;
                                graphics.drawImage(canvas.logoImage, logoX, logoY, 20);
                                canvas.drawTextColored(graphics, "v" + ((MIDlet) midlet).getAppProperty("MIDlet-Version"), 0, canvas.screenHeight - 16, canvas.screenWidth, 1, fontId, 0);
                            }
                            break;
                        case 27:
                            canvas.clearScreen(graphics);
                            int barY = (canvas.screenHeight - 10) / 2;
                            canvas.drawBox(graphics, (canvas.screenWidth - 88) / 2 - 1, barY - 1, 90, 12, -1, 1);
                            graphics.setColor(5066061);
                            graphics.fillRect((canvas.screenWidth - 88) / 2, barY, 88, 10);
                            graphics.setColor(16711680);
                            graphics.fillRect((canvas.screenWidth - 88) / 2, barY, 11 * canvas.mapY, 10);
                            graphics.setColor(16777215);
                            canvas.drawTextColored(graphics, canvas.bootTable[canvas.bookOffset][0], 0, barY - 16 - 4, canvas.screenWidth, 1, fontId, 0);
                            break;
                        case 29:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[37]);
                            int rewardX = (canvas.panelWidth - canvas.rewardImage.getWidth()) / 2 + canvas.offsetX;
                            graphics.drawImage(canvas.rewardImage, rewardX, 48, 20);
                            canvas.drawTextList(graphics, 4 + canvas.offsetX, 152, 168, 3, 1, canvas.texts, 5921114, true, 4);
                            break;
                        case 30:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[38]);
                            int iconX = (canvas.panelWidth - 24) / 2 + canvas.offsetX;
                            canvas.drawBorder(graphics, iconX - 2, 48, 28, 22);
                            graphics.setColor(12428923);
                            graphics.fillRect(iconX, 50, 24, 18);
                            canvas.drawIcon(graphics, canvas.iconIndex, iconX, 50);
                            canvas.drawTextList(graphics, 4 + canvas.offsetX, 72, 168, 7, 1, canvas.texts, 5921114, true, 4);
                            break;
                        case 34:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[40]);
                            canvas.texts = fontUtil.wrapText(canvas.labels[65] + "! \n " + canvas.labels[66], canvas.panelWidth - 8, fontId, textHeight);
                            canvas.drawTextList(graphics, 0 + canvas.offsetX, 155, canvas.panelWidth, canvas.texts.length, 0, canvas.texts, 0, false, 1);
                            graphics.translate(0 + canvas.offsetX, -10);
                            canvas.drawUnits(graphics);
                            graphics.translate(0 - canvas.offsetX, 10);
                            break;
                        case 35:
                            canvas.drawCreditsScreen(graphics);
                            break;
                        case 36:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[135]);
                            canvas.texts = fontUtil.wrapText(canvas.labels[136], canvas.panelWidth - 20, fontId, textHeight);
                            int textTop = (canvas.screenHeight - 16 * canvas.texts.length) / 2;
                            canvas.drawTextList(graphics, 0 + canvas.offsetX, textTop, canvas.panelWidth, canvas.texts.length, 0, canvas.texts, 0, false, 1);
                            break;
                        case 37:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, canvas.labels[53]);
                            canvas.drawFrame(graphics, 4 + canvas.offsetX, 50, 168, 62);
                            canvas.coins2 = 5;
                            if (canvas.screenHeight < 220) {
                                --canvas.coins2;
                            }

                            canvas.drawTextList(graphics, 4 + canvas.offsetX, 117, 168, canvas.coins2, 1, canvas.texts, 5921114, true, 4);
                            break;
                        case 39:
                            canvas.clearScreen(graphics);
                            canvas.drawBanner(graphics, "HELP");
                            canvas.coins2 = 9;
                            if (canvas.screenHeight < 220) {
                                --canvas.coins2;
                            }

                            canvas.hasMoreLines = canvas.texts.length > canvas.coins2;
                            canvas.drawTextList(graphics, 3 + canvas.offsetX, 53, 170, canvas.coins2, 0, canvas.texts, 5921114, true, 1);
                            break;
                        default:
                            break;
                    }

                    if (canvas.screenState == 9) {
                        int textY = (canvas.canvasWidth + canvas.canvasHeight) / 2 + 20;
                        graphics.setClip(canvas.offsetX, 0, canvas.panelWidth, canvas.screenHeight);
                        canvas.texts = fontUtil.wrapText(canvas.labels[14], canvas.panelWidth - 8, 0, textHeight);

                        for (int line = 0; line < canvas.texts.length; ++line) {
                            canvas.drawTextColored(graphics, canvas.texts[line], 0 + canvas.offsetX, textY + line * 20 - (canvas.texts.length > 1 ? 10 : 0), canvas.panelWidth, 1, 0, 0);
                        }
                    }

                    if (GameConfig.isCheatsEnabled()) {
                        graphics.setColor(16711680);
                        graphics.fillRect(0, 0, 2, 2);
                    }

                    // Soft key labels, as images or as text
                    graphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
                    if (canvas.hasSave) {
                        if (canvas.hudValues[0] != -1) {
                            graphics.drawImage(canvas.menuImages[canvas.hudValues[0]], 2, canvas.screenHeight - 16, 20);
                        }

                        if (canvas.hudValues[1] != -1) {
                            graphics.drawImage(canvas.menuImages[canvas.hudValues[1]], canvas.screenWidth - 2, canvas.screenHeight - 16, 24);
                        }
                    } else {
                        if (canvas.helpLines[0] != null) {
                            canvas.drawTextColored(graphics, canvas.helpLines[0], 1, canvas.screenHeight - 16, 0, 4, fontId, 0);
                        }

                        if (canvas.helpLines[1] != null) {
                            canvas.drawTextColored(graphics, canvas.helpLines[1], 0, canvas.screenHeight - 16, canvas.screenWidth - 1, 8, fontId, 0);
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
}

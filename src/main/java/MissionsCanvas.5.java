import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.synorex.midp.BitmapFont;

public final class MissionsCanvas extends Canvas implements Runnable {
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
    private String[] texts;
    private byte coinCount;
    private Image[] sprites;
    private byte screenState;
    private int[][] entities;
    private boolean battleMode;
    private int selectedIndex = 2;
    private int cursorX;
    private int cursorY;
    private int attackType;
    private byte countdown = 5;
    private int autoMode;
    private byte ammo;
    private byte coins;
    private byte ammo2;
    private byte bombCount;
    private int cashTotal;
    private boolean fading;
    private boolean[] itemUnlocked;
    private byte currentLevel;
    private byte lastLevel;
    private long timeLeft;
    private static final int[] barColors = {65280, 10551040, 13827840, 16776960, 16765440, 16752640, 16737280, 16711680, 16711680};
    private byte[] channelVolumes = new byte[3];
    private boolean[] channelMuted = new boolean[3];
    private byte completionPercent;
    private boolean altView;
    private byte bossPhase;
    private byte gridCol;
    private byte gridCols;
    private byte fireRate;
    private byte gridRows;
    private Image[] hudImages;
    private Image[] icons;
    private boolean blink;
    private int animStep;
    private static BitmapFont fontUtil;
    private static int fontId;
    private static int textHeight;
    private String[] labels;
    private byte bookOffset;
    private String[] itemNames;
    private String[][] bootTable;
    private String[] allText;
    private int cameraX;
    private int freeSlotCount;
    private boolean blinking;
    private boolean bonusB;
    private int ammo3;
    private int counterB;
    private int counterC;
    private int anchorX;
    private int anchorY;
    private int combo;

    private void drawTabHeader(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int top = screenHeight / 2 + 45 - 16 - 48;
        this.drawBanner(graphics, bootTable[this.bookOffset][1]);
        this.drawPulseBar(graphics, top + 16 * this.bossPhase);
        for (int row = 0; row < 1; ++row) {
            this.drawTextColored(graphics, this.allText[0], 0, top, screenWidth, 1, MissionsCanvas.fontId, this.bossPhase == 0 ? 0 : 3);
        }
    }

    private void drawProgressPanel(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[10]);
        int extraY = 0;
        int spare = 0;
        int textWidth = screenWidth - 59 - 4;
        int tint;
        if (this.completionPercent >= 100) {
            tint = 0;
            extraY = 12;
        } else {
            tint = 3;
        }
        this.texts = MissionsCanvas.fontUtil.wrapText(this.labels[50], textWidth, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        int line;
        for (line = 0; line < this.texts.length; ++line) {
            int lineX = (textWidth - MissionsCanvas.fontUtil.measureWidth(this.texts[line], MissionsCanvas.fontId)) / 2;
            this.drawTextColored(graphics, this.texts[line], lineX + 59, extraY + 60 + (line << 4), screenWidth, 4, MissionsCanvas.fontId, tint);
        }
        int percentX = (textWidth - MissionsCanvas.fontUtil.measureWidth(new StringBuffer().append(this.completionPercent).append("%").toString(), MissionsCanvas.fontId)) / 2;
        this.drawTextColored(graphics, new StringBuffer().append(this.completionPercent).append("%").toString(), percentX + 59, 60 + (line << 4) + extraY, screenWidth, 4, MissionsCanvas.fontId, tint);
        this.texts = MissionsCanvas.fontUtil.wrapText(new StringBuffer().append(this.labels[50]).append("\n").append(this.completionPercent).append("%").toString(), screenWidth - 59 - 4, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        this.drawTextColored(graphics, this.labels[11], 0, 124, screenWidth, 1, 0, this.bossPhase == 0 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[12], 0, 144, screenWidth, 1, 0, this.bossPhase == 1 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[13], 0, 164, screenWidth, 1, 0, this.bossPhase == 2 ? 0 : 3);
    }

    private void drawInfoPanel(Graphics graphics) {
        this.clearScreen(graphics);
        graphics.setClip(0 + this.offsetX, 0, this.panelWidth, screenHeight);
        this.drawPulseBar(graphics, 50 + (this.bossPhase << 4) + 25);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawBanner(graphics, this.labels[17]);
        if (GameConfig.isVibrationAllowed()) {
            this.drawTextColored(graphics, this.labels[28], 0 + this.offsetX, 75, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 0 ? 0 : 3);
            this.drawTextColored(graphics, this.labels[29], 0 + this.offsetX, 75 + 16, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 1 ? 0 : 3);
        } else {
            this.drawTextColored(graphics, this.labels[28], 0 + this.offsetX, 75, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 0 ? 0 : 3);
        }
        this.texts = MissionsCanvas.fontUtil.wrapText(this.labels[27], this.panelWidth - 2, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        if (this.texts == null) return;
        {
            int line = 0;
            do {
                if (line >= this.texts.length) return;
                {
                    if (GameConfig.isVibrationAllowed()) {
                        this.drawTextColored(graphics, this.texts[line], 0 + this.offsetX, 75 + 16 + 16, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 2 ? 0 : 3);
                    } else {
                        this.drawTextColored(graphics, this.texts[line], 0 + this.offsetX, 75 + 16, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 1 ? 0 : 3);
                    }
                }
                ++line;
            } while (true);
        }
    }

    private void drawItemGrid(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[12]);
        this.drawTextColored(graphics, this.labels[21], 0 + this.offsetX, 50, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 0 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[22], 0 + this.offsetX, 50 + 15, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 1 ? 0 : 3);
        this.drawTextColored(graphics, this.labels[23], 0 + this.offsetX, 50 + 30, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 2 ? 0 : 3);
        if (this.bossPhase == 0) {
            this.gridCols = 5;
            this.gridRows = 1;
        } else if (this.bossPhase == 1) {
            this.gridCols = 4;
            this.gridRows = 1;
        } else if (this.bossPhase == 2) {
            this.gridCols = 4;
            this.gridRows = 2;
        }
        int startX = 0;
        int iconIndex = 0;
        if (this.bossPhase == 0) {
            startX = (this.panelWidth - 124) / 2 + this.offsetX;
        } else if (this.bossPhase == 1) {
            startX = (this.panelWidth - 6 - 93) / 2 + this.offsetX;
            iconIndex = 4;
        } else if (this.bossPhase == 2) {
            startX = (this.panelWidth - 6 - 93) / 2 + this.offsetX;
            iconIndex = 7;
        }
        if (this.screenState == 12 || this.screenState == 13) {
            this.drawSelectionFrame(graphics, startX - 1 + this.gridCol * 25, 93 + 19 * this.fireRate, 26, 20);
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
        if (this.gridCol == 0 && this.fireRate == 0 && this.screenState != 11) {
            this.texts = MissionsCanvas.fontUtil.wrapText(this.labels[61], 152, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        } else if (this.screenState == 13) {
            if (this.bossPhase == 0) {
                if (this.itemUnlocked[this.gridCol - 1]) {
                    desc = new StringBuffer().append(this.labels[88 + (this.gridCol - 1)]).append("\n").append(this.labels[92 + (this.gridCol - 1)]).append("\n").append(this.labels[96 + (this.gridCol - 1)]).append("\n\n").append(this.labels[58]).append("\n").append(this.labels[100 + (this.gridCol - 1)]).toString();
                }
            } else if (this.bossPhase == 1) {
                byte kind = kinds[this.bossPhase - 1][this.gridCol - 1 + (this.fireRate << 2)];
                byte count = 0;
                if (kind == 8) {
                    count = this.coins;
                } else if (kind == 7) {
                    count = this.ammo2;
                } else if (kind == 9) {
                    count = this.bombCount;
                }
                if (this.itemUnlocked[4 + (this.gridCol - 1)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append(" (").append(count).append(") ").append("\n").append(this.labels[121 + kind]).toString();
                }
            } else {
                byte kind = kinds[this.bossPhase - 1][this.gridCol - 1 + (this.fireRate << 2)];
                if (this.itemUnlocked[7 + (this.gridCol - 1) + (this.fireRate << 2)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append("\n").append(this.labels[121 + kind]).toString();
                }
            }
            if (desc != null) {
                this.texts = MissionsCanvas.fontUtil.wrapText(desc, 152, MissionsCanvas.fontId, MissionsCanvas.textHeight);
            }
        } else if (this.screenState == 12) {
            if (this.bossPhase == 0) {
                if (this.itemUnlocked[this.gridCol - 1]) {
                    desc = new StringBuffer().append(this.labels[88 + (this.gridCol - 1)]).append("\n").append(this.labels[92 + (this.gridCol - 1)]).append("\n").append(this.labels[60]).toString();
                }
            } else if (this.bossPhase == 1) {
                byte kind = kinds[this.bossPhase - 1][this.gridCol - 1 + (this.fireRate << 2)];
                byte count = 0;
                if (kind == 8) {
                    count = this.coins;
                } else if (kind == 7) {
                    count = this.ammo2;
                } else if (kind == 9) {
                    count = this.bombCount;
                }
                if (this.itemUnlocked[4 + (this.gridCol - 1)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append(" (").append(count).append(") ").append("\n").append(this.labels[60]).toString();
                }
            } else {
                byte kind = kinds[this.bossPhase - 1][this.gridCol - 1 + (this.fireRate << 2)];
                if (this.itemUnlocked[7 + (this.gridCol - 1) + (this.fireRate << 2)]) {
                    desc = new StringBuffer().append(this.labels[104 + kind]).append("\n").append(this.labels[60]).toString();
                }
            }
            this.texts = MissionsCanvas.fontUtil.wrapText(desc, 152, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        } else {
            this.texts = MissionsCanvas.fontUtil.wrapText(this.labels[59], 152, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        }
        this.drawTextList(graphics, 5 + this.offsetX, 138, 166, 3, 1, this.texts, 5921114, true, 4);
    }

    private void drawDetailPanel(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[34]);
        this.drawScrollBar(graphics, 4 + this.offsetX, 50, 168, 5 + 12 + 12, -1, 2);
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
        this.texts = MissionsCanvas.fontUtil.wrapText(desc, 152, MissionsCanvas.fontId, MissionsCanvas.textHeight);
        this.coins2 = 7;
        if (screenHeight < 220) {
            --this.coins2;
        }
        this.drawTextList(graphics, 4 + this.offsetX, 84, 168, this.coins2, 1, this.texts, 5921114, false, 20);
    }

    private void drawSlotPanel(Graphics graphics, int x, int y, int w, int h) {
        this.drawScrollBar(graphics, x, 50, 168, 62, -1, 2);
        int iconIndex = this.animStep == 0 ? 4 : (this.animStep == 1 ? 7 : 8);
        graphics.setClip(6 + this.offsetX, 50, 164, 60);
        for (int tile = 0; tile <= 9; ++tile) {
            graphics.drawImage(this.icons[iconIndex], 6 + this.offsetX + tile * 17, 52, 20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (this.screenState == 21) {
            graphics.drawImage(this.icons[0], 12 + this.offsetX, 110, 36);
            graphics.drawImage(this.icons[this.frameCounter % 2 == 0 ? 2 : 3], 8 + this.offsetX, 54, 20);
            graphics.drawImage(this.icons[this.blink ? 5 : 6], 168 + this.offsetX, 108, 40);
            graphics.drawImage(this.icons[1], 172 - this.icons[5].getWidth() - 8 + this.offsetX, 108, 40);
        } else {
            graphics.drawImage(this.icons[2], 8 + this.offsetX, 54, 20);
        }
    }

    // Draws lines closing in from the top and bottom of the play area; true once they meet.
    private boolean drawWipeTransition(Graphics graphics) {
        this.cameraX += 2;
        graphics.setColor(40, 40, 40);
        this.freeSlotCount = 0;
        int y = 0;
        do {
            if (y >= this.canvasHeight) {
                if (this.cameraX >= this.canvasHeight / 2) return true;
                return false;
            }
            if (this.freeSlotCount++ > this.cameraX) {
                return false;
            }
            graphics.drawLine(0 + this.offsetX, this.canvasWidth + y, this.panelWidth + this.offsetX, this.canvasWidth + y);
            graphics.drawLine(0 + this.offsetX, this.canvasWidth + this.canvasHeight - y - 2, this.panelWidth + this.offsetX, this.canvasWidth + this.canvasHeight - y - 2);
            y += 4;
        } while (true);
    }

    private void drawStageScreen(Graphics graphics) {
        this.clearScreen(graphics);
        this.drawBanner(graphics, this.labels[15]);
        if (!this.altView) {
            this.drawTitleBox(graphics, this.lastLevel, this.itemNames[this.lastLevel], (this.panelWidth - 32 - 96) / 2 + this.offsetX, 50, 3, true);
            if (this.lastLevel > 50 - 1) {
                this.drawTextColored(graphics, this.labels[50], 0 + this.offsetX, 96 + 10, this.panelWidth, 1, MissionsCanvas.fontId, 3);
                this.drawTextColored(graphics, new StringBuffer().append(this.completionPercent).append("%").toString(), 0 + this.offsetX, 96 + 10 + 16, this.panelWidth, 1, MissionsCanvas.fontId, 3);
            } else {
                String[] lines = new String[3];
                int count = 0;
                for (int idx = 0; idx < this.channelVolumes.length; ++idx) {
                    if (!this.channelMuted[idx]) continue;
                    lines[count] = new StringBuffer().append(this.labels[52]).append(" ").append(this.channelVolumes[idx]).append(" ").append(this.labels[51]).toString();
                    ++count;
                }
                if (count > 0) {
                    this.drawTextList(graphics, 2 + this.offsetX, 96 - 2, this.panelWidth - 2 - 2, count, 0, lines, 0, false, 4);
                }
            }
            graphics.setClip(0 + this.offsetX, 0, this.panelWidth, screenHeight);
            this.drawPulseBar(graphics, this.bossPhase == 0 ? 163 : 163 + 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawTextColored(graphics, this.labels[8], 0 + this.offsetX, 164, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 0 ? 0 : 3);
            if (this.lastLevel < 50) {
                this.drawTextColored(graphics, this.labels[35], 0 + this.offsetX, 164 + 20, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 1 ? 0 : 3);
            }
        } else {
            graphics.setClip(0 + this.offsetX, 0, this.panelWidth, screenHeight);
            this.drawPulseBar(graphics, 163);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            this.drawTitleBox(graphics, this.currentLevel, this.itemNames[this.currentLevel], (this.panelWidth - 32 - 96) / 2 + this.offsetX, 50, 3, true);
            this.drawTextColored(graphics, this.labels[8], 0 + this.offsetX, 164, this.panelWidth, 1, MissionsCanvas.fontId, this.bossPhase == 0 ? 0 : 3);
        }
    }

    private void drawUnits(Graphics graphics) {
        if (!this.hasFlag(16)) {
            graphics.setClip(0, this.canvasWidth, screenWidth, this.canvasHeight);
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
                        this.drawSprite(graphics, iconIndex, this.entities[index][3] + this.offsetX + unitStats[this.entities[index][0]][2] + (MissionsCanvas.randomBelow(3) - 1) - 12, this.canvasWidth + this.entities[index][4] + unitStats[this.entities[index][0]][3] + (MissionsCanvas.randomBelow(3) - 1) - 9);
                        continue;
                    }
                    if (this.entities[index][1] == -1 || this.entities[index][6] != group) continue;
                    int frameIndex = animFrames[this.entities[index][0]][this.entities[index][1]][this.entities[index][2]];
                    if (this.entities[index][0] != 4) {
                        graphics.drawRegion(this.sprites[this.entities[index][0]], MissionsCanvas.levelData[frameIndex][4], MissionsCanvas.levelData[frameIndex][5], MissionsCanvas.levelData[frameIndex][2], MissionsCanvas.levelData[frameIndex][3], 0, this.entities[index][3] + MissionsCanvas.levelData[frameIndex][0] + this.offsetX, this.canvasWidth + this.entities[index][4] + MissionsCanvas.levelData[frameIndex][1], 20);
                        continue;
                    }
                    if (!this.blinking) {
                        this.anchorX = this.entities[index][3] + MissionsCanvas.levelData[frameIndex][0];
                        this.anchorY = this.canvasWidth + this.entities[index][4] + MissionsCanvas.levelData[frameIndex][1];
                        graphics.drawRegion(this.sprites[this.entities[index][0]], MissionsCanvas.levelData[frameIndex][4], MissionsCanvas.levelData[frameIndex][5], MissionsCanvas.levelData[frameIndex][2], MissionsCanvas.levelData[frameIndex][3], 0, this.entities[index][3] + MissionsCanvas.levelData[frameIndex][0] + this.offsetX, this.canvasWidth + this.entities[index][4] + MissionsCanvas.levelData[frameIndex][1], 20);
                        continue;
                    }
                    int stepX = this.counterB / this.combo;
                    int stepY = this.counterC / this.combo;
                    if (this.frameCounter % 2 == 0) {
                        ++frameIndex;
                    }
                    graphics.drawRegion(this.sprites[4], MissionsCanvas.levelData[frameIndex][4], MissionsCanvas.levelData[frameIndex][5], MissionsCanvas.levelData[frameIndex][2], MissionsCanvas.levelData[frameIndex][3], this.bonusB ? 0 : 2, this.anchorX + stepX * this.ammo3 + this.offsetX, this.anchorY + stepY * this.ammo3, 20);
                }
            }
        }
        if (!this.hasFlag(16)) {
            graphics.setClip(0, this.canvasWidth, screenWidth, this.canvasHeight);
        }
    }

    private void drawHealthBars(Graphics graphics) {
        if (this.hasFlag(16)) {
            graphics.setClip(this.cursorX - 32 + this.offsetX, this.cursorY - 32 - 4 - 4, 64, 64);
        }
        for (int index = 0; index < this.entities.length; ++index) {
            if (this.entities[index][1] >= 7 || this.entities[index][1] == -1 || this.entities[index][1] == 1 || this.entities[index][0] == 5 || this.entities[index][0] == 8 || this.entities[index][5] <= 0 || this.entities[index][0] == 4 && this.blinking) continue;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(this.entities[index][3] + unitStats[this.entities[index][0]][0] - 1 + this.offsetX, this.canvasWidth + this.entities[index][4] + unitStats[this.entities[index][0]][1] - 1, 2 + 20, 2 + 2);
            graphics.setColor(100, 100, 100);
            graphics.fillRect(this.entities[index][3] + unitStats[this.entities[index][0]][0] + this.offsetX, this.canvasWidth + this.entities[index][4] + unitStats[this.entities[index][0]][1], 20, 2);
            if (this.entities[index][1] == 3 && this.frameCounter % 2 != 1) continue;
            graphics.setColor(barColors[Math.min(this.entities[index][8] * barColors.length / this.entities[index][7], barColors.length - 1)]);
            int barWidth = 20 * this.entities[index][8] / this.entities[index][7];
            if (barWidth > 20) {
                barWidth = 20;
            }
            graphics.fillRect(this.entities[index][3] + unitStats[this.entities[index][0]][0] + this.offsetX, this.canvasWidth + this.entities[index][4] + unitStats[this.entities[index][0]][1], barWidth, 2);
        }
    }

    private void drawHud(Graphics graphics) {
        if (this.timeLeft < 0L) {
            this.timeLeft = 0L;
        }
        int minutes = (int)(this.timeLeft / 1000L / 60L);
        int seconds = (int)(this.timeLeft / 1000L - (long)(minutes * 60));
        String clock = seconds >= 10 ? new StringBuffer().append("").append(seconds).toString() : new StringBuffer().append("0").append(seconds).toString();
        int active = this.entities[this.selectedIndex][1] != -1 ? this.selectedIndex : -1;
        int space = screenHeight - 45 - (this.canvasWidth + this.canvasHeight + 10);
        graphics.drawImage(this.hudImages[2], 0 + this.offsetX, screenHeight, 36);
        graphics.drawImage(this.hudImages[3], 0 + this.offsetX, this.canvasWidth + this.canvasHeight, 20);
        for (int tile = 0; tile <= space / 3; ++tile) {
            graphics.drawImage(this.hudImages[4], 0 + this.offsetX, this.canvasWidth + this.canvasHeight + 5 + tile * 3, 20);
        }
        graphics.drawImage(this.hudImages[5], 0 + this.offsetX, screenHeight - 45, 36);
        if (active != -1 && this.entities[active][1] < 7 && this.entities[active][0] != 5 && this.entities[active][0] != 8) {
            graphics.setColor(100, 100, 100);
            graphics.fillRect(74 + this.offsetX, 16 + 1, 98 - 1, 9);
            int hpWidth = (98 - 1) * this.entities[active][5] / 100 - 2;
            if (this.entities[active][5] > 0 && hpWidth <= 0) {
                hpWidth = 1;
            } else if (hpWidth < 0) {
                hpWidth = 0;
            }
            int ghostWidth = (98 - 1) * this.entities[active][11] / 100 - 2 - hpWidth;
            if (ghostWidth > 0) {
                if (this.entities[active][0] == 4 && !this.battleMode) {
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
        if (this.hasFlag(2048) && !this.fading) {
            if (this.frameCounter % 10 == 0) {
                graphics.setColor(barColors[barColors.length - 1]);
            } else {
                graphics.setColor(barColors[4]);
            }
        } else {
            graphics.setColor(barColors[barColors.length - 1 - (this.cashTotal - 1) * barColors.length / 500]);
        }
        if (this.autoMode != 1 || this.frameCounter % 2 != 0) {
            graphics.fillRect(75 + this.offsetX, 4, 97 * this.cashTotal / 500, 7);
        }
        if (this.ammo != 0 || this.frameCounter % 2 != 1) {
            this.drawSprite(graphics, this.attackType, 2 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.ammo).toString(), 29 + this.offsetX, screenHeight - 45 + 11 + 6, screenWidth, 4, MissionsCanvas.fontId, this.ammo > 1 ? 0 : 3);
        }
        if (this.ammo <= 0 && this.screenState == 6 && this.coinCount > 0) {
            this.drawTextColored(graphics, this.labels[69], 0 + this.offsetX, this.canvasWidth + 17, this.panelWidth, 1, MissionsCanvas.fontId, 0);
            this.drawTextColored(graphics, this.labels[70], 0 + this.offsetX, this.canvasWidth + 17 + 17, this.panelWidth, 1, MissionsCanvas.fontId, 0);
        }
        if (this.bombCount != 0) {
            this.drawSprite(graphics, 6, 41 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.bombCount).toString(), 63 + this.offsetX, screenHeight - 45 + 11 + 6, this.panelWidth, 4, MissionsCanvas.fontId, 0);
        }
        if (this.ammo2 != 0) {
            this.drawSprite(graphics, 5, 81 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.ammo2).toString(), 100 + this.offsetX, screenHeight - 45 + 11 + 6, this.panelWidth, 4, MissionsCanvas.fontId, 0);
        }
        if (this.coins != 0) {
            this.drawSprite(graphics, 4, 111 + this.offsetX, screenHeight - 45 + 11);
            this.drawTextColored(graphics, new StringBuffer().append("").append(this.coins).toString(), 137 + this.offsetX, screenHeight - 45 + 11 + 6, this.panelWidth, 4, MissionsCanvas.fontId, 0);
        }
        if (this.countdown > 0 && this.ammo == 0) {
            int textWidth = MissionsCanvas.fontUtil.measureWidth(this.labels[62], MissionsCanvas.fontId);
            if (this.frameCounter % 2 != 1) {
                this.drawSprite(graphics, 19, this.panelWidth - textWidth - 10 - 2 - 2 + this.offsetX, this.canvasWidth + 2);
                this.drawSprite(graphics, 19, this.panelWidth - 5 - 2 + this.offsetX, this.canvasWidth + 2);
            }
            graphics.setColor(255, 0, 0);
            MissionsCanvas.fontUtil.drawText(graphics, this.labels[62], this.panelWidth - textWidth - 5 - 2 - 1 + this.offsetX, this.canvasWidth + 2, 0, 4, MissionsCanvas.fontId);
        }
        // let the trailing health value catch up with the current one
        for (int index = 0; index < this.entities.length; ++index) {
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
}

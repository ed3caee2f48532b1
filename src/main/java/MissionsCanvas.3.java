import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MissionsCanvas extends Canvas implements Runnable {
    private int screenWidth;
    private int screenHeight;
    private int panelWidth;
    private int offsetX;
    private String currentText;
    private static Random random;
    private int frameCounter;
    private boolean paused;
    private byte screenState;
    private byte mapY;
    private byte nextScreen;
    private int[][] entities;
    private byte currentLevel;
    private byte lastLevel;
    private byte[] channelVolumes = new byte[3];
    private int menuOffset;
    private byte bossPhase;
    private byte bossHp;
    private boolean invincible;
    private int distance;
    private String[] helpLines;
    private boolean hasSave;
    private int[] hudValues;
    private String[] helpLines2;
    private int helpScroll;
    private boolean helpOpen;
    private boolean downPressed;
    private byte animState;
    private byte scrollUpState;
    private byte scrollDownState;
    private int scrollOffset;
    private static int fontId;
    private SoundPlayer sound;
    private boolean ended;
    private boolean changed;

    private void update() {
        switch (mapY) {
            case 0:
                bossHp = 0;
                bossPhase = 0;
                setLabel(0, "");
                setLabel(1, "");
                if (hasSave) {
                    hudValues[0] = -1;
                    hudValues[1] = -1;
                }
                currentLevel = 10;
                resetEntities();
                addEntity(1, 4, 6, 0, positions[12][0],
                        positions[12][1],
                        100, 0, 99999999, 0, 0, 0);
                mapY = 2;
                return;

            case 2:
                for (int i = 0; i < entities.length; i++) {
                    if (entities[i][1] == 6) {
                        if (++entities[i][2] >= animations[entities[i][0]][entities[i][1]].length) {
                            entities[i][2] = 0;
                            startMove(i);
                        }
                        return;
                    }
                    if (entities[i][1] == 3) {
                        changed = true;
                        if (frameCounter % 3 != 0 && ++entities[i][2] >= animations[entities[i][0]][entities[i][1]].length) {
                            entities[i][2] = 0;
                        }
                        continue;
                    }
                    if (entities[i][1] == 2) {
                        if (frameCounter % 5 != 0 && ++entities[i][2] >= animations[entities[i][0]][entities[i][1]].length) {
                            currentLevel = 1;
                            setMode((byte) 3);
                            ended = true;
                            continue;
                        }
                        continue;
                    }
                }
                return;

            case 10:
                if (changed) {
                    for (int i = 0; i < entities.length; i++) {
                        if (entities[i][1] != -1) {
                            entities[i][2] = 0;
                            entities[i][1] = 2;
                        }
                    }
                    bossPhase = 0;
                    lastLevel = 0;
                    currentLevel = 1;
                    channelVolumes[0] = 1;
                    channelVolumes[1] = -1;
                    channelVolumes[2] = -1;
                }
                mapY = 2;
                if (sound != null) {
                    SoundPlayer.stopCurrentPlayer();
                }
                break;

            default:
                break;
        }
    }

    private void forwardToEngine(byte id, byte value) {
        if (id <= 11) {
            return;
        }
        sound.enqueueSound(id, value);
    }

    private void setMode(byte mode) {
        if (!invincible) {
            nextScreen = screenState;
        }
        screenState = mode;
        mapY = 0;
        distance = 0;
        menuOffset = -20;
        helpOpen = false;
        downPressed = false;
    }

    private void drawItems(Graphics graphics) {
        int visible = helpScroll >= 5 ? 2 : 1;
        int rows;
        int top = (rows = helpScroll >= 5 ? 5 : 3) == 3 ? 16 : 0;

        graphics.setClip(0 + offsetX, top + 110, panelWidth, rows * 15);
        drawPulseBar(graphics, 142);
        for (int k = -visible; k <= rows; k++) {
            int idx;
            // wrap the row index around the item list
            int wrapped = (idx = k + (bossPhase - visible)) >= 0 ? idx >= bossHp ? idx - bossHp : idx : idx + bossHp;
            drawTextColored(graphics, helpLines2[wrapped], 0 + offsetX, scrollOffset + 110 + k * 16, panelWidth, 1, fontId, wrapped == bossPhase && animState == 0 ? 0 : 3);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // advance the scrolling animation and move the selection once a full row has passed
        if (animState == scrollDownState) {
            scrollOffset -= 5;
            if (scrollOffset <= -16) {
                scrollOffset = 0;
                animState = 0;
                bossPhase = bossPhase < (byte) (bossHp - 1) ? (byte) (bossPhase + 1) : (byte) 0;
                if (screenState == 3 && bossPhase == 1 && !paused) {
                    animState = scrollDownState;
                }
            }
        } else if (animState == scrollUpState) {
            scrollOffset += 5;
            if (scrollOffset >= 16) {
                scrollOffset = 0;
                animState = 0;
                bossPhase = bossPhase == 0 ? (byte) (bossHp - 1) : (byte) (bossPhase - 1);
                if (screenState == 3 && bossPhase == 1 && !paused) {
                    animState = scrollUpState;
                }
            }
        }
        if (!helpOpen) {
            drawArrow(graphics, panelWidth / 2 - 3 + offsetX, top + 105, 0);
        } else {
            helpOpen = false;
        }
        if (!downPressed) {
            drawArrow(graphics, panelWidth / 2 - 3 + offsetX, top + 110 + (rows << 4) - rows, 1);
        } else {
            downPressed = false;
        }
    }

    private void setLabel(int index, String text) {
        if (hasSave) {
            return;
        }
        helpLines[index] = text;
    }

}

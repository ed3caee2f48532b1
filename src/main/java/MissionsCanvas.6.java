import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MissionsCanvas extends Canvas implements Runnable {
    private int screenWidth;
    private int screenHeight;
    private int offsetY;
    private int panelWidth;
    private int offsetX;
    private String currentText;
    private int textPosition;
    private static Random random;
    private int frameCounter;
    private long frameStartTime;
    private long elapsedTime;
    private long lastTime;
    private long startTime;
    private int frameDelay;
    private static String recordKey = "re2d2";
    private static String languageKey = "lang";
    private int frameSkip = 0;
    private Image buttonImage;
    private Image[] hudImages;
    private byte screenState;
    private byte mapY;
    private int[][] entities;
    // damage dealt by each entity type
    private int[] typeSizes = {16, 16, 60, 60, 72, 0, 16, 16, 0};
    private boolean phaseDone;
    private boolean bossActive;
    private boolean blinkFlag;
    private int actionType;
    private int moveCounter;
    private int lives = 3;
    private int direction = -1;
    private int selectedIndex = 2;
    private int cursorX;
    private int cursorY;
    private int animDelay;
    private int energyMax = 10;
    private boolean actionUsed;
    private int energy2;
    private int cursorDirection = 0;
    private boolean attacking;
    private boolean hasSignal;
    private int animFrame;
    private int attackType;
    private int attackTimer;
    private int attackCount;
    private boolean pressed;
    private byte idleTimer;
    private byte countdown = 5;
    private int autoMode;
    private byte ammo;
    private byte coins;
    private byte bombCount;
    private int cashTotal;
    private byte difficulty;
    private boolean fading;
    private byte currentLevel;
    private int pageCount;
    private int listOffset;
    private SoundPlayer sound;
    private byte hintCount;
    private byte coinCount;
    private byte comboTimer;
    private byte lastDirection;
    private byte prevMode;
    private byte fadeLevel;
    private boolean bonusUsed;
    private boolean bossAlive;
    private byte cursorLevel;
    private int dialogX;
    private static int debugLevel;
    private int shakeX;
    private int shakeY;
    private boolean canCharge;
    private int freeSlotCount;
    private boolean needsRedraw;
    private int cooldown2;
    private boolean blinking;
    private boolean bonusB;
    private int ammo3;
    private int counterB;
    private int counterC;
    private int combo;

    private void drawBanner(Graphics graphics, String text) {
        graphics.drawImage(hudImages[2], 0 + offsetX, 0, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (text != null) {
            drawTextPanel(graphics, text, 2 + offsetX, 13, panelWidth - 32 - 4, 4, 0, frameCounter << 1, 20, 0);
        }
    }

    private void updateAnimations(int amount) {
        for (int idx = 0; idx < entities.length; idx++) {
            if (entities[idx][1] != -1) {
                if (entities[idx][0] == 4 && blinkFlag) {
                    blinkFlag = false;
                    bossActive = true;
                    entities[idx][2] = 0;
                    entities[idx][1] = 2;
                }
                if (entities[idx][1] == 6) {
                    attackCount = 0;
                    if (ammo3 == combo) {
                        blinking = false;
                        entities[idx][1] = 0;
                    }
                    ammo3++;
                    return;
                }
                entities[idx][9] += amount;
                if (entities[idx][9] > 200) {
                    entities[idx][9] -= 200;
                    int state = entities[idx][1];
                    switch (state) {
                        case 0:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                            }
                            if (entities[idx][0] != 5 && entities[idx][0] != 8 && canCharge && autoMode != 1 && screenState != 28
                                    && (entities[idx][8] += amount) > entities[idx][7]) {
                                entities[idx][2] = 0;
                                entities[idx][1] = 3;
                                if (hasFlag(32)) {
                                    if (hasFlag(32768)) {
                                        forwardToEngine((byte) 11, (byte) 0);
                                    } else {
                                        forwardToEngine((byte) 9, (byte) 0);
                                    }
                                } else if (entities[idx][0] != 1 && entities[idx][0] != 0 && entities[idx][0] != 6 && entities[idx][0] != 7) {
                                    if (entities[idx][0] == 3 || entities[idx][0] == 2) {
                                        forwardToEngine((byte) 6, (byte) 0);
                                    } else if (entities[idx][0] == 4) {
                                        forwardToEngine((byte) 7, (byte) 0);
                                    }
                                } else {
                                    forwardToEngine((byte) 5, (byte) 0);
                                }
                                break;
                            }
                            if (entities[idx][0] == 4 && !blinking && (randomBelow(6) == 0 || needsRedraw)) {
                                startMove(idx);
                                blinking = true;
                                ammo3 = 0;
                                needsRedraw = false;
                            }
                            break;
                        case 1:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                entities[idx][1] = 0;
                                if (entities[idx][7] > 300) {
                                    entities[idx][7] -= 50;
                                }
                            }
                            break;
                        case 2:
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                if (entities[idx][0] != 5 && entities[idx][0] != 8) {
                                    boolean roll1 = !bonusUsed && hasFlag(8192) && dialogX >= debugLevel / 2;
                                    if (roll1) {
                                        bonusUsed = true;
                                        entities[idx][1] = 9;
                                        entities[idx][2] = 0;
                                        entities[idx][8] = 0;
                                        break;
                                    } else {
                                        boolean roll2 = !bonusUsed && hasFlag(16384) && dialogX >= debugLevel / 2;
                                        if (roll2) {
                                            bonusUsed = true;
                                            entities[idx][1] = 10;
                                            entities[idx][2] = 0;
                                            entities[idx][8] = 0;
                                            break;
                                        } else {
                                            boolean special = false;
                                            if (hasFlag(1024)) {
                                                special = true;
                                            } else if (hasFlag(64)) {
                                                if (hasFlag(128)) {
                                                    if (comboTimer++ > 4) {
                                                        special = true;
                                                        comboTimer = 0;
                                                    } else if (randomBelow(10) < 2) {
                                                        special = true;
                                                        comboTimer = 0;
                                                    }
                                                } else if (hintCount <= 2 && randomBelow(10) < 2) {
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
                                                if (hasFlag(256) && cursorLevel < 1 && randomBelow(20) < 3) {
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
                                    screenState = 9;
                                    sound.stop();
                                    forwardToEngine((byte) 15, (byte) 1);
                                }
                            }
                            break;
                        case 3:
                            if (hasFlag(32)) {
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
                                        autoMode = 1;
                                        resetMove();
                                    }
                                } else {
                                    applyDamage(entities[idx][10]);
                                    autoMode = 1;
                                    resetMove();
                                }
                            } else {
                                if (entities[idx][2] > 1) {
                                    applyDamage(entities[idx][10]);
                                    autoMode = 1;
                                    resetMove();
                                }
                            }
                            entities[idx][2]++;
                            if (entities[idx][2] >= stateAnimations[entities[idx][0]][entities[idx][1]].length) {
                                entities[idx][2] = 0;
                                entities[idx][8] = 0;
                                entities[idx][1] = 0;
                                autoMode = 0;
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
                                    needsRedraw = true;
                                    sound.requestClear();
                                    actionUsed = false;
                                    actionType = 0;
                                }
                            }
                            break;
                        case 6:
                            break;
                        case 7:
                        case 8:
                            entities[idx][2]++;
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

    private void trySpawn() {
        boolean waiting = false;
        int[] freeSlots = new int[5];
        int slotCount = 0;
        freeSlotCount = slotCount;
        if (frameSkip >= debugLevel) {
            waiting = true;
        }
        if (!waiting) {
            if (hasFlag(4)) {
                if (fadeLevel > prevMode) {
                    for (int idx = 0; idx < entities.length; idx++) {
                        if ((entities[idx][0] != 5 || entities[idx][0] != 8) && entities[idx][0] != 4 && (entities[idx][1] != -1 || entities[idx][1] >= 7)) {
                            waiting = true;
                            break;
                        }
                    }
                    if (waiting) {
                        return;
                    } else {
                        resetSpawnTimer();
                    }
                }
            }
            for (int idx = 0; idx < entities.length; idx++) {
                if (entities[idx][1] == -1) {
                    freeSlots[freeSlotCount++] = idx;
                }
            }
            if (freeSlotCount > 5 - listOffset) {
                int slot = freeSlots[randomBelow(freeSlotCount)];
                int variant = 0;
                if (spawnTable[levelWaves[currentLevel][0]][slot].length > 1) {
                    if (hasSpecialUnit()) {
                        variant = 1;
                    } else if (levelWaves[currentLevel][0] == 6) {
                        variant = 0;
                    } else {
                        variant = randomBelow(spawnTable[levelWaves[currentLevel][0]][slot].length);
                    }
                } else if (levelWaves[currentLevel][0] == 6 && hasSpecialUnit()) {
                    return;
                }
                initEntity(slot,
                        spawnTable[levelWaves[currentLevel][0]][slot][variant][0],
                        spawnPoints[spawnTable[levelWaves[currentLevel][0]][slot][variant][1]][0],
                        spawnPoints[spawnTable[levelWaves[currentLevel][0]][slot][variant][1]][1],
                        spawnTable[levelWaves[currentLevel][0]][slot][variant][2], 1);
                frameSkip++;
                fadeLevel++;
            }
        }
    }

    private boolean hasSpecialUnit() {
        boolean waiting = false;
        for (int idx = 0; idx < entities.length; idx++) {
            if (entities[idx][0] == 4) {
                waiting = true;
                break;
            }
        }
        return waiting;
    }

    private void addEntity(int slot, int extra1, int state, int extra2, int posX, int posY, int hp, int speed, int maxDelay, int delay, int extra3, int damage) {
        entities[slot][0] = 4;
        entities[slot][1] = state;
        entities[slot][2] = 0;
        entities[slot][3] = posX;
        entities[slot][4] = posY;
        entities[slot][5] = hp;
        entities[slot][6] = speed;
        entities[slot][7] = maxDelay;
        entities[slot][8] = delay;
        entities[slot][9] = 0;
        entities[slot][10] = damage;
        entities[slot][11] = hp;
    }

    private void initEntity(int slot, int type, int posX, int posY, int speed, int state) {
        entities[slot][0] = type;
        entities[slot][1] = state;
        entities[slot][2] = 0;
        entities[slot][3] = posX;
        entities[slot][4] = posY;
        entities[slot][5] = 100;
        entities[slot][6] = speed;
        entities[slot][7] = pageCount;
        entities[slot][8] = 0;
        entities[slot][9] = 0;
        entities[slot][10] = typeSizes[type];
        entities[slot][11] = 100;
    }

    private void resetEntities() {
        for (int idx = 0; idx < entities.length; idx++) {
            entities[idx][1] = -1;
            entities[idx][0] = 1;
        }
    }

    private void startMove(int target) {
        try {
            int[] freeSlots = new int[5];
            int slotCount = 0;
            freeSlotCount = slotCount;
            for (int idx = 0; idx < entities.length; idx++) {
                if (entities[idx][1] == -1) {
                    freeSlots[freeSlotCount++] = idx;
                }
            }
            cooldown2 = freeSlots[randomBelow(freeSlotCount)];
            if (target > cooldown2) {
                bonusB = false;
            } else {
                bonusB = true;
            }
            combo = bonusB ? cooldown2 - target : target - cooldown2;
            counterB = spawnPoints[spawnTable[levelWaves[currentLevel][0]][cooldown2][0][1]][0] -
                    spawnPoints[spawnTable[levelWaves[currentLevel][0]][target][0][1]][0];
            counterC = spawnPoints[spawnTable[levelWaves[currentLevel][0]][cooldown2][0][1]][1] -
                    spawnPoints[spawnTable[levelWaves[currentLevel][0]][target][0][1]][1];
            addEntity(target, 4, -1, 0,
                    spawnPoints[spawnTable[levelWaves[currentLevel][0]][target][0][1]][0],
                    spawnPoints[spawnTable[levelWaves[currentLevel][0]][target][0][1]][1], entities[target][5],
                    spawnTable[levelWaves[currentLevel][0]][cooldown2][0][2], pageCount, entities[target][8], 0, typeSizes[4]);
            if (!bossActive) {
                int state;
                if (screenState == 34) {
                    cooldown2 = 2;
                    state = 3;
                } else {
                    state = 6;
                }
                addEntity(cooldown2, 4, state, 0,
                        spawnPoints[spawnTable[levelWaves[currentLevel][0]][cooldown2][0][1]][0],
                        spawnPoints[spawnTable[levelWaves[currentLevel][0]][cooldown2][0][1]][1], entities[target][5],
                        spawnTable[levelWaves[currentLevel][0]][cooldown2][0][2], pageCount, entities[target][8], 0, typeSizes[4]);
            }
        } catch (Exception e) {
        }
    }

    private boolean tryAttack(int slot, int amount, boolean hurt, boolean force) {
        if (!canAct()) {
            return false;
        }
        if (difficulty == 1) {
            amount += amount / 2;
        }
        if (hasFlag(32)) {
            if (entities[slot][0] == 5 || entities[slot][0] == 8) {
                entities[slot][1] = 2;
                hasSignal = true;
                cashTotal = 0;
                return true;
            }
        }
        if (entities[slot][1] != 0 && (entities[slot][0] != 4 || force || entities[slot][1] != 4)) {
            if (entities[selectedIndex][1] != 1 || entities[selectedIndex][2] <= 2) {
                return false;
            }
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
                dialogX++;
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
                if (currentLevel == 18 && entities[slot][5] <= 0) {
                    entities[slot][5] = 100;
                }
                if (dialogX != debugLevel - 1 && currentLevel == 50 && entities[slot][5] <= 0) {
                    entities[slot][5] = 100;
                }
                if (entities[slot][5] <= 0) {
                    if (phaseDone) {
                        entities[slot][1] = 2;
                        dialogX++;
                    } else {
                        if (currentLevel != 50) {
                            entities[slot][1] = 6;
                        }
                        phaseDone = true;
                        for (int idx = 0; idx < entities.length; idx++) {
                            if (entities[idx][0] == 4) {
                                entities[idx][5] = 100;
                            }
                        }
                    }
                } else if (hurt) {
                    entities[slot][1] = 5;
                } else {
                    entities[slot][1] = 4;
                }
            } else {
                entities[slot][5] -= amount;
                if (entities[slot][5] <= 0) {
                    entities[slot][1] = 2;
                    dialogX++;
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

    private void updateCursor(boolean animate) {
        cursorX = entities[selectedIndex][3] + typeOffsets[entities[selectedIndex][0]][2];
        cursorY = offsetY + entities[selectedIndex][4] + typeOffsets[entities[selectedIndex][0]][3];
        if (entities[selectedIndex][1] >= 7) {
            animDelay = 9 - frameCounter % 7;
            actionType = 6;
        } else {
            if (animate) {
                animDelay = 12 - 12 * moveCounter / lives;
            }
            if (!hasFlag(16)) {
                if (entities[selectedIndex][1] == -1 || animFrame != selectedIndex || ammo == 0) {
                    return;
                }
                if (entities[selectedIndex][1] != -1 && entities[selectedIndex][1] == 2) {
                    return;
                }
            }
            if (autoMode == 1) {
                cursorX += shakeX << 1;
                cursorY += shakeY << 1;
            }
            if (attackType == 2 && actionUsed) {
                cursorY -= frameCounter % 2 == 0 ? 1 : 0;
            }
            if (actionType != 1) {
                if (actionType == 2) {
                    if (attackType == 1) {
                        animDelay = 5;
                    } else {
                        animDelay = 1;
                    }
                } else if (actionType == 3) {
                    if (moveCounter < lives && animate) {
                        moveCounter++;
                    }
                } else if (actionType == 4) {
                    if (attackType == 3 && actionUsed) {
                        int span = typeOffsets[entities[selectedIndex][0]][3] - typeOffsets[entities[selectedIndex][0]][5];
                        int drop = span * energy2 / energyMax;
                        cursorY -= drop;
                    }
                    if (animate) {
                        animDelay = 12 - 12 * energy2 / energyMax;
                    }
                }
            }
            if (entities[selectedIndex][1] != 1 ||
                    entities[selectedIndex][0] == 2 ||
                    entities[selectedIndex][0] == 3) {
                if (attackType == 1) {
                    animDelay = 1;
                }
            } else {
                int offset = 40 - 40 *
                        entities[selectedIndex][2] /
                        stateAnimations[entities[selectedIndex][0]][entities[selectedIndex][1]].length;
                cursorY += offset;
                if (attackType == 1) {
                    animDelay = 1;
                }
            }
        }
    }

    private void moveCursorLeft() {
        if (selectedIndex > 0) {
            selectedIndex--;
            if (entities[selectedIndex][1] != 0 &&
                    (entities[selectedIndex][1] != 1 || entities[selectedIndex][2] <= 0) &&
                    entities[selectedIndex][1] < 7) {
                cursorDirection = 1;
            } else {
                cursorDirection = 0;
            }
            resetMove();
        }
    }

    private void moveCursorRight() {
        if (selectedIndex < 4) {
            selectedIndex++;
            if (entities[selectedIndex][1] != 0 &&
                    (entities[selectedIndex][1] != 1 || entities[selectedIndex][2] <= 0) &&
                    entities[selectedIndex][1] < 7) {
                cursorDirection = 2;
            } else {
                cursorDirection = 0;
            }
            resetMove();
        }
    }

    private void resetMove() {
        if (attackType == 3) {
            energy2 = 0;
            actionType = 0;
        } else {
            if (actionType != 5) {
                actionType = 0;
                moveCounter = 0;
            }
        }
        actionUsed = false;
    }

    private void updateMoveState() {
        if (selectedIndex > animFrame) {
            animFrame++;
        } else if (selectedIndex < animFrame) {
            animFrame--;
        } else if (actionType == 1) {
            moveCounter++;
            if (moveCounter >= lives) {
                actionType = 2;
            }
        } else {
            if (actionType == 0 && entities[selectedIndex][1] != -1) {
                if (entities[selectedIndex][1] == 0 ||
                        (entities[selectedIndex][1] == 1 && entities[selectedIndex][2] > 2)) {
                    if (attackType == 3) {
                        actionType = 4;
                        moveCounter = 0;
                    } else if (!actionUsed) {
                        actionType = 1;
                        moveCounter = 0;
                    }
                }
            }
        }
        if (autoMode == 1) {
            shakeX = randomBelow(7) - 3;
            shakeY = randomBelow(7) - 3;
        }
    }

    private int damageValue() {
        int damage = attackDamage[entities[selectedIndex][0]][attackType];
        if (attackType == 0 || attackType == 2) {
            damage = damage * moveCounter / lives;
            if (actionType == 1) {
                damage -= damage / 3;
            }
        }
        if (attackType == 3) {
            damage = damage * energy2 / energyMax;
        }
        if (attackType == 2 && energy2 == energyMax) {
            damage = 0;
        }
        return damage;
    }

    private void resetSpawnTimer() {
        prevMode = (byte) (randomBelow(4) + 3);
        fadeLevel = 0;
    }

    private void performAction() {
        if (!canAct()) {
            return;
        }
        attacking = false;
        if (mapY != 1) {
            if (entities[selectedIndex][1] == 7) {
                entities[selectedIndex][1] = -1;
                hintCount++;
                if (coins < 99) {
                    coins++;
                }
            } else if (entities[selectedIndex][1] == 8) {
                entities[selectedIndex][1] = -1;
                cursorLevel++;
                if (bombCount < 99) {
                    bombCount++;
                }
            } else if (entities[selectedIndex][1] == 9) {
                entities[selectedIndex][1] = -1;
                pageCount -= pageCount / 4;
                bossAlive = true;
            } else if (entities[selectedIndex][1] == 10) {
                entities[selectedIndex][1] = -1;
                pageCount -= pageCount / 4;
                bossAlive = true;
                fading = true;
            } else {
                if (ammo <= 0) {
                    countdown++;
                    if (lastDirection > 0) {
                        coinCount++;
                        lastDirection--;
                    }
                } else {
                    if (screenState != 28 && autoMode != 1 &&
                            ammo > 0 &&
                            actionType != 5 &&
                            entities[selectedIndex][1] != -1) {
                        boolean ok;
                        boolean hurt;
                        int timer;
                        int rage = damageValue();
                        cursorX = entities[selectedIndex][3] + typeOffsets[entities[selectedIndex][0]][2];
                        cursorY = offsetY + entities[selectedIndex][4] + typeOffsets[entities[selectedIndex][0]][3];
                        if (attackType == 2) {
                            ok = tryAttack(selectedIndex, rage, false, false);
                            if (ok) {
                                attackCount++;
                                actionUsed = true;
                                actionType = 3;
                                direction = 2;
                                ammo--;
                                spawnParticles(cursorX, cursorY, 10, 0);
                            }
                        } else if (attackType == 0) {
                            hurt = actionType == 1;
                            timer = 0;
                            if (!hurt) {
                                ok = tryAttack(selectedIndex, rage, true, false);
                                timer = 10;
                            } else {
                                ok = tryAttack(selectedIndex, rage, false, false);
                            }
                            if (ok) {
                                attackCount++;
                                actionUsed = true;
                                actionType = 3;
                                direction = 2;
                                ammo--;
                                spawnParticles(cursorX, cursorY, 10, timer);
                            }
                        } else if (attackType == 3) {
                            attackCount++;
                            energy2 = 0;
                            actionUsed = true;
                            actionType = 4;
                        } else if (attackType == 1) {
                            ok = tryAttack(selectedIndex, rage, true, false);
                            if (ok) {
                                attackTimer = 0;
                                actionUsed = true;
                                actionType = 3;
                                direction = 2;
                                ammo--;
                                spawnParticles(cursorX, cursorY, 10, 10);
                            }
                        }
                        if (pressed) {
                            resetMove();
                        }
                        pressed = false;
                    } else {
                        if ((actionType == 0 || actionType == 5) && !pressed) {
                            idleTimer = 0;
                        }
                        pressed = true;
                    }
                }
            }
        }
    }
}

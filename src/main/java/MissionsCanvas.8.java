import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.synorex.midp.BitmapFont;

public final class MissionsCanvas extends Canvas implements Runnable {
    private static MissionsMIDlet midlet;
    private static Random         random;
    private String[]              texts;
    private byte                  screenState;                           // Estado da tela atual
    private String[]              labels;
    private static BitmapFont     fontUtil;
    private static int            fontId;
    private SoundPlayer           sound;

    private int particles[][];

    private Image                 backImage;
    private Image                 titleImage2;
    private Image                 hudImage;
    private short                 levelData3[][];
    private int                   frameDelay;
    private int                   frameCounter; // Contador de frames
    private int                   menuOffset; // Offset do deslocamento do texto na caixa de título
    private byte                  colorIndex; // Índice da cor dos elementos cintilantes da interface
    private byte                  pageIndex; // Indice da página de itens de menu
    private int                   attackType; // Tipo de ataque executado
    private String                hintText;
    private long                  currentTime;
    private int                   dataLength;
    private byte                  dataBuffer[];
    private InputStream           bootStream;
    private String                playerName;
    private boolean               firstRun = true;

    private boolean               hasBootData;
    private int                   screenWidth;
    private int                   screenHeight;
    private int                   offsetX;
    private int                   panelWidth;

    private String                currentText;

    private static byte           lastVibrateStep;

    private void drawTextList(Graphics graphics, int x, int y, int width, int rows, int keptRows, String[] lines, int backColor, boolean paged, int align) {
        if (this.screenState == 12 && lastVibrateStep > -1) {
            keptRows = rows - 1;
        }
        this.drawScrollBar(graphics, x, y, width, (rows << 4) + 5, -1, 2);
        int counted = 0;

        if (lines != null) {
            if (paged) {
                if (this.pageIndex < 0) {
                    this.pageIndex = 0;
                } else if (lines.length == rows) {
                    this.pageIndex = 0;
                } else if (this.pageIndex * rows >= lines.length) {
                    byte previousPage = this.pageIndex;
                    if (keptRows != 0) {
                        // Procura a última página que ainda tem linhas
                        this.pageIndex = 0;
                        while (true) {
                            int index;
                            for (index = this.pageIndex * (rows - keptRows); index < lines.length && counted < rows; index++) {
                                if ((counted != 0 || !lines[index].equals("") && !lines[index].equals("\n"))
                                        && index < lines.length && lines[index] != null) {
                                    counted++;
                                }
                            }
                            if (index >= lines.length) {
                                break;
                            }
                            counted = 0;
                            this.pageIndex++;
                        }
                    } else {
                        this.pageIndex = (byte) ((lines.length - 1) / rows);
                    }

                    if (previousPage < this.pageIndex) {
                        this.pageIndex = previousPage;
                    }
                }

                int row = 0;
                int index;
                for (index = this.pageIndex * (rows - keptRows); index < lines.length && row < rows; index++) {
                    if ((row != 0 || !lines[index].equals("") && !lines[index].equals("\n")) && index < lines.length && lines[index] != null) {
                        if (lines[index].startsWith("[alt]")) {
                            this.drawTextColored(graphics, lines[index].substring(5), this.computeOffset(align, x), y + 4 + (row << 4),
                                    this.panelWidth, align, fontId, 3);
                        } else if (this.screenState != 18) {
                            if (this.screenState == 21) {
                                if (lines[index].startsWith("LEON:")) {
                                    graphics.setColor(7895160);
                                    this.drawTextColored(graphics, "LEON:", this.computeOffset(align, x) + 1, y + 4 + (row << 4) + 1,
                                            this.panelWidth, align, fontId, 3);
                                    graphics.setColor(16777215);
                                } else if (lines[index].startsWith("INGRID:")) {
                                    graphics.setColor(7895160);
                                    this.drawTextColored(graphics, "INGRID:", this.computeOffset(align, x) + 1, y + 4 + (row << 4) + 1,
                                            this.panelWidth, align, fontId, 3);
                                    graphics.setColor(16777215);
                                }
                            }

                            this.drawTextColored(graphics, lines[index], this.computeOffset(align, x), y + 4 + (row << 4), this.panelWidth, align, fontId, 0);
                        } else if (index != this.texts.length - 1) {
                            this.drawTextColored(graphics, lines[index], this.computeOffset(align, x), y + 4 + (row << 4), this.panelWidth, align, fontId, 0);
                        } else {
                            graphics.setColor(16777215);
                            this.drawTextPanel(graphics, this.hintText, 8 + this.offsetX, y + 4 + (row << 4), this.panelWidth - 16 - 9, 1, fontId, this.frameCounter << 1, 20, 0);
                        }

                        ++row;
                    }
                }

                // Bit 1: há página anterior; bit 2: há mais linhas adiante
                byte arrows = 0;
                if (this.pageIndex != 0) {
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
                        if (this.screenState == 21) {
                            if (lines[index].startsWith("LEON:")) {
                                graphics.setColor(7895160);
                                this.drawTextColored(graphics, "LEON:", this.computeOffset(align, x) + 1, y + 4 + (counted << 4) + 1, this.panelWidth, align, fontId, 3);
                                graphics.setColor(16777215);
                            } else if (lines[index].startsWith("INGRID:")) {
                                graphics.setColor(7895160);
                                this.drawTextColored(graphics, "INGRID:", this.computeOffset(align, x) + 1, y + 4 + (counted << 4) + 1, this.panelWidth, align, fontId, 3);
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

    private static void drawArrow(Graphics graphics, int x, int y, int direction) {
        graphics.setColor(16777215);
        int step;
        int length;
        int offset;

        if (direction == 0) {
            length = 1;
            offset = 3;

            for (step = 0; step < 4; ++step) {
                graphics.fillRect(x + offset, y + step, length, 1);
                length += 2;
                --offset;
            }
        } else if (direction == 1) {
            length = 1;
            offset = 3;

            for (step = 4; step > 0; --step) {
                graphics.fillRect(x + offset, y + step, length, 1);
                length += 2;
                --offset;
            }
        } else if (direction == 2) {
            length = 1;
            offset = 3;

            for (step = 0; step < 4; ++step) {
                graphics.fillRect(x + step, y + offset, 1, length);
                length += 2;
                --offset;
            }
        } else if (direction == 3) {
            length = 1;
            offset = 3;

            for (step = 4; step > 0; --step) {
                graphics.fillRect(x + step, y + offset, 1, length);
                length += 2;
                --offset;
            }
        }
    }

    private void fillCyclingRect(Graphics graphics, int x, int y, int width, int height) {
        int colors[] = { 14155776, 14686232, 14692400, 15222856, 15229024, 15759480, 16289936, 16754856, 16289936, 15759480, 15229024, 15222856, 14692400, 14686232, 14155776 };
        this.colorIndex = (byte)((this.colorIndex + 1) % colors.length);

        if (this.screenState == 33) {
            graphics.setColor(65280);
        } else {
            graphics.setColor(colors[this.colorIndex]);
        }

        graphics.fillRect(x, y, width, height);
    }

    private void drawTitleBox(Graphics graphics, int number, String text, int x, int unusedY, int state, boolean animate) {
        this.menuOffset += 2;
        graphics.setColor(0);
        graphics.fillRect(x, 50, 128, 31);
        graphics.setColor(90, 90, 90);
        graphics.fillRect(x, 50, 15, 31);
        this.drawScrollBar(graphics, x, 50, 128, 31, -1, 2);
        if (state == 0) {
            this.drawSprite(graphics, 16, x - 4, 56);
        }

        this.drawTextColored(graphics, labels[24] + " " + number, x + 15 + 3, 51, 0, 4, fontId, state != 0 ? 0 : 3);
        int textWidth = fontUtil.measureWidth(text, fontId);
        graphics.setClip(x + 15 + 1, 66, 109, 16);
        // Texto longo demais rola horizontalmente
        if (this.menuOffset > 0 && textWidth > 109) {
            int period = textWidth + 24;
            this.drawTextColored(graphics, text, x + 15 + 3 - this.menuOffset % period, 66, 0, 4, fontId, state != 0 ? 0 : 3);
            this.drawTextColored(graphics, text, x + 15 + 3 + period - this.menuOffset % period, 66, 0, 4, fontId, state != 0 ? 0 : 3);
        } else {
            this.drawTextColored(graphics, text, x + 15 + 3, 66, 0, 4, fontId, state != 0 ? 0 : 3);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    private void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    private void drawSprite(Graphics graphics, int frame, int x, int y) {
        // A imagem é dividida em colunas de 4 sprites de 24 x 18 pixels cada
        graphics.drawRegion(this.hudImage,
                        frame % 4 * 24, frame / 4 * 18, 24, 18, 0,
                        x, y, 20);
    }

    private void addParticle(int particle[]) {
        if (this.frameDelay < 30) {
            this.particles[this.frameDelay++] = particle;
        }
    }

    private void spawnParticles(int x, int y, int t, int l) {
        this.clearParticles();
        switch (t) {
        case 10:
            int amount = randomBelow(10) + l;
            for (int i = 0; i < amount; i++) {
                int p[]; // Construção das partículas
                (p = new int[11])[0] = x - 1; // X
                p[1] = y; // Y
                p[2] = random.nextInt() % levelData3[this.attackType][1]; // Velocidade X
                p[3] = random.nextInt() % levelData3[this.attackType][1]; // Velocidade Y
                p[4] = levelData3[this.attackType][2]; // Amortecimento da velocidade
                p[5] = this.attackType == 1 ? (randomBelow(10) < 4 ? 2 : 1) : (randomBelow(10) < 1 ? 2 : 1); // Tamanho
                if (this.firstRun) {
                    p[6] = ((randomBelow(100) + 150) << 16) | randomBelow(20); // Vermelho
                } else {
                    p[6] = ((randomBelow(30) + 220) << 16) | ((randomBelow(30) + 220) << 8) | randomBelow(20);
                }
                p[7] = 16777130; // Cor final
                p[8] = 0; // Estágio do quadro
                p[9] = this.levelData3[this.attackType][0]; // Ciclo de animação
                p[10] = 1; // Partícula ativa (1 para ativar, 0 para desativar)
                this.addParticle(p);
            }
            break;
        case 11:
            for (int i = 0; i < 30; i++) {
                int p[]; // Construção das partículas
                (p = new int[11])[0] = x - 1; // X
                p[1] = y; // Y
                p[2] = random.nextInt() % 800; // Velocidade X
                p[3] = random.nextInt() % 800; // Velocidade Y
                p[4] = 85; // Amortecimento da velocidade
                p[5] = randomBelow(10) < 5 ? 2 : 1; // Tamanho
                p[6] = p[6] = ((randomBelow(155) + 100) << 16 /* Vermelho */) | (randomBelow(155) << 8 /* Verde */)| randomBelow(100) /* Azul */;
                p[7] = 16777215; // Cor final
                p[8] = 0; // Estágio do quadro
                p[9] = 19; // Ciclo de animação
                p[10] = 1; // Partícula ativa (1 para ativar, 0 para desativar)
                this.addParticle(p);
            }
        }
    }

    private void updateParticles() {
        for (int p = 0; p < 30; p++) {
            int[] particle;
            if ((particle = this.particles[p])[10] == 1) {
                particle[0] += particle[2] * particle[8] / 100; // X = X + velocidadeX * frame / 100
                particle[1] += particle[3] * particle[8] / 100; // Y = Y + velocidadeY * frame / 100
                particle[3] = (particle[3] + 5) * particle[4] / 100; // VelocidadeY = (velocidadeY + 5) * acel / 100
                particle[2] = particle[2] * particle[4] / 100; // VelocidadeX = velocidadeX * acel / 100
                if (++particle[8] > particle[9]) { // Estágio do quadro += 1
                    particle[10] = 0; // Remove a partícula
                }
                particle[8]++;
            }
        }
    }

    private void clearParticles() {
        for (int p = 0; p < 30; p++) {
            this.particles[p][10] = 0;
        }
        this.frameDelay = 0;
    }

    private void drawParticles(Graphics graphics) {
        for (int p = 0; p < 30; p++) {
            int[] particle;
            if ((particle = this.particles[p])[10] == 1) {
                if (particle[7] < 0 || particle[8] == 0) { // Sem cor final ou no primeiro quadro
                    graphics.setColor(particle[6]); // Cor inicial
                } else {
                    if (particle[8] >= particle[9]) { // O ciclo de animação da partícula terminou
                        graphics.setColor(particle[7]); // Cor final
                    } else {
                        int r1, g1, b1, r2, g2, b2;
                        r1 = particle[6] >> 16 & 255;
                        g1 = particle[6] >> 8 & 255;
                        b1 = particle[6] & 255;
                        r2 = particle[7] >> 16 & 255;
                        g2 = particle[7] >> 8 & 255;
                        b2 = particle[7] & 255;
                        graphics.setColor(r1 - (r1 - r2) / particle[9] * particle[8], // Vermelho
                                      g1 - (g1 - g2) / particle[9] * particle[8], // Verde
                                      b1 - (b1 - b2) / particle[9] * particle[8]); // Azul
                    }
                }
                graphics.fillRect(particle[0] + this.offsetX, particle[1], particle[5], particle[5]);
            }
        }
    }

    private static int randomBelow(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    protected final void hideNotify() {
        MissionsCanvas canvas = this;
        if (sound != null) {
            canvas.sound.stop();
        }
        if (canvas.screenState == 6) {
            canvas.setMode((byte) 10);
        } else if (canvas.screenState == 9) {
            canvas.setMode((byte) 7);
        }
    }

    protected final void showNotify() {

    }

    public static void log(String message) {
        System.out.println(message);
    }

    // Efeito de pulsação de uma faixa horizontal
    private void drawPulseBar(Graphics graphics, int y) {
        int bright;

        // Calcula a luminosidade com base no tempo (efeito de pulso)
        if ((bright = (int) (System.currentTimeMillis() / 50L % 32L)) > 16) {
            bright = 32 - bright;
        }

        for (int index = 0; index < 8; ++index) { // Desenha 8 segmentos da barra (das extremidades para o centro)
            int shade;

            // Calcula a luminosidade do segmento atual
            if ((shade = bright * 7 + 95 - (16 - index) * 5) < 16) {
                shade = 16; // Garante um valor mínimo para a luminosidade
            }

            // Cor RGB com base na luminosidade calculada
            graphics.setColor(shade << 16 | shade * 95 / 110 << 8 | shade * 81 / 110);

            // Desenha o segmento da esquerda e direita simultaneamente
            graphics.fillRect(index * 15 + offsetX, y - 1, 15, 14);
            graphics.fillRect((15 - index) * 15 + offsetX, y - 1, 15, 14);
        }
    }

    // Obtém o link para mais jogos da configuração da aplicação
    private static String getMoreGamesLink() {
        Object none = null;
        if (!GameConfig.isAllowWap()) {
            return null;
        } else {
            String link = ((MIDlet) midlet).getAppProperty("GetMoreGames-Link");
            return link;
        }
    }

    // Abre uma URL no navegador do dispositivo
    private static boolean openUrl(String url) {
        try {
            ((MIDlet) midlet).platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void drawScrollBar(Graphics g, int x, int y, int width, int height, int color, int barHeight) {
        switch (screenState) {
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
        int i = (width / 2) / 15;
        int shadow = 0x5A;
        g.setColor(90, 90, 90);
        g.fillRect(x, y, barHeight, height);
        g.fillRect((x + width) - barHeight, y, barHeight, height);
        for (int k = barHeight; k < width; k += i) {
            if ((k + i) > width) {
                i = width - k;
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
            g.fillRect(x + k, y, i, barHeight);
            g.fillRect(x + k, (y + height) - barHeight, i, barHeight);
        }
    }

    private void loadResource(String s) {
        try {
            this.bootStream = this.getClass().getResourceAsStream(s); // Abre o recurso
        } catch (Exception e) {
        } // Evita abortar se uma exceção ocorrer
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

    private void bytesToText() {
        if (this.dataBuffer != null && this.dataLength > 0) {
            char chars[];
            int i;
            for (i = 0, chars = new char[this.dataLength]; i < this.dataLength; i++) {
                chars[i] = (char) this.dataBuffer[i];
            }
            this.playerName = new String(chars); // Converte os bytes lidos em texto
        } else {
            this.playerName = null; // Nada foi lido
        }
    }

    public final void shutdown() {
        SoundPlayer.stopCurrentPlayer();
    }
}

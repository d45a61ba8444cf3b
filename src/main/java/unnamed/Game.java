/*
 * Routes the host framework's callbacks to the current scene and holds flags and best scores that
 * other classes read. Command 2 in handleCommand builds a GameScreen or Tower into the static
 * scene and starts it. After that, update, paintScene and handleKeyPress pass work to that scene
 * only while HG.getState() is 0. Menu choices arrive through handleMenuCommand, which starts games
 * by fading toward a loading target, opens submenus or resets scores. The four best-score fields
 * mirror record 1 of Prefs: loadScores fills them from it, or writes zeros when it is absent, and
 * saveScores writes them back.
 */
package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

    /**
     * Set by command 2 of handleCommand and read without a null check by update, paintScene,
     * handleKeyPress and command 3, so those paths need a started scene.
     */
    public static BaseScreen scene;
    public static boolean scoresChecked = false;
    public static boolean menuOpen = false;
    public static boolean cheatEnabled = false;
    public static boolean debugMode = false;
    // the cheat menu's toggles, read by GameContext.onCollide
    public static boolean fullDamageToFirst = false;
    public static boolean fullDamageToSecond = false;
    public static boolean noDamage = false;
    /**
     * Recorded by loadProgress. The default case of paintLoadingBar skips drawing while the
     * percentage is above 75 and HG.NOW is less than 500 past lastUpdate.
     */
    private static int lastUpdate;
    private static int progressPercent;
    /**
     * Menu commands 2 and 3 run the same fade and differ only in this flag: 3 sets it true, 2 sets
     * it false, and so does 4 when its record is missing.
     */
    public static boolean fadeActive;
    public static int highScore;
    public static int bestLevel;
    public static int bestTime;
    public static int bestKills;

    public static void update() {
        switch (HG.getState()) {
            case 0:
                scene.update();
                return;
        }
    }

    public static void openMainMenu() {
        HG.pushMenu(new Menu(12));
    }

    /**
     * Returns CMD_TARGET_STATE only after a scene is started by command 2, and -1 for every other
     * command.
     */
    public static int handleCommand(int cmd, int param) {
        switch (cmd) {
            // Reinitialises the existing scene rather than creating one.
            case 3:
                scene.initialize();
                break;

            // Param 1 selects GameScreen and param 0 Tower. Any other value keeps the previous
            // scene, which is then started again.
            case 2:
                HG.setPause(false);
                if (param == 1) {
                    scene = new GameScreen();
                } else if (param == 0) {
                    scene = new Tower();
                }
                scene.onStart();
                return HG.CMD_TARGET_STATE;

            // The images loaded here are matched by onLoadEnd, which sets HG.loadEnd when command
            // 0 finishes loading.
            case 0:
                Display2.loadImage(32, true);
                Display2.loadImage(1, true);
                Display2.loadImage(6, true);
                Display2.loadImage(41, true);
                break;
        }
        return -1;
    }

    public static void onLoadEnd(int cmd) {
        switch (cmd) {
            case 0:
                HG.loadEnd = true;
                break;
        }
    }

    public static void handleMenuCommand(int id, int param) {
        // Only ids 5 and 6 break out of the switch to pop the menu and set menu state 6. Every
        // other id returns first, so its menu stays open.
        switch (id) {
            case 6:
                if (scene != null) {
                    scene.resume();
                }
                break;

            // Clears option 0 and sets option 4 to 100 only when it is 0, so a non-zero value is
            // kept. The active menu is updated in place rather than popped.
            case 14:
                ScreenUtils.timer = 0;
                HG.setOption(0, 0);
                if (HG.getOption(4) == 0) {
                    HG.setOption(4, 100);
                }
                HG.getActiveMenu().setState(6, false);
                return;

            // Sets options 2, 1, 4 and 5, then falls through into the plain return below, so like
            // 14 it leaves the menu open.
            case 15:
                ScreenUtils.timer = 0;
                HG.setOption(2, 1);
                HG.setOption(1, 0);
                HG.setOption(4, 0);
                HG.setOption(5, 0);
                HG.getActiveMenu().setState(6, false);

            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            default:
                return;

            // Tests record param + 2. With no record the game fades to loading as in command 2;
            // with one, menu param + 7 is pushed instead. For example, param 1 checks record 3 and
            // opens menu 8.
            case 4:
                if (!Prefs.recordExists(param + 2)) {
                    fadeActive = false;
                    HG.fadeScreen(0, HG.CMD_TARGET_LOADING | 2, param);
                    return;
                }
                HG.pushMenu(new Menu(param + 7));
                return;

            case 5:
                break;

            case 3:
                fadeActive = true;
                HG.fadeScreen(0, HG.CMD_TARGET_LOADING | 2, param);
                return;

            case 2:
                fadeActive = false;
                HG.fadeScreen(0, HG.CMD_TARGET_LOADING | 2, param);
                return;

            // Overwrite true skips the keep-the-best comparison, so all four stored scores become
            // zero before the menu goes back a level.
            case 9:
                highScore = 0;
                saveScores(0, 0, 0, 0, true);
                HG.getActiveMenu().back();
                return;
        }
        HG.popMenu();
        HG.setMenuState(6);
    }

    /**
     * In state 0 the scene handles the key first and its result is returned. Key 13 also stops all
     * sounds and sets menu state 11, then case 0 falls into default. Other states return false.
     */
    public static boolean handleKeyPress(int key, boolean isClick, boolean held) {
        boolean result = false;
        switch (HG.getState()) {
            case 0:
                result = scene.handleKeyEvent(key, isClick, held);
                switch (key) {
                    case 13:
                        SoundManager.stopAllSounds();
                        HG.setMenuState(11);
                        break;
                }

            default:
                return result;
        }
    }

    public static boolean handleKeyRelease() {
        switch (HG.getState()) {
            default:
                return false;
        }
    }

    /**
     * Compares against one fixed value, and prints and returns true only on a match.
     */
    public static boolean checkCheatCode(long cheatCode) {
        if (cheatCode == 0xa1337aL) {
            System.out.println("cheat");
            return true;
        }

        return false;
    }

    /**
     * The screen is cleared to a fixed colour before the scene draws, so any area the scene leaves
     * unpainted shows that colour.
     */
    public static void paintScene(Graphics g) {
        switch (HG.getState()) {
            case 0:
                Display2.clearScreen(g, 0x8080ff);
                scene.render(g);
                return;
        }
    }

    /**
     * Counts loaded resources to set progressPercent as a whole percentage; for example, 3 of 8
     * gives 37, and with no resources it stays 0. The return value does not depend on that count:
     * it is 50 for i 0 and 0 otherwise.
     */
    public static int loadProgress(int i) {
        int result = 0;
        lastUpdate = HG.NOW;
        progressPercent = 0;
        int loaded = 0;
        int total = Display2.resourceCount();
        for (int idx = 0; idx < total; idx++)

        {
            if (Display2.isResourceLoaded(idx)) {
                loaded++;
            }
        }
        if (total > 0) progressPercent = loaded * 100 / total;
        switch (i) {
            case 0:
                result = 50;
                break;
        }
        return result;
    }

    /**
     * Type 0 draws two bars closing in from the top and bottom, each height*step/total/2 tall. On
     * a 320-high screen, step 2 of 4 gives 80-pixel bars covering half the screen. When step
     * equals total the whole screen is filled, which also covers a total of 0. Other types draw
     * nothing.
     */
    public static void paintBorder(Graphics g, int type, int step, int total) {
        switch (type) {
            default:
                return;

            case 0:
                g.setColor(Display2.getColor(9));
                if (step == total) {
                    g.fillRect(0, 0, Display2.width, Display2.height);
                    return;
                }
                int barH = step != 0 ? Display2.height * step / total / 2 : 0;
                g.fillRect(0, 0, Display2.width, barH);
                g.fillRect(0, Display2.height - barH, Display2.width, barH);
                break;
        }
    }

    public static void paintPauseScreen(Graphics g) {
        HG.paintScreen(g);
        g.setColor(Display2.getColor(9));
        Display2.fillArea(g, 0, 0, Display2.width, Display2.height);
        Display2.drawIcon(g, Display2.width / 2, 0, 0, 0);
        int margin = 10;
        int dsplFont = 0;
        int fontIdx = 2;
        int fontH = Display2.getFrameHeight(fontIdx, dsplFont);
        int fontW = Display2.getFrameWidth(fontIdx, dsplFont);
        // boxW is the width rounded down to a multiple of the frame width. The wrap width leaves
        // room for the 48 pixels added to each measured line below, plus the margin.
        int boxW = Display2.width - Display2.width % fontW;
        int x = (boxW - 48) - margin;
        String text;
        text = KeyNames.getString(85);
        text += '\n';
        text += '\n';
        text += KeyNames.getString(86);
        text += ' ';
        text += KeyInput.describeKeys(1, -1);
        text += '\n';
        text += '\n';
        String lines[] = KeyNames.wrapText(text, Display2.getFont(dsplFont), x);
        int textH = Display2.getFontHeight(dsplFont);
        int maxW = 3 * fontW;
        int topH = Display2.getFrameHeight(0, 0);
        int areaH = Display2.height - topH;
        // Centres the block in the area below the top frame. textY starts at the baseline of the
        // last line, and the loop at the end draws upward from it.
        int offset = (areaH + (lines.length - 1) * textH) / 2;
        int textY = topH + offset;
        int lineStep = textH;
        for (int idx = 0; idx < lines.length; idx++) {
            int lineW = 0;
            lineW = Display2.stringWidth(lines[idx], Display2.getFont(dsplFont)) + 48;
            // Grows maxW from three frame widths in steps of one frame width until it holds the
            // line plus 48, so the panel stays a multiple of fontW. For example, fontW 8 and a
            // 70-wide line give 72.
            for (; lineW > maxW; maxW += fontW) ;
        }

        // A panel that would reach the screen width is replaced by a full-screen fill.
        if (maxW >= Display2.width) {
            g.setColor(Display2.getColor(9));
            g.fillRect(0, 0, Display2.width, Display2.height);
        } else {
            int border = (Display2.width - maxW) / 2;
            ScreenUtils.drawTiledRegion(g, false, border, textY - lineStep * lines.length - fontH / 2, border + maxW, textY + fontH / 2);
        }
        for (int idx = lines.length; --idx >= 0; ) {
            Display2.drawText(g, Display2.width / 2, textY, lines[idx], dsplFont, 3, 1, Display2.getColor(23), Display2.getColor(12));
            textY -= lineStep;
        }
    }


    /**
     * Type 0 draws under the splash a bar two thirds of the screen wide, centred, 10 pixels below
     * (height + splash height) / 2. At width 240 this gives barW 160 and barPadX 40, and 50
     * percent fills 80.
     */
    public static void paintLoadingBar(Graphics g, int type, int percent) {
        int barW = (Display2.width << 1) / 3;
        int barPadX = (Display2.width - barW) / 2;
        int barRound = 5;
        int barThick = 5;
        int barFillW = barW * percent / 100;
        switch (type) {
            case 0:
                Image splash = HG.getSplash();
                Display2.clearScreen(g, 0xffffff);
                int barY = (Display2.height + splash.getHeight()) / 2;
                barY += 10;
                g.setColor(0x6989af);
                g.drawRect(barPadX - 2, barY - 2, barW + 1 + 2, barThick + 3);
                g.fillRect(barPadX, barY, barFillW, barThick);
                // Any exception from fetching or drawing the label is ignored, and the bar already
                // drawn stays.
                try {
                    String lbl = KeyNames.getString(75);
                    Display2.drawText(g, Display2.width / 2, barY + barThick + 5, lbl, 0, 17, 0, 0x6989af, 0x6989af);
                } catch (Exception ignored) {
                }
                break;

            case 1:
                break;

            default:
                // The default layout recomputes the bar inside a tiled panel, inset on each side
                // by sideMargin + 24 + 5. The value 24 also serves as the colour index.
                if (progressPercent > 75 && lastUpdate + 500 > HG.NOW) {
                    break;
                }
                g.setColor(0x808080);
                Display2.fillArea(g, 0, 0, Display2.width, Display2.height);
                int frameH = Display2.getFrameHeight(2, 0);
                int frameW = Display2.getFrameWidth(2, 0);
                int sideMargin = (Display2.width % frameW) / 2;
                int top = 0;
                int h = Display2.height;
                int lineH = Display2.getFontHeight(0);
                int y = top + (h - lineH / 2) / 2;
                y -= 5;
                // When mid-screen would overlap the top frame, the layout is centred in the area
                // below that frame instead.
                if (y < Display2.getFrameHeight(0, 0)) {
                    top = Display2.getFrameHeight(0, 0);
                    h = Display2.height - top;
                    y = top + (h - lineH / 2) / 2;
                    y -= 5;
                }
                int textY = top + (h + lineH / 2) / 2;
                int barH = 5;
                int checkpoint = 24;
                barPadX = sideMargin + checkpoint + barRound;
                barW = Display2.width - (barPadX << 1);
                barFillW = (barW * percent) / 100;
                String lblInit = KeyNames.getString(75);
                String lines[] = KeyNames.wrapText(lblInit, Display2.getFont(0), Display2.width - sideMargin - frameW);
                int totalH = frameH + lineH * lines.length;
                int bottom = y + totalH;
                ScreenUtils.drawTiledRegion(g, false, sideMargin, y - frameH, Display2.width - sideMargin, bottom);
                g.setColor(Display2.getColor(checkpoint));
                g.drawRect(barPadX - 2, y - 2, barW + 1 + 2, barH + 3);
                g.fillRect(barPadX, y, barFillW, barH);
                for (int idx = 0; idx < lines.length; idx++) {
                    Display2.drawText(g, Display2.width / 2, textY + idx * lineH, lines[idx], 0, 17, 0, Display2.getColor(checkpoint), Display2.getColor(checkpoint));
                }

        }
    }

    /**
     * Reads the four ints in the order saveScores writes them. A read failure goes to
     * HG.handleError and returns false, and fields read before the failure keep their new values.
     * A missing record is created with zeros.
     */
    public static boolean loadScores() {
        boolean success;
        if (Prefs.recordExists(1)) {
            DataInputStream is = Prefs.openRecordInput(1);
            try {
                highScore = is.readInt();
                bestLevel = is.readInt();
                bestTime = is.readInt();
                bestKills = is.readInt();
                success = true;
            } catch (Throwable t) {
                HG.handleError(t, new StringBuffer().append("getScore()#read from RS").append(1).toString());
                success = false;
            }
            // The stream is closed in its own try, so a close error cannot change the result.
            try {
                is.close();
            } catch (Exception ignored) {
            }
        } else {
            success = saveScores(0, 0, 0, 0, true);
        }
        return success;
    }

    /**
     * Unless overwrite is set, each value is kept only where it beats the stored best, field by
     * field. For example, score 500 and level 2 against stored 800 and 3 keep 800 and 3. The
     * fields are updated before the write, so they hold the new values even when the write fails
     * and false is returned.
     */
    public static boolean saveScores(int score, int level, int tm, int kills, boolean overwrite) {
        if (!overwrite) {
            if (score <= highScore)
                score = highScore;
            if (level <= bestLevel)
                level = bestLevel;
            if (tm <= bestTime)
                tm = bestTime;
            if (kills <= bestKills)
                kills = bestKills;
        }
        highScore = score;
        bestLevel = level;
        bestTime = tm;
        bestKills = kills;
        boolean success;
        try {
            DataOutputStream os = Prefs.openRecordOutput(1);
            os.writeInt(highScore);
            os.writeInt(bestLevel);
            os.writeInt(bestTime);
            os.writeInt(bestKills);
            Prefs.closeRecords();
            success = true;
        } catch (Throwable ignored) {
            success = false;
        }
        return success;
    }
}

package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The one-player game, level after level: the player (sideA) against the computer (sideB, which
 * its units play through Side.checkAllDone). A level is won when the computer has no units left;
 * the next brings three fresh units on each side, the computer's with more power. The game ends
 * when the player has none, and its results are recorded as scores. States as in GameScreen: 2
 * starts a level, 3 waits for a turn to begin, 4 is the active turn, 5 ends a level and 6 hands
 * control back to the menu.
 */
public final class Tower extends BaseScreen {
    private int level;
    private int score;
    private int kills;
    /** Seconds played in the levels before this one. */
    private int time;

    public void initialize() {
        sideB = new Side(false);
        sideA = new Side(true);
        level = 1;
        setState(2);
        setupSides();
    }

    public void update() {
        arena.tick();
        sideA.stepMove();
        sideB.stepMove();
        skipInput = current == sideB;
        tickInput();
        tickRound();
        switch (state) {
            case 2:
                if (isReady()) {
                    setState(3);
                }
                break;
            case 3:
                if (roundTime < Display2.height) {
                    if (isReady() && !started) {
                        started = true;
                        SoundManager.playSound(2 + current.facing);
                        // the computer does not wait for a key
                        if (skipInput) {
                            beginTurn();
                        }
                    }
                } else if (isReady()) {
                    setState(4);
                }
                break;
            case 4:
                if (pendingEffect != null) {
                    Resources.queueEffect(pendingEffect);
                    pendingEffect = null;
                }
                if (arena.phase == 3) {
                    rotation += 30;
                    if (rotation >= 2400) {
                        rotation -= 2400;
                    }
                }
                if (skipInput) {
                    sideB.checkAllDone();
                }
                if (current.shownHealth == 0 && arena.phase != 100) {
                    passTurn();
                    setState(3);
                }
                break;
            case 5:
                if (!started && isReady()) {
                    started = true;
                }
                if (started && roundTime >= Display2.height && isReady()) {
                    setState(sideA.units.size() > 0 ? 2 : 6);
                }
                break;
        }
        tickScene();
    }

    public void render(Graphics g) {
        if (hidden) {
            return;
        }
        arena.paint(g);
        current.paintTarget(g);
        drawHud(g);
        sideA.paintSide(g);
        sideB.paintSide(g);
        drawFooter(g);
        if (selectedIndex >= 0) {
            drawOverlay(g);
        }
        switch (state) {
            case 2:
            case 3:
                drawCaption(g, KeyNames.getString(5), KeyNames.getString(7 + current.facing), current.facing);
                break;
            case 5:
                Side winner = sideB.units.size() == 0 ? sideA : sideB;
                drawCaption(g, KeyNames.getString(6), KeyNames.getString(11 + winner.facing), winner.facing);
                break;
        }
    }

    public boolean handleKeyEvent(int key, boolean pressed, boolean longPress) {
        switch (state) {
            case 3:
                if (key == 6 && started && !skipInput) {
                    beginTurn();
                }
                return false;
            case 4:
                return !skipInput && arena.handleKey(key);
            case 5:
                if (started && roundTime <= Display2.height) {
                    setFrozen(false);
                }
                return false;
        }
        return false;
    }

    /** Counts the player's kills; the level ends when a side has no units left. */
    public void onUnitDestroyed(GameContext unit) {
        if (unit.owner == sideB) {
            kills++;
            score += 100 * level;
        }
        if (sideA.units.size() == 0 || sideB.units.size() == 0) {
            setState(5);
        } else {
            Controller.queueBonus();
        }
    }

    public int getTypeId() {
        return 2;
    }

    public void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        out.writeInt(level);
        out.writeInt(score);
        out.writeInt(kills);
        out.writeInt(time);
        arena.save(out);
        out.writeBoolean(current == sideB);
        sideB.save(out);
        sideA.save(out);
    }

    public void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        level = in.readInt();
        score = in.readInt();
        kills = in.readInt();
        time = in.readInt();
        arena.load(in);
        current = in.readBoolean() ? sideB : sideA;
        sideB.load(in);
        sideA.load(in);
        sideB.linkTargets();
        sideA.linkTargets();
    }

    private void setState(int next) {
        state = next;
        switch (state) {
            case 2:
                SoundManager.playSound(1);
                countdown = 1500;
                ready = false;
                frameCount = 0;
                // each level is fought on a new battlefield
                Tuning.setGridSize(4, 4);
                // the player's survivors are dropped, not destroyed, to make way for fresh units
                sideA.units.removeAllElements();
                sideB.spawnUnits(0, arena);
                sideA.spawnUnits(1, arena);
                for (int i = sideB.units.size(); --i >= 0; ) {
                    GameContext unit = (GameContext) sideB.units.elementAt(i);
                    unit.setPower((level - 1) * 10);
                    unit.alignHeading();
                }
                arena.cursor.moveTo(arena.width >> 1, arena.height >> 1);
                // passTurn hands the first turn to the player
                current = sideB;
                passTurn();
                showCaption();
                setFrozen(true);
                break;
            case 3:
                showCaption();
                if (lastY != Display2.height >> 1) {
                    setFrozen(true);
                }
                break;
            case 4:
                roundOver = true;
                arena.setPhase(1);
                if (current == sideB) {
                    sideB.chooseTarget();
                }
                break;
            case 5:
                SoundManager.playSound(4);
                showCaption();
                setFrozen(true);
                time += frameCount * 30 / 1000;
                if (sideB.units.size() == 0) {
                    level++;
                }
                break;
            case 6:
                Game.saveScores(score, level, time, kills, false);
                Game.menuOpen = false;
                hidden = true;
                HG.setMenuState(6);
                break;
        }
    }

    /** A caption comes: both bases leave and the last shot's mark goes. */
    private void showCaption() {
        started = false;
        resetSelection();
        sideA.setEntrance(true);
        sideB.setEntrance(true);
    }

    /** The turn begins: the caption leaves, the side's base comes in and the cursor takes its unit nearest to it. */
    private void beginTurn() {
        setFrozen(false);
        clearHover();
        current.setEntrance(false);
        arena.cursor.focus(current.findNearestUnit(arena.cursor.centerX * 100, arena.cursor.centerY * 100), true);
        started = false;
    }

    /** Hands the turn to the other side, with full energy. */
    private void passTurn() {
        current = current == sideB ? sideA : sideB;
        current.resetHealth();
        current.shownHealth = 10000;
        arena.setPhase(0);
        arena.active = null;
        arena.aiming = null;
        resetPositions();
    }
}

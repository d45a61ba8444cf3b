/*
 * Runs a two-sided match as a state machine: setState does each state's entry work, update
 * advances states each frame using roundTime and isReady, and handleKeyEvent reacts per state.
 * State 1 clears counters and chains into state 2, which respawns both sides; 3 waits for the
 * current side's input; 4 hands keys to the arena; 5 scores the round; 6 hides the screen and
 * leaves through the menu. onUnitDestroyed enters state 5 once either side has no units. saveState
 * and loadState must keep the same field order.
 */
package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
    /**
     * Rounds started; reset to 0 in state 1, incremented on each entry to state 2, and saved with
     * the match.
     */
    private int attempts;
    /**
     * Round wins of sideB and sideA, both counted on entry to state 5 and read in update to decide
     * whether another round follows.
     */
    private int bRoundWins;
    private int aRoundWins;
    
    public void onStart() {
        super.onStart();
        Display2.setImageFlag(45, true);
    }
    
    /**
     * Arena and both sides move before input and state checks, so each state test sees this
     * frame's positions; the scene tick comes last.
     */
    public void update() {
        arena.tick();
        sideA.stepMove();
        sideB.stepMove();
        tickInput();
        switch(state) {
            case 2:
                tickRound();
                if(isReady()) {
                    setState(3);
                }
                break;
            case 3:
                tickRound();
                // While roundTime is below the screen height, the first ready frame plays sound 2
                // plus the facing of the current side, once, because started guards it; once
                // roundTime reaches the height, readiness moves play to state 4.
                if(roundTime < Display2.height) {
                    if(isReady() && !started) {
                        started = true;
                        SoundManager.playSound(2 + current.facing);
                    }
                } else if(isReady()) {
                    setState(4);
                }
                break;
            case 4:
                tickRound();
                if(pendingEffect != null) {
                    Resources.queueEffect(pendingEffect);
                    pendingEffect = null;
                }
                if(arena.phase == 3) {
                    // Rotation advances 30 per frame in phase 3 and wraps into 0..2399, e.g. 2390
                    // + 30 = 2420 becomes 20.
                    rotation += 30;
                    if(rotation >= 2400) {
                        rotation -= 2400;
                    }
                }
                // When the current side's shown health reaches 0 (unless the phase is 100), the
                // turn passes: resetRound swaps sides and play returns to state 3.
                if(current.shownHealth == 0 && arena.phase != 100) {
                    arena.setPhase(0);
                    resetRound();
                    setState(3);
                }
                break;
            case 5:
                tickRound();
                if(!started && isReady()) {
                    started = true;
                }
                if(started && roundTime >= Display2.height && isReady()) {
                    // A new round starts until a side has won two.
                    if(bRoundWins <= 1 && aRoundWins <= 1) {
                        setState(2);
                    } else {
                        setState(6);
                    }
                }
                break;
        }
        Game.scene.tickScene();
    }
    
    public void render(Graphics graphics) {
        // Set on entry to state 6, after which nothing is drawn.
        if(hidden) {
            return;
        }
        arena.paint(graphics);
        current.paintTarget(graphics);
        Display2.drawIcon(graphics, centerX, centerY, 45, 0);
        Display2.drawIcon(graphics, centerX - 20, centerY + 21, 34, Display2.frameAt(0, current.facing));
        // Frame is the unit count minus one, with an empty list mapped to frame 9; for example, 3
        // units give frame 2 and 0 units give 9.
        int count = current.units.size() - 1;
        if(count < 0) {
            count = 9;
        }
        Display2.drawIcon(graphics, centerX - Display2.getFrameWidth(43, 0) + 25, centerY + 11, 43 + current.facing, count);
        drawHud(graphics);
        sideA.paintSide(graphics);
        sideB.paintSide(graphics);
        drawFooter(graphics);
        if(selectedIndex >= 0) {
            drawOverlay(graphics);
        }
        switch(state) {
            case 2:
                drawCaption(graphics, KeyNames.getString(5), KeyNames.getString(7 + current.facing), current.facing);
                break;
            case 3:
                drawCaption(graphics, KeyNames.getString(5), KeyNames.getString(7 + current.facing), current.facing);
                break;
            case 5:
                // The caption names the side with more units; a tie names sideB, matching the tie
                // rule in setState(5).
                Side side = sideB;
                if(sideA.units.size() > sideB.units.size()) {
                    side = sideA;
                }
                drawCaption(graphics, KeyNames.getString(6), KeyNames.getString(11 + side.facing), side.facing);
                break;
        }
    }
    
    public void initialize() {
        // Both sides must exist before setState(1), which uses them through resetRound and the
        // chained state 2 spawn.
        sideB = new Side(false);
        sideA = new Side(true);
        setState(1);
        setupSides();
        Display2.setImageFlag(Tuning.unlocks[0], true);
        Display2.setImageFlag(Tuning.unlocks[1], true);
        Display2.setPaused(false);
    }
    
    public void onUnitDestroyed(GameContext unit) {
        if(sideA.units.size() == 0 || sideB.units.size() == 0) {
            setState(5);
        } else {
            Controller.queueBonus();
        }
    }
    
    /**
     * Swaps the current side, restores its health to 10000, clears the arena's active and aiming
     * units and phase, and clears upgraded on every unit of both sides.
     */
    private void resetRound() {
        if(current == sideB) {
            current = sideA;
        } else {
            current = sideB;
        }
        current.shownHealth = 10000;
        current.health = 10000;
        arena.active = null;
        arena.aiming = null;
        arena.phase = 0;
        int size = sideA.units.size();
        for(int i = 0; i < size; ++i) {
            GameContext unit = (GameContext)sideA.units.elementAt(i);
            unit.upgraded = false;
        }
        size = sideB.units.size();
        for(int i = 0; i < size; ++i) {
            GameContext unit = (GameContext)sideB.units.elementAt(i);
            unit.upgraded = false;
        }
        resetPositions();
    }
    
    public boolean handleKeyEvent(int key, boolean pressed, boolean longPress) {
        GameContext item;
        switch(state) {
            case 3:
                switch(key) {
                    case 6:
                        // Acts only after update has set started; clearing it makes further
                        // presses ignored until update sets it again.
                        if(started) {
                            setFrozen(false);
                            clearHover();
                            current.setEntrance(false);
                            // Cursor centre is scaled by 100 to match the unit coordinate scale
                            // findNearestUnit is given.
                            item = current.findNearestUnit(arena.cursor.centerX * 100, arena.cursor.centerY * 100);
                            if(item != null) {
                                arena.cursor.focus(item, true);
                            }
                            started = false;
                        }
                        break;
                }
                return false;
            case 4:
                return arena.handleKey(key);
            case 5:
                if(started && roundTime <= Display2.height) {
                    setFrozen(false);
                }
                return false;
        }
        // Only state 4 can report a key as handled, through the arena.
        return false;
    }
    
    public void saveState(DataOutputStream output) throws IOException {
        super.saveState(output);
        output.writeInt(attempts);
        output.writeInt(bRoundWins);
        output.writeInt(aRoundWins);
        arena.save(output);
        // Only a flag for the current side is saved; loadState maps it back to sideB or sideA.
        output.writeBoolean(current == sideB);
        sideB.save(output);
        sideA.save(output);
    }
    
    public void loadState(DataInputStream input) throws IOException {
        super.loadState(input);
        attempts = input.readInt();
        bRoundWins = input.readInt();
        aRoundWins = input.readInt();
        arena.load(input);
        boolean active = input.readBoolean();
        sideB.load(input);
        sideA.load(input);
        if(active) {
            current = sideB;
        } else {
            current = sideA;
        }
        // Runs only after both sides have been read, so linking sees fully loaded data on each
        // side.
        sideB.linkTargets();
        sideA.linkTargets();
    }
    
    public void setState(int nextState) {
        state = nextState;
        switch(state) {
            case 1:
                if(arena == null) {
                    Tuning.setGridSize(4, 4);
                } else {
                    arena.reset();
                }
                attempts = 0;
                bRoundWins = 0;
                aRoundWins = 0;
                hidden = false;
                skipInput = false;
                // resetRound below swaps current straight away, so option 2 equal to 1 leaves
                // sideB as the current side.
                if(HG.getOption(2) == 1) {
                    current = sideA;
                } else {
                    current = sideB;
                }
                resetRound();
                // Entering state 1 always falls through to state 2 by this recursive call.
                setState(2);
                break;
            case 2:
                SoundManager.playSound(1);
                ++attempts;
                countdown = 1500;
                ready = false;
                frameCount = 0;
                // the last round's survivors are dropped, not destroyed, so that no round ends here
                sideA.units.removeAllElements();
                sideB.units.removeAllElements();
                sideB.spawnUnits(0, arena);
                sideA.spawnUnits(1, arena);
                arena.cursor.focus(null, false);
                // Cursor restarts at the arena centre, e.g. (120, 80) for a 240 by 160 arena.
                arena.cursor.moveTo(arena.width >> 1, arena.height >> 1);
                arena.setPhase(0);
                setFrozen(true);
                resetSelection();
                sideA.setEntrance(true);
                sideB.setEntrance(true);
                break;
            case 3:
                started = false;
                resetSelection();
                sideA.setEntrance(true);
                sideB.setEntrance(true);
                if(lastY != Display2.height >> 1) {
                    setFrozen(true);
                }
                break;
            case 4:
                roundOver = true;
                arena.setPhase(1);
                break;
            case 5:
                SoundManager.playSound(4);
                started = false;
                waiting = false;
                setFrozen(true);
                resetSelection();
                sideA.setEntrance(true);
                sideB.setEntrance(true);
                // The side with fewer units left loses the round and moves first next time
                if(sideB.units.size() >= sideA.units.size()) {
                    ++bRoundWins;
                    current = sideA;
                } else {
                    ++aRoundWins;
                    current = sideB;
                }
                break;
            case 6:
                // Records option 3 as 1 only when the cheat flag is set, before the screen is
                // hidden.
                if(Game.cheatEnabled) {
                    HG.setOption(3, 1);
                }
                Game.menuOpen = false;
                hidden = true;
                HG.setMenuState(6);
                break;
        }
    }
    
    public int getTypeId() {
        return 3;
    }
    
    public int getHeight() {
        return Display2.getFrameWidth(45, 0);
    }
    
    public int getFocusDirection() {
        // 1 while the round result is shown, -1 otherwise.
        if(state == 5) {
            return 1;
        }
        return -1;
    }
}

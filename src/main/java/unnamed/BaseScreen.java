package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A battle scene, the running Game.scene: two sides on one battlefield (arena), taking turns.
 * GameScreen is the two-player game, Tower the game against the computer; this holds what they
 * share: the sides, the captions, the timing bar and its zones (effects), the HUD, the upkeep of
 * each tick, and saving to and loading from the scene's record (getTypeId).
 * <p>
 * A caption is centred at roundTime (lastY: where it was a tick before). Frozen (setFrozen), the
 * scene holds it in the middle of the screen, waiting; otherwise it goes on down and off. The
 * timing bar is slotCount slots wide and centred at the foot of the screen; a shot falls at
 * shotOffset (0 to 1200) along it.
 */
public abstract class BaseScreen {
    public Tuning arena;
    public Side sideA;
    public Side sideB;
    /** The side to move. */
    public Side current;
    public int state;
    protected boolean started;
    protected boolean hidden;
    /** Set while the player's keys do not steer the battle (the computer's turn). */
    protected boolean skipInput;
    /** Set once the round's first turn has begun: the HUD shows from then on. */
    protected boolean roundOver;
    protected boolean waiting;
    protected boolean ready;
    protected int countdown;
    protected int frameCount;
    protected int roundTime;
    protected int lastY;
    /** Where GameScreen's panel is centred. */
    protected int centerX;
    protected int centerY;
    /** A bonus won by a kill, for the scene to hand out (Resources.queueEffect). */
    public Resources pendingEffect;
    /** The timing bar's marker, 0 to 2400: there and back along the bar. */
    public int rotation;
    public int shotOffset;
    public int slotCount;
    /** Milliseconds that the bar still shows while aiming, after the turret turned. */
    public int aimDisplayTimer;
    /** The zones of the bar for the aiming unit. */
    public final Vector effects = new Vector();
    /** The zone the last shot hit, or -1. */
    protected int selectedIndex = -1;

    /** Half the width across a unit that a shot can hit, in hundredths of a pixel. */
    private static final int REACH = 1400;

    public abstract void initialize();

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract boolean handleKeyEvent(int key, boolean pressed, boolean longPress);

    /** A unit was destroyed (GameContext.destroy). */
    public abstract void onUnitDestroyed(GameContext unit);

    /** The record the scene saves in: 2 one player, 3 two players. */
    public abstract int getTypeId();

    /** The scene is started, before initialize: a game is in play, and its images are loaded. */
    public void onStart() {
        Game.menuOpen = true;
        GameContext.enableFlags();
        Display2.setImageFlag(5, true);
        Display2.setImageFlag(7, true);
        for (int i = 20; i <= 44; i++) {
            Display2.setImageFlag(i, true);
        }
        slotCount = (Display2.width - 2 * Display2.getFrameWidth(30, 0)) / Display2.getFrameWidth(31, 0) - 2;
        centerX = Display2.width >> 1;
        centerY = Display2.getFrameHeight(45, 0) >> 1;
    }

    /** "Save and quit": stores the scene in its record. */
    public void resume() {
        try {
            saveState(Prefs.openRecordOutput(getTypeId()));
            Prefs.closeRecords();
        } catch (IOException e) {
            HG.handleError(e, "BaseScreen.resume");
        }
    }

    /** At the end of initialize: a continued game (Game.fadeActive) is loaded from its record. */
    protected void setupSides() {
        if (!Game.fadeActive) {
            return;
        }
        DataInputStream in = Prefs.openRecordInput(getTypeId());
        try {
            loadState(in);
            in.close();
        } catch (IOException e) {
            HG.handleError(e, "BaseScreen.setupSides");
        }
        arena.camera.focus(arena.active, false);
        arena.cursor.focus(arena.active, false);
    }

    public void saveState(DataOutputStream out) throws IOException {
        out.writeInt(state);
        out.writeBoolean(started);
        out.writeBoolean(waiting);
        out.writeBoolean(ready);
        out.writeBoolean(roundOver);
        out.writeInt(countdown);
        out.writeInt(frameCount);
        out.writeInt(roundTime);
        out.writeInt(lastY);
        out.writeInt(rotation);
        out.writeInt(shotOffset);
        out.writeInt(selectedIndex);
        out.writeInt(effects.size());
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).save(out);
        }
    }

    public void loadState(DataInputStream in) throws IOException {
        state = in.readInt();
        started = in.readBoolean();
        waiting = in.readBoolean();
        ready = in.readBoolean();
        roundOver = in.readBoolean();
        countdown = in.readInt();
        frameCount = in.readInt();
        roundTime = in.readInt();
        lastY = in.readInt();
        rotation = in.readInt();
        shotOffset = in.readInt();
        selectedIndex = in.readInt();
        effects.removeAllElements();
        for (int i = in.readInt(); --i >= 0; ) {
            effects.addElement(Effect.read(in));
        }
    }

    /** Whether the countdown has run out and the caption has come to rest. */
    protected boolean isReady() {
        return ready && roundTime == lastY;
    }

    /** The round's clock: the caption moves, the countdown runs, the energy shown follows. */
    protected void tickRound() {
        lastY = roundTime;
        int target = waiting ? Display2.height >> 1 : Display2.height + captionHeight();
        int step = (target - roundTime) / 4;
        roundTime = step == 0 ? target : roundTime + step;
        if (!ready) {
            countdown -= 30;
            ready = countdown <= 0;
        }
        frameCount++;
        current.applyDamage(2);
    }

    /** Reads the held keys for the player's unit: driving while moving, the turret while moving or aiming. */
    protected void tickInput() {
        if (aimDisplayTimer > 0) {
            aimDisplayTimer -= 30;
        }
        GameContext unit = arena.active;
        if (skipInput || state != 4 || unit == null) {
            return;
        }
        if (arena.phase == 1) {
            if (KeyInput.isKeyActive(2)) {
                unit.applyCommand(2, 1);
            } else if (KeyInput.isKeyActive(5)) {
                unit.applyCommand(5, 1);
            }
        }
        if (arena.phase == 1 || arena.phase == 2) {
            if (KeyInput.isKeyActive(7)) {
                unit.applyCommand(7, 2);
            } else if (KeyInput.isKeyActive(8)) {
                unit.applyCommand(8, 2);
            }
        }
    }

    /**
     * The end of each tick: the bonuses run down; while aiming the bar's zones follow the turret,
     * and while the bar runs (until the shot) the shot is where its marker is.
     */
    protected void tickScene() {
        sideA.updateEffects();
        sideB.updateEffects();
        GameContext unit = arena.aiming;
        if (unit == null) {
            return;
        }
        if (arena.phase == 2) {
            buildEffects(unit);
        } else if (arena.phase == 3 && !unit.charging) {
            shotOffset = rotation < 1200 ? rotation : 2400 - rotation;
        }
    }

    /** Frozen, a caption comes in from the top and waits in the middle; else it goes on and off. */
    protected void setFrozen(boolean frozen) {
        if (frozen) {
            roundTime = -captionHeight();
        }
        waiting = frozen;
    }

    /** No unit aims, and the bar has no zones. */
    protected void clearHover() {
        arena.aiming = null;
        effects.removeAllElements();
        resetSelection();
    }

    protected void resetSelection() {
        selectedIndex = -1;
    }

    /** For a new turn: the bar starts again from its left end, and no unit goes on charging a shot. */
    protected void resetPositions() {
        rotation = 0;
        shotOffset = 0;
        Vector[] world = arena.world();
        for (int v = 1; v < world.length; v++) {
            for (int i = world[v].size(); --i >= 0; ) {
                ((GameContext) world[v].elementAt(i)).charging = false;
            }
        }
    }

    /** The units' life bars. */
    protected void drawHud(Graphics g) {
        if (!roundOver) {
            return;
        }
        int w = Display2.getFrameWidth(16, 0);
        Vector[] world = arena.world();
        for (int v = 1; v < world.length; v++) {
            for (int i = world[v].size(); --i >= 0; ) {
                GameContext unit = (GameContext) world[v].elementAt(i);
                int x = unit.posX / 100 - arena.camera.originX - (w >> 1);
                int y = unit.posY / 100 - arena.camera.originY - w;
                g.setColor(Display2.getColor(9));
                Display2.fillArea(g, x, y, w, 3);
                g.setColor(Display2.getColor(24));
                Display2.fillArea(g, x, y, w * unit.life / 10000, 3);
            }
        }
    }

    /** The timing bar with its zones and the marker: while it runs, a shell flies, or the turret turns. */
    protected void drawFooter(Graphics g) {
        if (!barShown()) {
            return;
        }
        int end = Display2.getFrameWidth(30, 0);
        int slot = Display2.getFrameWidth(31, 0);
        int h = Display2.getFrameHeight(31, 0);
        int x = barLeft();
        int y = barTop();
        Display2.drawIcon(g, x - end, y, 30, 0);
        for (int i = 0; i < slotCount; i++) {
            Display2.drawIcon(g, x + i * slot, y, 31, 0);
        }
        Display2.drawIcon(g, x + slotCount * slot, y, 30, 0);
        g.setClip(x, y, slotCount * slot, h);
        g.setColor(Display2.getColor(24));
        for (int i = 0; i < effects.size(); i++) {
            Effect zone = (Effect) effects.elementAt(i);
            Display2.fillArea(g, zone.left, y + 2, zone.width, h - 4);
        }
        Display2.restoreClip(g);
        g.setColor(Display2.getColor(23));
        Display2.fillArea(g, x + shotOffset * slotCount * slot / 1200 - 1, y - 2, 2, h + 4);
    }

    /** Frames the zone the last shot hit. */
    protected void drawOverlay(Graphics g) {
        if (!barShown()) {
            return;
        }
        Effect zone = (Effect) effects.elementAt(selectedIndex);
        g.setColor(Display2.getColor(23));
        g.drawRect(zone.left, barTop(), zone.width, Display2.getFrameHeight(31, 0));
    }

    /** A caption of two lines at roundTime, with the side icon of facing. */
    protected void drawCaption(Graphics g, String title, String text, int facing) {
        int h = captionHeight();
        int top = roundTime - (h >> 1);
        int line = Display2.getFontHeight(0);
        int anchor = Graphics.TOP | Graphics.HCENTER;
        g.setColor(Display2.getColor(9));
        Display2.fillArea(g, 0, top, Display2.width, h);
        Display2.drawIcon(g, 4, top + ((h - Display2.getFrameHeight(34, 0)) >> 1), 34, Display2.frameAt(0, facing));
        Display2.drawText(g, Display2.width >> 1, top + 4, title, 0, anchor, 1, Display2.getColor(10), Display2.getColor(11));
        Display2.drawText(g, Display2.width >> 1, top + 4 + line, text, 0, anchor, 1, Display2.getColor(23), Display2.getColor(12));
    }

    /**
     * The bar's zones for unit: each enemy within range in the line of its turret, placed on the
     * bar by distance (the bar spans the range); the nearer the line passes the unit's centre,
     * the more damage.
     */
    public void buildEffects(GameContext unit) {
        effects.removeAllElements();
        resetSelection();
        int range = (int) GameContext.getRange();
        int barWidth = slotCount * Display2.getFrameWidth(31, 0);
        Side enemy = unit.owner == sideA ? sideB : sideA;
        for (int i = 0; i < enemy.units.size(); i++) {
            GameContext target = (GameContext) enemy.units.elementAt(i);
            int[] d = MathUtil.rotate(target.posX - unit.posX, target.posY - unit.posY, -(unit.angle + unit.turretAngle));
            int along = -d[1];
            int across = Math.abs(d[0]);
            if (along > 0 && along < range && across < REACH) {
                Effect zone = new Effect();
                zone.setTarget(target);
                zone.left = barLeft() + (along - REACH) * barWidth / range;
                zone.width = 2 * REACH * barWidth / range;
                zone.damage = 20 + 30 * (REACH - across) / REACH;
                effects.addElement(zone);
            }
        }
    }

    /** The zone the shot at shotOffset falls in (selectedIndex), or null for a miss. */
    public Effect newEffect() {
        int x = barLeft() + shotOffset * slotCount * Display2.getFrameWidth(31, 0) / 1200;
        for (selectedIndex = 0; selectedIndex < effects.size(); selectedIndex++) {
            Effect zone = (Effect) effects.elementAt(selectedIndex);
            if (x >= zone.left && x < zone.left + zone.width) {
                return zone;
            }
        }
        resetSelection();
        return null;
    }

    /** The computer's chance, in percent, to shoot at random. */
    public int missChance() {
        return 20;
    }

    /** How far the computer's shot strays, in percent of the bar. */
    public int shotSpread() {
        return 5;
    }

    private boolean barShown() {
        int phase = arena.phase;
        return phase == 3 || phase == 100 || (phase == 2 && aimDisplayTimer > 0);
    }

    private int barLeft() {
        return (Display2.width - slotCount * Display2.getFrameWidth(31, 0)) / 2;
    }

    private static int barTop() {
        return Display2.height - Display2.getFrameHeight(31, 0) - 4;
    }

    private static int captionHeight() {
        return 2 * Display2.getFontHeight(0) + 8;
    }
}

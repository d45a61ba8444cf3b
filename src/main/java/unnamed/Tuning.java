package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battlefield: the map (width by height pixels), its obstacles, the shells in flight, the
 * camera and the cursor, and where the side to move is in its turn. Phases: 0 idle, 1 moving the
 * active unit, 2 aiming it, 3 the timing bar running, 100 a shell in flight (cooldown then
 * brings back 2). The units belong to the sides (BaseScreen.sideA, sideB).
 */
public final class Tuning {
    /** The ground tile images. */
    public static final int[] unlocks = { 18, 19 };
    /** A grid cell (one ground tile of the checkerboard) in pixels. */
    static final int CELL = 120;
    private static final int OBSTACLES = 6;

    public int phase;
    public GameContext active;
    public GameContext aiming;
    public final AreaSpot camera = new AreaSpot();
    public final AreaSpot cursor = new AreaSpot();
    public int cooldown;
    public int baseRange;
    public final Vector projectiles = new Vector();
    public final Vector obstacles = new Vector();
    public int width;
    public int height;

    private Tuning(int width, int height) {
        this.width = width;
        this.height = height;
        baseRange = width;
    }

    /** Lays out a new battlefield of columns by rows cells for the running scene. */
    public static void setGridSize(int columns, int rows) {
        Tuning arena = new Tuning(columns * CELL, rows * CELL);
        Game.scene.arena = arena;
        arena.reset();
    }

    /**
     * A fresh battlefield: no shells, no selection, the view on the middle and new obstacles, kept
     * clear of the units' columns at both edges and of the middle rows they start in and drive
     * across.
     */
    public void reset() {
        phase = 0;
        active = null;
        aiming = null;
        projectiles.removeAllElements();
        obstacles.removeAllElements();
        camera.moveTo(width >> 1, height >> 1);
        for (int i = 0; i < OBSTACLES; i++) {
            Obstacle obstacle = Obstacle.create(20 + MathUtil.randomBelow(8));
            for (int tries = 20; --tries >= 0; ) {
                int y = i % 2 == 0 ? MathUtil.randomBetween(40, 140) : MathUtil.randomBetween(370, height - 60);
                obstacle.setPosition(MathUtil.randomBetween(100, width - 160), y);
                if (!obstacle.isBlocked(false, true, 8)) {
                    obstacles.addElement(obstacle);
                    break;
                }
            }
        }
    }

    /** What is on the battlefield: the obstacles, then each side's units. */
    Vector[] world() {
        return new Vector[] { obstacles, Game.scene.sideA.units, Game.scene.sideB.units };
    }

    public void setPhase(int phase) {
        this.phase = phase;
        switch (phase) {
            case 1:
                // the cursor's unit is the one to move
                active = (GameContext) cursor.unit;
                aiming = null;
                camera.focus(active, true);
                break;
            case 2:
                camera.focus(aiming, true);
                break;
            case 3:
                Game.scene.rotation = 0;
                break;
        }
    }

    public void tick() {
        Vector[] world = world();
        for (int v = 1; v < world.length; v++) {
            // a unit destroyed in its update leaves the list
            for (int i = world[v].size(); --i >= 0; ) {
                ((GameContext) world[v].elementAt(i)).update();
            }
        }
        for (int i = projectiles.size(); --i >= 0; ) {
            ((BaseSprite) projectiles.elementAt(i)).update();
        }
        Controller.tick();
        camera.update();
        cursor.update();
        if (phase == 100) {
            cooldown -= 30;
            if (cooldown <= 0) {
                setPhase(2);
            }
        }
    }

    public void paint(Graphics g) {
        int screenX = camera.originX;
        int screenY = camera.originY;
        int tile = Display2.getFrameWidth(unlocks[0], 0);
        for (int y = Math.max(0, screenY / tile * tile); y < height && y < screenY + Display2.height; y += tile) {
            for (int x = Math.max(0, screenX / tile * tile); x < width && x < screenX + Display2.width; x += tile) {
                Display2.drawIcon(g, x - screenX, y - screenY, Controller.tileAt(x * 100, y * 100).kind, 0);
            }
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).paint(g, screenX, screenY);
        }
        Vector[] world = world();
        for (int v = 1; v < world.length; v++) {
            for (int i = 0; i < world[v].size(); i++) {
                GameContext unit = (GameContext) world[v].elementAt(i);
                if (unit == active || unit == aiming) {
                    unit.paintRange(g, screenX, screenY);
                }
                unit.paint(g, screenX, screenY);
                unit.paintTurret(g, screenX, screenY);
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            ((BaseSprite) projectiles.elementAt(i)).paint(g, screenX, screenY);
        }
        Controller.paint(g, screenX, screenY);
        if (phase <= 1 && cursor.unit != null) {
            Display2.drawIcon(g, cursor.centerX - screenX, cursor.centerY - screenY, 33, 0);
        }
    }

    /**
     * The player's controls in the turn. Driving (2, 5) and the turret (7, 8) are held keys, which
     * BaseScreen.tickInput reads; their press only leaves aiming. The turns (3, 4) return false
     * too, so that a held drive key stays held. Fire selects, aims, starts the timing bar and
     * stops it to shoot; '*' (24) takes the side's next unit.
     */
    public boolean handleKey(int key) {
        switch (key) {
            case 2:
            case 5:
                if (phase == 2) {
                    setPhase(1);
                }
                return false;
            case 3:
            case 4:
                if (phase == 2) {
                    setPhase(1);
                }
                if (phase == 1 && active != null) {
                    active.applyCommand(key, 1);
                }
                return false;
            case 6:
                if (phase == 0) {
                    setPhase(1);
                } else if (phase == 1 && active != null) {
                    aiming = active;
                    setPhase(2);
                } else if (phase == 2) {
                    setPhase(3);
                } else if (phase == 3 && !aiming.charging) {
                    aiming.applyCommand(6, 3);
                }
                return true;
            case 24:
                if (phase <= 2) {
                    cursor.focus(Game.scene.current.nextUnit((GameContext) cursor.unit), true);
                    setPhase(1);
                }
                return true;
        }
        return false;
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(phase);
        out.writeInt(cooldown);
        out.writeInt(camera.centerX);
        out.writeInt(camera.centerY);
        out.writeInt(cursor.centerX);
        out.writeInt(cursor.centerY);
        out.writeInt(obstacles.size());
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).save(out);
        }
        out.writeInt(projectiles.size());
        for (int i = 0; i < projectiles.size(); i++) {
            ((BaseSprite) projectiles.elementAt(i)).save(out);
        }
    }

    /** Must run before the sides load: the units set active and aiming again as they load. */
    public void load(DataInputStream in) throws IOException {
        phase = in.readInt();
        cooldown = in.readInt();
        active = null;
        aiming = null;
        camera.moveTo(in.readInt(), in.readInt());
        cursor.moveTo(in.readInt(), in.readInt());
        obstacles.removeAllElements();
        for (int i = in.readInt(); --i >= 0; ) {
            obstacles.addElement(Obstacle.read(in));
        }
        projectiles.removeAllElements();
        for (int i = in.readInt(); --i >= 0; ) {
            projectiles.addElement(BaseSprite.read(in));
        }
    }
}

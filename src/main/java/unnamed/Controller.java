package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The ground of the battlefield and what happens on it: the ground is a checkerboard of cells
 * (Tuning.CELL pixels) of the two tile images Tuning.unlocks; a blast plays image 7 once, its row
 * the colour of the side that made it; a wreck stays as scenery.
 */
public final class Controller {
    /** A ground tile: kind is its image. */
    public static final class Tile {
        public final int kind;

        private Tile(int kind) {
            this.kind = kind;
        }
    }

    private static final Tile[] TILES = { new Tile(Tuning.unlocks[0]), new Tile(Tuning.unlocks[1]) };
    /** Milliseconds a blast shows each frame. */
    private static final int FRAME_TIME = 120;
    /** Each blast: x, y in pixels, first frame, row, age in milliseconds. */
    private static final Vector blasts = new Vector();

    /** The tile at (x, y), in hundredths of a pixel. */
    public static Tile tileAt(int x, int y) {
        return TILES[(x / 100 / Tuning.CELL + y / 100 / Tuning.CELL) & 1];
    }

    /** A blast at (x, y), in hundredths of a pixel, from frame kind on; colour picks its row. */
    public static void spawnHit(int x, int y, int kind, boolean colour) {
        blasts.addElement(new int[] { x / 100, y / 100, kind, colour ? 1 : 0, 0 });
    }

    /** A unit's explosion: the whole blast. */
    public static void spawnExplosion(int x, int y, boolean colour) {
        spawnHit(x, y, 0, colour);
    }

    /** The wreck a unit leaves: scenery without shapes, so it blocks nothing. It is the same for both colours. */
    public static void spawnWreck(GameContext unit, boolean colour) {
        Obstacle wreck = Obstacle.create(28);
        wreck.setPosition(unit.posX / 100, unit.posY / 100);
        Game.scene.arena.obstacles.addElement(wreck);
    }

    /** A kill that leaves the round open wins a bonus, which the scene hands out on its next turn tick. */
    public static void queueBonus() {
        Game.scene.pendingEffect = Resources.create(MathUtil.randomBelow(3));
    }

    static void tick() {
        for (int i = blasts.size(); --i >= 0; ) {
            int[] blast = (int[]) blasts.elementAt(i);
            blast[4] += 30;
            if (blast[2] + blast[4] / FRAME_TIME >= Display2.getProperty(7, Display2.PROP_COLUMNS)) {
                blasts.removeElementAt(i);
            }
        }
    }

    static void paint(Graphics g, int screenX, int screenY) {
        for (int i = blasts.size(); --i >= 0; ) {
            int[] blast = (int[]) blasts.elementAt(i);
            Display2.drawIcon(g, blast[0] - screenX, blast[1] - screenY, 7, Display2.frameAt(blast[2] + blast[4] / FRAME_TIME, blast[3]));
        }
    }
}

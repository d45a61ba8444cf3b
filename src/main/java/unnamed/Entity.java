package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A thing on the battlefield: a unit, an obstacle or a shell. Positions are in hundredths of a
 * pixel, angles in degrees (0 up, growing clockwise). angle is where the entity faces; it moves
 * by spin (hundredths a tick, negative backwards) along targetAngle. Its shapes are the
 * rectangles it collides with.
 */
public abstract class Entity {
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int speedX;
    public int speedY;
    public int angle;
    public int targetAngle;
    public int spin;
    protected final int[] offset = new int[2];
    protected final Vector shapes = new Vector(1);

    public abstract void paint(Graphics g, int screenX, int screenY);

    /** The entity's size (its larger side) in hundredths of a pixel. */
    public abstract int getSize();

    protected void add(Rect shape) {
        shapes.addElement(shape);
    }

    /** What the entity does on meeting other: nothing, unless a subclass says. */
    public void onCollide(Entity other) {
    }

    /** Whether this is a unit, which others meet, rather than scenery, which blocks them. */
    public boolean isSelectable() {
        return false;
    }

    /** Where the view looks, in pixels from the entity: at the entity, unless a subclass says. */
    public int[] getOffset() {
        offset[0] = 0;
        offset[1] = 0;
        return offset;
    }

    /** Places the entity at (x, y) in pixels. */
    public void setPosition(int x, int y) {
        posX = x * 100;
        posY = y * 100;
        prevX = posX;
        prevY = posY;
    }

    public void setDirection(int angle) {
        this.angle = angle;
        targetAngle = angle;
    }

    /** The squared distance to e, in hundredths of a pixel. */
    public long distanceTo(Entity e) {
        return MathUtil.distance(posX - e.posX, posY - e.posY);
    }

    /** Sets the entity sliding with power along angle; it makes the first step at once. */
    public void push(int angle, int power) {
        prevX = posX;
        prevY = posY;
        targetAngle = angle;
        spin = power;
        updateEffects();
    }

    /**
     * One movement step from (prevX, prevY). Where the map's edge or scenery blocks the step, the
     * entity slides along it (only the step across or only the step down); blocked both ways, it
     * stays where it was and stops. Each unit it meets then gets onCollide.
     */
    protected void updateEffects() {
        if (spin == 0) {
            return;
        }
        int[] step = MathUtil.rotate(0, -spin, targetAngle);
        posX += step[0];
        posY += step[1];
        if (isBlocked(false, true, 0)) {
            posY = prevY;
            if (isBlocked(false, true, 0)) {
                posX = prevX;
                posY += step[1];
                if (isBlocked(false, true, 0)) {
                    posY = prevY;
                    spin = 0;
                    return;
                }
            }
        }
        Vector[] world = Game.scene.arena.world();
        for (int v = 0; v < world.length; v++) {
            for (int i = world[v].size(); --i >= 0; ) {
                Entity e = (Entity) world[v].elementAt(i);
                if (e.isSelectable() && meets(e, 0)) {
                    onCollide(e);
                }
            }
        }
    }

    /**
     * Whether the entity's shapes leave the map or, grown by margin pixels, meet those of a unit
     * (units) or of scenery (scenery).
     */
    protected boolean isBlocked(boolean units, boolean scenery, int margin) {
        Tuning arena = Game.scene.arena;
        for (int i = shapes.size(); --i >= 0; ) {
            int[] r = ((Rect) shapes.elementAt(i)).bounds(this);
            if (r[0] < 0 || r[1] < 0 || r[2] > arena.width || r[3] > arena.height) {
                return true;
            }
        }
        Vector[] world = arena.world();
        for (int v = 0; v < world.length; v++) {
            for (int i = world[v].size(); --i >= 0; ) {
                Entity e = (Entity) world[v].elementAt(i);
                if ((e.isSelectable() ? units : scenery) && meets(e, margin)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a shape of this entity, grown by margin pixels, overlaps a shape of e. */
    private boolean meets(Entity e, int margin) {
        int reach = getSize() + e.getSize() + margin * 100;
        if (e == this || Math.abs(posX - e.posX) > reach || Math.abs(posY - e.posY) > reach) {
            return false;
        }
        for (int i = shapes.size(); --i >= 0; ) {
            int[] a = ((Rect) shapes.elementAt(i)).bounds(this);
            for (int k = e.shapes.size(); --k >= 0; ) {
                int[] b = ((Rect) e.shapes.elementAt(k)).bounds(e);
                if (a[0] - margin < b[2] && b[0] < a[2] + margin && a[1] - margin < b[3] && b[1] < a[3] + margin) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the entity out of play: the camera and the cursor let go of it. */
    public void removeFromWorld() {
        Tuning arena = Game.scene.arena;
        if (arena.camera.unit == this) {
            arena.camera.focus(null, false);
        }
        if (arena.cursor.unit == this) {
            arena.cursor.focus(null, false);
        }
    }

    /** Shakes the view for time milliseconds by up to size pixels. */
    public void playEffect(int time, int size) {
        Game.scene.arena.camera.shake(time, size);
    }

    /** Whether image, drawn at (x, y) on the screen, can show there. */
    protected boolean isVisible(int x, int y, int image) {
        int w = Display2.getFrameWidth(image, 0);
        int h = Display2.getFrameHeight(image, 0);
        return x > -w && y > -h && x < Display2.width + w && y < Display2.height + h;
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeInt(speedX);
        out.writeInt(speedY);
        out.writeInt(angle);
        out.writeInt(targetAngle);
        out.writeInt(spin);
    }

    protected void load(DataInputStream in) throws IOException {
        posX = in.readInt();
        posY = in.readInt();
        speedX = in.readInt();
        speedY = in.readInt();
        angle = in.readInt();
        targetAngle = in.readInt();
        spin = in.readInt();
        prevX = posX;
        prevY = posY;
    }
}

/*
 * Models one of two opposing sides in a match: a base with a health gauge at posX/posY, a list of
 * GameContext units, and a list of Resources effects. Game.scene's sideA and sideB are told apart
 * by identity, so chooseTarget and linkTargets use whichever of the two this is not as the enemy.
 * setEntrance picks where the base goes, and repeated stepMove calls move it there. save and load
 * use the same field order, and linkTargets then turns stored uids back into unit references. The
 * static loadMenu fills a Menu from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Side {
    public boolean active;
    public int posX;
    public int posY;
    /**
     * Displayed health that lags behind health. The default case of applyDamage eases it toward
     * health, and paintBase scales the gauge by it out of 10000.
     */
    public int shownHealth;
    /**
     * Out of 10000, as set by the constructor and resetHealth. applyDamage never takes it below 0.
     */
    public int health;
    /**
     * Either 0 or 1 after construction. It picks the spawn edge and entrance corner, and is added
     * to icon ids 36 and 38.
     */
    public int facing;
    public Vector units;
    public Vector effects;
    /**
     * Chosen by chooseTarget; it is null when the enemy has no units.
     */
    public GameContext target;
    public int targetX;
    public int targetY;
    /**
     * The target uid read by load and resolved by linkTargets; -1 means none.
     */
    public int savedTargetId;

    public Side() {
    }

    /**
     * Starts off-screen at (-200, -100) with full health. An active side faces 1 and an inactive
     * one faces 0.
     */
    public Side(boolean active) {
        posX = -200;
        posY = -100;
        units = new Vector(5);
        effects = new Vector(3);
        this.active = active;
        facing = this.active ? 1 : 0;
        health = 10000;
        shownHealth = health;
    }

    /**
     * Each record is a type byte and a skipped byte, followed by fields that depend on the type.
     * Types 2 and 3 set the left and right commands, type 1 sets the title from a string id, and
     * the other listed types build items that are added in stream order. An unlisted type reads
     * nothing more. The count is a signed byte, so at most 127 records are read.
     */
    protected static void loadMenu(Menu menu, DataInputStream is) throws IOException {
        MenuItem item = null;
        int count = is.readByte();
        for (int i = 0; i < count; i++) {
            int type = is.readByte();
            is.readByte();
            item = null;
            switch (type) {
                case 2:
                    menu.leftCommandType = is.readInt();
                    menu.leftCommand = is.readInt();
                    menu.leftCommandArg = is.readInt();
                    break;
                case 3:
                    menu.rightCommandType = is.readInt();
                    menu.rightCommand = is.readInt();
                    menu.rightCommandArg = is.readInt();
                    break;
                case 1:
                    menu.setTitle(KeyNames.getString(is.readInt()));
                    break;
                case 101:
                    int textId = is.readInt();
                    int command = is.readInt();
                    int commandArg = is.readInt();
                    item = new ImageItem(textId, command, commandArg);
                    break;

                case 107:
                    int key = is.readInt();
                    int sequence = is.readInt();
                    int font = is.readInt();
                    item = new GaugeItem(key, sequence, font);
                    break;

                case 108:
                    // Values stored as ints are narrowed here to byte or short, which keeps only
                    // their low bits.
                    byte option = (byte) is.readInt();
                    int min = is.readInt();
                    int max = is.readInt();
                    int step = is.readInt();
                    int x = is.readInt();
                    item = new ChoiceItem(option, min, max, step, x);
                    break;

                case 105:
                    short image = (short) is.readInt();
                    short frame = (short) is.readInt();
                    byte anchor = (byte) is.readInt();
                    item = new Sprite(image, frame, anchor);
                    break;

                case 104:
                    int labelId = is.readInt();
                    byte labelFont = (byte) is.readInt();
                    byte labelAnchor = (byte) is.readInt();
                    byte mc = (byte) is.readInt();
                    item = new LabelItem(labelId, labelFont, labelAnchor, mc);
                    break;

                case 110:
                    int id = is.readInt();
                    byte textFont = (byte) is.readInt();
                    byte textAnchor = (byte) is.readInt();
                    item = new TextItem(id, textFont, textAnchor);
                    break;

                case 109:
                    byte height = (byte) is.readInt();
                    item = new Slot(height);
                    break;

            }
            if (item != null)
                menu.addItem(item);
        }

    }

    public void clearUnits() {
        // each unit removes itself from the list
        for (int i = 0; i < units.size(); )
            ((GameContext) units.elementAt(i)).destroy();

    }

    /**
     * Adds one unit at the arena's left edge heading 90 for facing 0, or at the right edge heading
     * 270, inset by the width of frame 8.
     */
    public void spawnEntrance() {
        GameContext u = new GameContext(this);
        units.addElement(u);
        Tuning mp = Game.scene.arena;
        if (facing == 0) {
            u.setPosition(Display2.getFrameWidth(8, 0), MathUtil.randomBelow(mp.height >> 1) + mp.height >> 2);
            u.setDirection(90);
        } else {
            u.setPosition(mp.width - Display2.getFrameWidth(8, 0), MathUtil.randomBelow(mp.height >> 1) + mp.height >> 2);
            u.setDirection(270);
        }
        u.spin = 0;
    }

    /**
     * Replaces all units with three in a formation mirrored around the arena's centre. When f is 0
     * they sit 200, 200 and 180 left of centre, heading 45, 135 and 90; otherwise they sit the
     * same distances right, heading 315, 225 and 270.
     */
    public void spawnUnits(int f, Tuning mp) {
        clearUnits();
        GameContext u = new GameContext(this);
        units.addElement(u);
        if (f == 0) {
            u.setPosition((mp.width >> 1) - 200, (mp.width >> 1) - 30);
        } else {
            u.setPosition((mp.width >> 1) + 200, (mp.width >> 1) - 30);
        }
        if (f == 0) {
            u.setDirection(45);
        } else {
            u.setDirection(315);
        }
        u.spin = 0;
        u = new GameContext(this);
        units.addElement(u);
        if (f == 0) {
            u.setPosition((mp.width >> 1) - 200, (mp.width >> 1) + 90);
        } else {
            u.setPosition((mp.width >> 1) + 200, (mp.width >> 1) + 90);
        }
        if (f == 0) {
            u.setDirection(135);
        } else {
            u.setDirection(225);
        }
        u.spin = 0;
        u = new GameContext(this);
        units.addElement(u);
        if (f == 0) {
            u.setPosition((mp.width >> 1) - 180, (mp.width >> 1) + 30);
        } else {
            u.setPosition((mp.width >> 1) + 180, (mp.width >> 1) + 30);
        }
        if (f == 0) {
            u.setDirection(90);
        } else {
            u.setDirection(270);
        }
        u.spin = 0;
    }

    /**
     * The scan runs backwards and replaces the best unit only on a strictly smaller distance, so
     * the later unit in the list wins a tie. It returns null when there are no units.
     */
    public GameContext findNearestUnit(int x, int y) {
        GameContext u = null;
        GameContext cand;
        long d = Long.MAX_VALUE;
        long dist;
        int i = units.size();
        for (; --i >= 0; )
            if ((dist = Math.abs(MathUtil.distance((long) ((cand = (GameContext) units.elementAt(i)).posX - x), (long) (cand.posY - y)))) < d) {
                d = dist;
                u = cand;
            }

        return u;
    }

    /**
     * With no current unit, it starts from the unit nearest the camera centre, scaled by 100 to
     * the units' position scale. Otherwise it cycles forward and wraps to 0; a unit not in the
     * list gives indexOf -1 and so index 0.
     */
    public GameContext nextUnit(GameContext u) {
        if (u == null) {
            AreaSpot c = Game.scene.arena.camera;
            return findNearestUnit(c.centerX * 100, c.centerY * 100);
        }
        int ix = units.indexOf(u) + 1;
        if (ix >= units.size())
            ix = 0;
        return (GameContext) units.elementAt(ix);
    }

    /**
     * Returns null when u is first or absent; unlike nextUnit it does not wrap.
     */
    public GameContext previousUnit(GameContext u) {
        int size = units.size();
        for (int i = 1; i < size; i++)
            if (units.elementAt(i) == u)
                return (GameContext) units.elementAt(i - 1);

        return null;
    }

    /**
     * Codes 0, 1 and 3 take 22, 5000 and 500 from health, clamped at 0. Any other code moves
     * shownHealth 91% of the way to health; for example, shown 10000 and health 5000 give 5450. A
     * result under 10 snaps to 0.
     */
    public void applyDamage(int i) {
        switch (i) {
            case 0:
                health = Math.max(0, health - 22);
                break;
            case 1:
                health = Math.max(0, health - 5000);
                break;
            case 3:
                health = Math.max(0, health - 500);
                break;
            case 2:
            default:
                shownHealth = (shownHealth * 900 + health * 9100) / 10000;
                if (shownHealth < 10)
                    shownHealth = 0;
                break;
        }
    }

    public void resetHealth() {
        health = 10000;
    }

    /**
     * Picks the enemy unit with the smallest sum of distances to all own units. For example, sums
     * of 8 for P and 10 for Q pick P, and a tie keeps the earlier enemy. With no own units every
     * sum is 0, so the first enemy wins.
     */
    public void chooseTarget() {
        target = null;
        long totalDist = 0L;
        long lowDist = Long.MAX_VALUE;
        Side enemy = this != Game.scene.sideA ? Game.scene.sideA : Game.scene.sideB;
        int ec = enemy.units.size();
        for (int i = 0; i < ec; i++) {
            totalDist = 0L;
            GameContext t = (GameContext) enemy.units.elementAt(i);
            int j = units.size();
            while (--j >= 0) {
                GameContext g = (GameContext) units.elementAt(j);
                totalDist += t.distanceTo(g);
            }
            if (totalDist < lowDist) {
                lowDist = totalDist;
                target = t;
            }
        }

        // The first own unit gets mode 1 and the rest get mode 0.
        int k = units.size();
        while (--k >= 0) {
            GameContext g = (GameContext) units.elementAt(k);
            if (k > 0)
                g.setMode(0, null);
            else
                g.setMode(1, null);
        }

    }

    /**
     * Calls think on every unit without stopping early, and picks a new target only when every
     * call returns true. With no units, done equals 0, so chooseTarget runs.
     */
    public void checkAllDone() {
        int done = 0;
        int gc = units.size();
        for (int i = 0; i < gc; i++) {
            GameContext u = (GameContext) units.elementAt(i);
            if (u.think())
                done++;
        }

        if (done == gc)
            chooseTarget();
    }

    public void addEffect(Resources e) {
        effects.addElement(e);
    }

    public void removeEffect(Resources e) {
        effects.removeElement(e);
    }

    /**
     * With reverse, the base heads past the top corner on its current half of the screen.
     * Otherwise it is placed just outside the top corner on its facing side and heads to 2 pixels
     * inside that corner.
     */
    public void setEntrance(boolean reverse) {
        int baseHeight = Display2.getFrameHeight(36, 0);
        int baseWidth = Display2.getFrameWidth(36, 0);
        if (reverse) {
            if (posX >= Display2.width >> 1) {
                targetX = Display2.width + baseWidth;
                targetY = -baseHeight;
            } else {
                targetX = -baseWidth;
                targetY = -baseHeight;
            }
        } else if (facing == 0) {
            posX = -baseWidth;
            posY = -baseHeight;
            targetX = 2;
            targetY = 2;
        } else {
            posX = Display2.width + baseWidth;
            posY = -baseHeight;
            targetX = (Display2.width - baseWidth) - 2;
            targetY = 2;
        }

    }

    /**
     * Each call moves 20% of the remaining distance on each axis, at least 1 pixel. For example,
     * dx 100 moves 20, then 16. It returns true only on the call that finds the base already at
     * the target, not on the step that arrives.
     */
    public boolean stepMove() {
        int dx = targetX - posX;
        int dy = targetY - posY;
        if (dx == 0 && dy == 0) {
            posX = targetX;
            posY = targetY;
            return true;
        }
        int stepX = 20;
        if ((stepX = Math.max(1, (Math.abs(dx) * stepX) / 100)) != 0) {
            if (targetX > posX)
                posX += stepX;
            else if (targetX < posX)
                posX -= stepX;
        }
        int stepY = 20;
        if ((stepY = Math.max(1, (Math.abs(dy) * stepY) / 100)) != 0) {
            if (targetY > posY)
                posY += stepY;
            else if (targetY < posY)
                posY -= stepY;
        }
        return false;
    }

    public void updateEffects() {
        int i = effects.size();
        while (--i >= 0) {
            Resources e = (Resources) effects.elementAt(i);
            e.update();
        }
    }

    /**
     * Each paint returns a width that is added to the offset. Effects therefore line up from posX,
     * extending left for sideA and right for the other side.
     */
    public void paintEffects(Graphics g) {
        int offset = 0;
        for (int i = 0; i < effects.size(); i++) {
            int side = 1;
            if (this == Game.scene.sideA)
                side = -1;
            offset += ((Resources) effects.elementAt(i)).paint(g, (posX + (offset * side)), posY);
        }

    }

    /**
     * Draws the base, then overlays icon 38 + facing clipped to a bottom strip proportional to
     * shownHealth. For example, frame height 40 at 5000 shows the lower 20 pixels. Property 6 of
     * image 38 shifts the clip down, and restoreClip undoes it for later drawing.
     */
    public void paintBase(Graphics g) {
        Display2.drawIcon(g, posX, posY, 36 + facing, 0);
        int h = (Display2.getFrameHeight(38, 0) * shownHealth) / 10000;
        g.setClip(0, (Display2.getFrameHeight(38, 0) - h) + Display2.getProperty(38, 6), Display2.width, h);
        Display2.drawIcon(g, posX, posY, 38 + facing, 0);
        Display2.restoreClip(g);
    }

    /**
     * Only for the side whose turn it is, in arena phase 2, and with its own unit active. Marker
     * icon 29 is drawn 70 units out along the unit's angle plus turret angle, placed on screen
     * from posX/100 and posY/100 minus the camera origin.
     */
    public void paintTarget(Graphics g) {
        if (Game.scene.current == this) {
            Tuning mp = Game.scene.arena;
            if (mp.phase == 2 && mp.active != null && mp.active.owner == this) {
                GameContext targetU = mp.active;
                int p[] = MathUtil.rotate(0, -70, MathUtil.wrap(targetU.angle + targetU.turretAngle, 0, 360));
                Display2.drawIcon(g, (targetU.posX / 100 - Game.scene.arena.camera.originX) + p[0], (targetU.posY / 100 - Game.scene.arena.camera.originY) + p[1], 29, facing);
            }
        }
    }

    /**
     * A base parked above the screen at its target is not drawn. Both facings behave the same.
     */
    public void paintSide(Graphics g) {
        switch (facing) {
            case 0:
                if (posY < 0 && posY == targetY) {
                    break;
                }
                paintBase(g);
                paintEffects(g);
                break;

            case 1:
                if (posY < 0 && posY == targetY) {
                    break;
                }
                paintBase(g);
                paintEffects(g);
                break;
        }
    }

    /**
     * The target is written as its uid or -1, and the units and effects each follow a count. load
     * must read in exactly this order.
     */
    public void save(DataOutputStream os) throws IOException {
        os.writeInt(shownHealth);
        os.writeInt(health);
        os.writeInt(facing);
        os.writeInt(posX);
        os.writeInt(posY);
        os.writeInt(targetX);
        os.writeInt(targetY);
        os.writeBoolean(active);
        if (target != null)
            os.writeInt(target.uid);
        else
            os.writeInt(-1);
        int iz = units.size();
        os.writeInt(iz);
        for (int i = 0; i < iz; i++)
            ((Entity) units.elementAt(i)).save(os);

        iz = effects.size();
        os.writeInt(iz);
        for (int i = 0; i < iz; i++)
            ((Resources) effects.elementAt(i)).save(os);

    }

    /**
     * The target is kept only as savedTargetId. linkTargets needs the enemy side's units, so it
     * must run after that side has been loaded too.
     */
    public void load(DataInputStream is) throws IOException {
        shownHealth = is.readInt();
        health = is.readInt();
        facing = is.readInt();
        posX = is.readInt();
        posY = is.readInt();
        targetX = is.readInt();
        targetY = is.readInt();
        active = is.readBoolean();
        savedTargetId = is.readInt();
        int count = is.readInt();
        units.removeAllElements();
        units.ensureCapacity(count);
        for (int i = 0; i < count; i++)
            units.addElement(GameContext.readFrom(is));

        count = is.readInt();
        effects.removeAllElements();
        effects.ensureCapacity(count);
        for (int i = 0; i < count; i++)
            effects.addElement(Resources.load(is));

    }

    /**
     * The side's own target takes the matching enemy. That scan does not break, so with duplicate
     * uids the lowest index wins.
     */
    public void linkTargets() {
        Side enemy = Game.scene.sideB == this ? Game.scene.sideA : Game.scene.sideB;
        int ix = units.size();
        while (--ix >= 0) {
            GameContext unit = (GameContext) units.elementAt(ix);
            // Ids with no matching enemy unit leave target as it was.
            if (unit.savedTargetUid >= 0) {
                int ej = enemy.units.size();
                while (--ej >= 0) {
                    GameContext t = (GameContext) enemy.units.elementAt(ej);
                    if (unit.savedTargetUid == t.uid) {
                        unit.target = t;
                        break;
                    }
                }
            }
        }
        if (savedTargetId >= 0) {
            int ej = enemy.units.size();
            while (--ej >= 0) {
                GameContext t = (GameContext) enemy.units.elementAt(ej);
                if (t.uid == savedTargetId)
                    target = t;
            }
        }
    }

}

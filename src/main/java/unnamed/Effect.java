package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One zone of the timing bar: the stretch (left, width screen pixels) where a shot hits target
 * for damage percent of its life. targetUid keeps the target over a save.
 */
public final class Effect {
    public GameContext target;
    public int targetUid;
    public int left;
    public int width;
    public int damage;

    public void setTarget(GameContext target) {
        this.target = target;
        targetUid = target.uid;
    }

    void save(DataOutputStream out) throws IOException {
        out.writeInt(targetUid);
        out.writeInt(left);
        out.writeInt(width);
        out.writeInt(damage);
    }

    /** A saved zone; its target is set again as the units load (GameContext.load). */
    static Effect read(DataInputStream in) throws IOException {
        Effect zone = new Effect();
        zone.targetUid = in.readInt();
        zone.left = in.readInt();
        zone.width = in.readInt();
        zone.damage = in.readInt();
        return zone;
    }
}

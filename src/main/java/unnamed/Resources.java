package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A bonus won by a kill (Controller.queueBonus): it works on its side as it enters, then shows
 * under the side's base for cntDown milliseconds. A subclass writes its save tag before save:
 * 0 StageOne, 1 StageThree, 2 StageTwo.
 */
public abstract class Resources {
    protected int cntDown;

    protected void enter(GameContext unit) {
        unit.owner.addEffect(this);
    }

    /** 1, 2 or 3: the bonus's icon in image 40. */
    protected abstract int getStageIndex();

    public void update() {
        cntDown -= 30;
        if (cntDown <= 0) {
            // a loaded bonus does not know its side
            Game.scene.sideA.removeEffect(this);
            Game.scene.sideB.removeEffect(this);
        }
    }

    /** Draws the icon under the base at (x, y) and returns the width it takes. */
    public int paint(Graphics g, int x, int y) {
        Display2.drawIcon(g, x, y + Display2.getFrameHeight(36, 0) + 2, 40, Display2.frameAt(getStageIndex() - 1, 0));
        return Display2.getFrameWidth(40, 0) + 2;
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(cntDown);
    }

    public static Resources load(DataInputStream in) throws IOException {
        Resources bonus = create(in.readInt());
        bonus.cntDown = in.readInt();
        return bonus;
    }

    /** The bonus of a save tag. */
    static Resources create(int tag) {
        switch (tag) {
            case 0:
                return new StageOne();
            case 1:
                return new StageThree();
            default:
                return new StageTwo();
        }
    }

    /** Puts a won bonus to work for the side to move, whose shot won it. */
    public static void queueEffect(Resources bonus) {
        bonus.enter((GameContext) Game.scene.current.units.firstElement());
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A shell in flight. It flies straight from the aiming unit's barrel to the target of its effect,
 * or, with no effect (a miss), to the ground where the shot fell on the bar; landing, it hits.
 */
public final class BaseSprite extends Entity {
    /** Flight speed, hundredths of a pixel a tick. */
    private static final int SPEED = 600;
    public Effect effect;
    private int kind;
    private int flight;

    /** Fires a shell of kind from the aiming unit for effect (null: a miss). */
    public static void launch(Effect effect, int kind) {
        Tuning arena = Game.scene.arena;
        GameContext shooter = arena.aiming;
        int aim = shooter.angle + shooter.turretAngle;
        BaseSprite shell = new BaseSprite();
        shell.effect = effect;
        shell.kind = kind;
        int[] muzzle = MathUtil.rotate(0, -1800, aim);
        shell.posX = shooter.posX + muzzle[0];
        shell.posY = shooter.posY + muzzle[1];
        int toX;
        int toY;
        if (effect != null) {
            toX = effect.target.posX;
            toY = effect.target.posY;
        } else {
            int[] fall = MathUtil.rotate(0, (int) (-GameContext.getRange() * Game.scene.shotOffset / 1200), aim);
            toX = shooter.posX + fall[0];
            toY = shooter.posY + fall[1];
        }
        shell.flight = Math.max(1, (int) Math.sqrt(MathUtil.distance(toX - shell.posX, toY - shell.posY)) / SPEED);
        shell.speedX = (toX - shell.posX) / shell.flight;
        shell.speedY = (toY - shell.posY) / shell.flight;
        arena.projectiles.addElement(shell);
        arena.camera.focus(shell, true);
    }

    /** The shell's kind: the frame its blast starts at. */
    public int getKind() {
        return kind;
    }

    public void update() {
        posX += speedX;
        posY += speedY;
        if (--flight > 0) {
            return;
        }
        removeFromWorld();
        Tuning arena = Game.scene.arena;
        // the blast is watched for a moment before the unit aims again
        arena.cooldown = 600;
        if (effect != null) {
            effect.target.onCollide(this);
        } else {
            Controller.spawnHit(posX, posY, kind, Game.scene.current.active);
        }
    }

    public void paint(Graphics g, int screenX, int screenY) {
        int drawX = posX / 100 - screenX;
        int drawY = posY / 100 - screenY;
        if (isVisible(drawX, drawY, 5)) {
            Display2.drawIcon(g, drawX, drawY, 5, 0);
        }
    }

    public int getSize() {
        return Display2.getFrameWidth(5, 0) * 100;
    }

    public void removeFromWorld() {
        super.removeFromWorld();
        Game.scene.arena.projectiles.removeElement(this);
    }

    public void save(DataOutputStream out) throws IOException {
        super.save(out);
        out.writeInt(kind);
        out.writeInt(flight);
        out.writeBoolean(effect != null);
        if (effect != null) {
            effect.save(out);
        }
    }

    protected void load(DataInputStream in) throws IOException {
        super.load(in);
        kind = in.readInt();
        flight = in.readInt();
        if (in.readBoolean()) {
            effect = Effect.read(in);
        }
    }

    static BaseSprite read(DataInputStream in) throws IOException {
        BaseSprite shell = new BaseSprite();
        shell.load(in);
        return shell;
    }
}

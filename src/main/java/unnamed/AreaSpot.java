package unnamed;

/**
 * A spot on the battlefield, in map pixels, that can follow an entity: the camera (the screen
 * shows the map from originX, originY) and the cursor (it marks the player's unit).
 */
public final class AreaSpot {
    public int centerX;
    public int centerY;
    public int originX;
    public int originY;
    public Entity unit;
    private boolean glide;
    private int shakeTime;
    private int shakeSize;

    /** Follows unit (null: stays where it is); glide eases the spot there rather than jumping. */
    public void focus(Entity unit, boolean glide) {
        this.unit = unit;
        this.glide = glide;
    }

    public void moveTo(int x, int y) {
        unit = null;
        centerX = x;
        centerY = y;
    }

    /** Shakes the origin for time milliseconds by up to size pixels. */
    void shake(int time, int size) {
        shakeTime = time;
        shakeSize = size;
    }

    void update() {
        if (unit != null) {
            int[] offset = unit.getOffset();
            int x = unit.posX / 100 + offset[0];
            int y = unit.posY / 100 + offset[1];
            if (glide) {
                // a quarter of the way each tick, and the last few pixels at once
                x = (x - centerX) / 4 == 0 ? x : centerX + (x - centerX) / 4;
                y = (y - centerY) / 4 == 0 ? y : centerY + (y - centerY) / 4;
            }
            centerX = x;
            centerY = y;
        }
        Tuning arena = Game.scene.arena;
        originX = Math.min(Math.max(centerX - (Display2.width >> 1), 0), arena.width - Display2.width);
        originY = Math.min(Math.max(centerY - (Display2.height >> 1), 0), arena.height - Display2.height);
        if (shakeTime > 0) {
            shakeTime -= 30;
            originX += MathUtil.randomBetween(-shakeSize, shakeSize);
            originY += MathUtil.randomBetween(-shakeSize, shakeSize);
        }
    }
}

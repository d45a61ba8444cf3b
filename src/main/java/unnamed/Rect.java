package unnamed;

/**
 * One collision rectangle of an entity: w by h pixels, centred (x, y) pixels from the entity's
 * position while the entity faces up; it turns with the entity in quarter turns.
 */
public final class Rect {
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /** The rectangle on e, in map pixels: left, top, right, bottom. */
    int[] bounds(Entity e) {
        int[] centre = MathUtil.rotate(x, y, MathUtil.wrap(e.angle + 45, 0, 360) / 90 * 90);
        boolean across = (MathUtil.wrap(e.angle + 45, 0, 360) / 90 & 1) != 0;
        int width = across ? h : w;
        int height = across ? w : h;
        int left = e.posX / 100 + centre[0] - width / 2;
        int top = e.posY / 100 + centre[1] - height / 2;
        return new int[] { left, top, left + width, top + height };
    }
}

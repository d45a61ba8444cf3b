package unnamed;

import java.util.Random;

/**
 * Arithmetic for the battle: angles are in degrees, 0 pointing up and growing clockwise, and a
 * heading is one of 16 directions 22.5 degrees apart.
 */
public final class MathUtil {
    /** The direction (0-15) that the last frameForAngle call chose. */
    public static int lastDirection;

    private static final Random random = new Random();

    /** v brought into [lo, hi) by adding or taking away whole ranges. */
    public static int wrap(int v, int lo, int hi) {
        int range = hi - lo;
        v = (v - lo) % range;
        return (v < 0 ? v + range : v) + lo;
    }

    public static int randomBelow(int n) {
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    /** A random number from lo to hi, both included. */
    public static int randomBetween(int lo, int hi) {
        return lo + randomBelow(hi - lo + 1);
    }

    /** (x, y) turned clockwise by deg degrees. */
    public static int[] rotate(int x, int y, int deg) {
        double a = Math.toRadians(deg);
        double sin = Math.sin(a);
        double cos = Math.cos(a);
        return new int[] { (int) Math.floor(x * cos - y * sin + 0.5), (int) Math.floor(x * sin + y * cos + 0.5) };
    }

    /** The clockwise angle (0-359) from the vector (x0, y0) to the vector (x1, y1). */
    public static int angleTo(int x0, int y0, int x1, int y1) {
        double a = Math.atan2(x1, -y1) - Math.atan2(x0, -y0);
        return wrap((int) Math.floor(Math.toDegrees(a) + 0.5), 0, 360);
    }

    /** The nearest of the 16 headings as an index, 0 up, 4 right. */
    private static int direction(int deg) {
        return wrap((wrap(deg, 0, 360) * 16 + 180) / 360, 0, 16);
    }

    /** The heading nearest to deg, in whole degrees. */
    public static int snapAngle(int deg) {
        return direction(deg) * 360 / 16;
    }

    /**
     * The frame of the image that shows the direction nearest to deg: direction d is column
     * d % columns, row d / columns. Sets lastDirection.
     */
    public static short frameForAngle(int deg, int image) {
        lastDirection = direction(deg);
        int columns = Math.max(1, Display2.getProperty(image, Display2.PROP_COLUMNS));
        return Display2.frameAt(lastDirection % columns, lastDirection / columns);
    }

    /** The squared length of (dx, dy). */
    public static long distance(long dx, long dy) {
        return dx * dx + dy * dy;
    }
}

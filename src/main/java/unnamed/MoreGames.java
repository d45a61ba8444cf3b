package unnamed;

/**
 * Stand-in for the publisher's "more games" portal, which cannot be had here: opening it only
 * marks the screen active, and any key closes it again so the game goes on where it was.
 */
public final class MoreGames {
    private static boolean active;

    public static void open(int command, int commandArg) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean handleKeyPress(int key, boolean repeated) {
        active = false;
        return true;
    }

    public static boolean handleKeyRelease(int key) {
        return false;
    }
}

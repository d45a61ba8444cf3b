package unnamed;

import static org.junit.Assert.fail;

import game.HG;

/**
 * Starts the game in MicroEmulator's headless host, as a user's start does, and presses the host's
 * keys through the canvas's own handling (KeyInput.setKeyState).
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits for the first question (menu 12). */
    static void start() {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.HG", "--propertiesjad", "HG.jad" });
        waitFor("the first question", () -> menuIs(12));
    }

    /** Starts the MIDlet, answers the sound question with no and waits for the main menu. */
    static void startToMainMenu() {
        start();
        key(SOFT_RIGHT);
        waitFor("the main menu", () -> menuIs(6));
    }

    static boolean menuIs(int state) {
        Menu m = HG.getActiveMenu();
        return m != null && m.stateIndex == state && HG.systemState == 1;
    }

    static void key(int code) {
        KeyInput.setKeyState(code, true);
        sleep(60);
        KeyInput.setKeyState(code, false);
        sleep(150);
    }

    static void hold(int code, int millis) {
        KeyInput.setKeyState(code, true);
        sleep(millis);
        KeyInput.setKeyState(code, false);
        sleep(150);
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

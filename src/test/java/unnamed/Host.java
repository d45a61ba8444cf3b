package unnamed;

import static org.junit.Assert.fail;

import game.HG;

import java.lang.reflect.Field;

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

    /** From the main menu, starts entry (0 one player, 1 two players) and plays until its first turn is on. */
    static void startGame(int entry) {
        select(entry);
        key(FIRE);
        waitFor("the battle", () -> HG.systemState == 0 && Game.scene != null && Game.scene.state == 3 && Game.scene.started);
        key(FIRE);
        waitFor("the first turn", () -> Game.scene.state == 4 && Game.scene.arena.active != null);
    }

    /** Quits the game through the pause menu, answering its dialog with answer (the left soft key saves). */
    static void quitGame(int answer) {
        key(SOFT_RIGHT);
        waitFor("the pause menu", () -> menuIs(11));
        key(DOWN);
        key(FIRE);
        waitFor("the quit dialog", () -> menuIs(16));
        key(answer);
        waitFor("the main menu", () -> menuIs(6));
    }

    /** The enemy of the side to move. */
    static Side enemy() {
        return Game.scene.current == Game.scene.sideA ? Game.scene.sideB : Game.scene.sideA;
    }

    /** Puts unit 100 pixels ahead of the active unit's turret. */
    static void placeInLineOfFire(GameContext unit) {
        GameContext shooter = Game.scene.arena.active;
        int[] ahead = MathUtil.rotate(0, -10000, shooter.angle + shooter.turretAngle);
        unit.posX = shooter.posX + ahead[0];
        unit.posY = shooter.posY + ahead[1];
        unit.prevX = unit.posX;
        unit.prevY = unit.posY;
    }

    /** Aims with fire, starts the timing bar and stops it on the zone of target: the shot is on its way. */
    static void shootAt(GameContext target) {
        key(FIRE);
        waitFor("aiming", () -> Game.scene.arena.phase == 2 && zoneOf(target) != null);
        Effect zone = zoneOf(target);
        int bar = Game.scene.slotCount * Display2.getFrameWidth(31, 0);
        int barLeft = (Display2.width - bar) / 2;
        int centre = (zone.left + zone.width / 2 - barLeft) * 1200 / bar;
        key(FIRE);
        waitFor("the timing bar", () -> Game.scene.arena.phase == 3);
        Game.scene.rotation = centre - 60;
        waitFor("the marker on the zone", () -> Math.abs(Game.scene.shotOffset - centre) <= 60);
        key(FIRE);
        waitFor("the shell", () -> Game.scene.arena.phase == 100);
    }

    private static Effect zoneOf(GameContext target) {
        synchronized (Game.scene.effects) {
            for (int i = 0; i < Game.scene.effects.size(); i++) {
                Effect zone = (Effect) Game.scene.effects.elementAt(i);
                if (zone.target == target) {
                    return zone;
                }
            }
        }
        return null;
    }

    /** Moves the selection of the active menu down to item index. */
    static void select(int index) {
        Menu menu = HG.getActiveMenu();
        while (menu.getSelectedItem() != menu.getItem(index)) {
            key(DOWN);
        }
    }

    static boolean menuIs(int state) {
        Menu m = HG.getActiveMenu();
        return m != null && m.stateIndex == state && HG.systemState == 1;
    }

    static void key(int code) {
        hold(code, 60);
    }

    /**
     * Presses the key for millis and waits until KeyInput has handled the press and the release,
     * so that a slow frame never sees two presses at once (it would handle only the higher key).
     */
    static void hold(int code, int millis) {
        KeyInput.setKeyState(code, true);
        sleep(millis);
        KeyInput.setKeyState(code, false);
        waitFor("the key to be handled", () -> keyBits("pressedKeys") == 0 && keyBits("heldKeys") == 0);
        sleep(60);
    }

    private static int keyBits(String name) {
        try {
            Field field = KeyInput.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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

/*
 * Each test plays briefly, takes a text snapshot of the battle, quits with the save answer and
 * continues from the same main-menu entry, then compares the new scene's snapshot with the old
 * one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import game.HG;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game quit with save and continued from the main menu comes back as it was left. */
public class SaveTest {
    @BeforeClass
    public static void start() {
        Host.startToMainMenu();
    }

    private static String snapshot() {
        BaseScreen s = Game.scene;
        StringBuffer b = new StringBuffer();
        // One string lets a single assertEquals show every difference: the side to move, the scene
        // state and the arena phase, then for each side its health and each unit's position,
        // angles and life.
        b.append(s.current == s.sideA).append(' ').append(s.state).append(' ').append(s.arena.phase);
        Side[] sides = { s.sideA, s.sideB };
        for (int k = 0; k < sides.length; k++) {
            b.append(" | ").append(sides[k].health);
            for (int i = 0; i < sides[k].units.size(); i++) {
                GameContext u = (GameContext) sides[k].units.elementAt(i);
                b.append(' ').append(u.posX).append(',').append(u.posY).append(',').append(u.angle)
                    .append(',').append(u.turretAngle).append(',').append(u.life);
            }
        }
        return b.toString();
    }

    private static void saveAndContinue(int entry) {
        Host.startGame(entry);
        // Driving and turning here, and an enemy life of 4000 below, make the snapshot differ from
        // a fresh game, so a continue that ignored the save would fail.
        Host.hold(Host.UP, 400);
        Host.key(Host.RIGHT);
        GameContext unit = Game.scene.arena.active;
        Host.waitFor("the unit to stop", () -> unit.spin == 0);
        ((GameContext) Host.enemy().units.elementAt(1)).life = 4000;
        String before = snapshot();
        BaseScreen scene = Game.scene;

        Host.quitGame(Host.SOFT_LEFT);

        Host.select(entry);
        Host.key(Host.FIRE);
        // The continue dialog is menu 7 for entry 0 and menu 8 for entry 1, and its left soft key
        // continues.
        Host.waitFor("the continue dialog", () -> Host.menuIs(7 + entry));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("the continued game", () -> HG.systemState == 0 && Game.scene != scene && Game.scene.state == 4);
        assertNotSame(scene, Game.scene);
        assertEquals(before, snapshot());

        Host.quitGame(Host.SOFT_RIGHT);
    }

    @Test
    public void aTwoPlayerGameComesBack() {
        saveAndContinue(1);
    }

    @Test
    public void aOnePlayerGameComesBack() {
        saveAndContinue(0);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.HG;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two-player game, played from the main menu through the host's keys. */
public class BattleTest {
    @BeforeClass
    public static void start() {
        Host.startToMainMenu();
    }

    @Test
    public void aTurnMovesAUnitAndAShotTakesLife() {
        Host.startGame(1);
        assertTrue(Game.scene instanceof GameScreen);
        assertTrue(Game.menuOpen);
        Side side = Game.scene.current;
        GameContext unit = Game.scene.arena.active;
        int x = unit.posX;
        int y = unit.posY;
        Host.hold(Host.UP, 500);
        Host.waitFor("the unit to stop", () -> unit.spin == 0);
        assertTrue(unit.posX != x || unit.posY != y);
        int energy = side.health;
        assertTrue(energy < 10000 && (10000 - energy) % 22 == 0);

        GameContext target = (GameContext) Host.enemy().units.elementAt(0);
        Host.placeInLineOfFire(target);
        Host.shootAt(target);
        assertEquals(energy - 5000, side.health);
        Host.waitFor("the hit", () -> target.life < 10000);
        assertTrue(target.life > 0);

        // a unit at no life is destroyed: it leaves its side and a wreck stays
        int obstacles = Game.scene.arena.obstacles.size();
        target.life = 0;
        Host.waitFor("the destruction", () -> !Host.enemy().units.contains(target));
        // the game thread adds the wreck just after it drops the unit
        Host.waitFor("the wreck", () -> Game.scene.arena.obstacles.size() == obstacles + 1);

        // the turn passes when the energy shown reaches 0
        side.health = 0;
        Host.waitFor("the next turn", () -> Game.scene.current != side && Game.scene.state == 3);
        assertEquals(10000, Game.scene.current.health);

        // the round ends when a side has no units; after a side's second win the game returns to
        // the main menu
        Side loser = Game.scene.current;
        for (int round = 1; round <= 2; round++) {
            while (loser.units.size() > 0) {
                ((GameContext) loser.units.elementAt(0)).destroy();
            }
            Host.waitFor("the round's end", () -> Game.scene.state == 5 && Game.scene.started);
            Host.key(Host.FIRE);
            if (round == 1) {
                Host.waitFor("the next round", () -> Game.scene.state == 3 && Game.scene.started && loser.units.size() == 3);
            }
        }
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertFalse(Game.menuOpen);
    }

    @Test
    public void theCheatCodeOpensTheCheatMenuAndItsTogglesRuleTheDamage() {
        Host.startGame(1);
        // in play, the host's pause opens the pause menu
        HG.instance.pauseApp();
        Host.waitFor("the pause menu", () -> Host.menuIs(11));
        assertTrue(HG.isPaused());
        int[] code = { '*', '1', '3', '3', '7', '*' };
        for (int i = 0; i < code.length; i++) {
            Host.key(code[i]);
        }
        Host.waitFor("the cheat menu", () -> Host.menuIs(15));
        Host.select(2);
        Host.key(Host.FIRE);
        assertTrue(Game.noDamage);
        Host.waitFor("the pause menu", () -> Host.menuIs(11));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the battle", () -> HG.systemState == 0);
        assertFalse(HG.isPaused());

        GameContext target = (GameContext) Host.enemy().units.elementAt(0);
        Host.placeInLineOfFire(target);
        Host.shootAt(target);
        Host.waitFor("the shell to land", () -> Game.scene.arena.projectiles.isEmpty());
        Host.sleep(200);
        assertEquals(10000, target.life);
        Game.noDamage = false;

        Host.quitGame(Host.SOFT_RIGHT);
    }
}

/*
 * Plays one-player games from the main menu and checks the computer side's turn, how its unit
 * picks a target, and how scores are saved, listed and reset. All tests share the static Game
 * scene and the app started once in start, so each test returns to the menus before it ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.HG;

import org.junit.BeforeClass;
import org.junit.Test;

/** The one-player game against the computer, and the scores. */
public class TowerTest {
    /**
     * Runs once for the class, so each test begins wherever the previous one left the app.
     */
    @BeforeClass
    public static void start() {
        Host.startToMainMenu();
    }

    /**
     * Moves the selection to index 2 and fires it, then waits for menu 9; both callers are at menu
     * 6 when they call it.
     */
    private static void openScores() {
        Host.select(2);
        Host.key(Host.FIRE);
        Host.waitFor("the scores", () -> Host.menuIs(9));
    }

    @Test
    public void theComputersTurnEndsInAShot() {
        Host.startGame(0);
        assertTrue(Game.scene instanceof Tower);
        Side player = Game.scene.sideA;
        Side computer = Game.scene.sideB;
        assertEquals(player, Game.scene.current);

        // the player's units wait in front of the computer's
        GameContext first = (GameContext) computer.units.elementAt(0);
        // For i = 0, 1 and 2 the player's units get y offsets of -3000, 0 and +3000, all 9000 to
        // the right of the computer's first unit.
        for (int i = 0; i < player.units.size(); i++) {
            GameContext unit = (GameContext) player.units.elementAt(i);
            unit.posX = first.posX + 9000;
            unit.posY = first.posY + (i - 1) * 3000;
        }
        player.health = 0;
        Host.waitFor("the computer's turn", () -> Game.scene.current == computer && Game.scene.state == 4);
        Host.waitFor("the computer's shot", () -> Game.scene.arena.phase == 100);
        assertTrue(computer.health <= 5000);
        assertTrue(Game.scene.arena.aiming.owner == computer);

        Host.quitGame(Host.SOFT_RIGHT);
    }

    @Test
    public void theComputerFiresOnAnEnemyAtCloseRangeAndFindsOneWithNoPreferredTarget() {
        Host.startGame(0);
        // With the pause menu up, the unit's mode is set and think is called by hand, twice, with
        // different side targets.
        HG.instance.pauseApp();
        Host.waitFor("the pause menu", () -> Host.menuIs(11));
        Side computer = Game.scene.sideB;
        GameContext unit = (GameContext) computer.units.elementAt(0);
        // First case: with no side target, think still picks an enemy and moves the unit from mode
        // 1 to 2.
        computer.target = null;
        unit.setMode(1, null);
        unit.think();
        assertEquals(2, unit.mode);
        assertNotNull(unit.target);

        // Second case: the side target is 1000000 away while another enemy sits 5 to the right,
        // and think takes the near one and switches to mode 3.
        GameContext near = (GameContext) Game.scene.sideA.units.elementAt(0);
        computer.target = (GameContext) Game.scene.sideA.units.elementAt(1);
        computer.target.posX = unit.posX + 1000000;
        near.posX = unit.posX + 5;
        near.posY = unit.posY;
        unit.setMode(1, null);
        unit.think();
        assertEquals(3, unit.mode);
        assertEquals(near, unit.target);

        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.waitFor("the quit dialog", () -> Host.menuIs(16));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
    }

    @Test
    public void aLostGameRecordsItsScoresWhichTheScoresMenuListsAndResets() {
        // A save with true is used here as a reset; the two later saves keep the best of each
        // field, so 500, 10 and 2 come from the first and level 3 from the second.
        Game.saveScores(0, 0, 0, 0, true);
        Game.saveScores(500, 1, 10, 2, false);
        Game.saveScores(200, 3, 5, 1, false);
        assertTrue(Game.loadScores());
        assertEquals(500, Game.highScore);
        assertEquals(3, Game.bestLevel);
        assertEquals(10, Game.bestTime);
        assertEquals(2, Game.bestKills);
        Game.saveScores(0, 0, 0, 0, true);

        Host.startGame(0);
        Side player = Game.scene.sideA;
        // The loop ends only because destroy takes each unit out of units.
        while (player.units.size() > 0) {
            ((GameContext) player.units.elementAt(0)).destroy();
        }
        Host.waitFor("the game's end", () -> Game.scene.state == 5 && Game.scene.started);
        Host.key(Host.FIRE);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        // The lost game records level 1 over the reset value of 0.
        assertEquals(1, Game.bestLevel);

        openScores();
        // four labels, four values and three spacers
        assertEquals(11, HG.getActiveMenu().getItemCount());
        // The left soft key opens menu 10, whose left soft key clears the records.
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("the reset dialog", () -> Host.menuIs(10));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertEquals(0, Game.bestLevel);
        openScores();
        // With nothing recorded, the scores menu holds a single item.
        assertEquals(1, HG.getActiveMenu().getItemCount());
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
    }
}

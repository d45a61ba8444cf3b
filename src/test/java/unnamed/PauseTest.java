/*
 * Checks the screens that replace a menu: the host's pause outside play, a screen rotation and the
 * more-games screen, with each test ending on the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.HG;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {
    @BeforeClass
    public static void start() {
        Host.startToMainMenu();
    }

    @Test
    public void theHostsPauseOutsidePlayWaitsForKeyOne() {
        HG.instance.pauseApp();
        Host.waitFor("the pause screen", () -> HG.systemState == 2);
        // outside play, the host's resume leaves the pause screen up
        HG.instance.resumeApp();
        // The wait gives the game thread frames in which it could leave the pause screen, so the
        // asserts can show that it did not; only the fire key below leaves it.
        Host.sleep(150);
        assertEquals(2, HG.systemState);
        assertTrue(HG.isPaused());

        Host.key(Host.FIRE);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertFalse(HG.isPaused());
    }

    @Test
    public void aRotationShowsItsMessageAndASecondClearsIt() {
        int w = Display2.width;
        int h = Display2.height;
        // Swapping width and height reports a rotation (state 9), and restoring them clears it
        // without leaving the game paused.
        HG.handleSizeChanged(h, w);
        Host.waitFor("the rotation message", () -> HG.systemState == 9);
        HG.handleSizeChanged(w, h);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertFalse(HG.isPaused());
    }

    @Test
    public void theMoreGamesScreenClosesOnAKey() {
        HG.handleCommand(HG.CMD_TARGET_MOREGAMES | 1, 0);
        Host.waitFor("the more-games screen", () -> HG.systemState == 10);
        Host.key(Host.FIRE);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertFalse(MoreGames.isActive());
    }
}

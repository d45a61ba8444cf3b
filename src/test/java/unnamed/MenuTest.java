/*
 * Drives the main menu and its submenus through Host's keys. The host starts once for the class,
 * and every test ends back on the main menu (menu 6), so any test can start from there in any
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.HG;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() {
        Host.startToMainMenu();
    }

    private static Menu menu() {
        return HG.getActiveMenu();
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() {
        Host.select(0);
        Host.key(Host.DOWN);
        assertEquals(menu().getItem(1), menu().getSelectedItem());
        // From item 1 the first up reaches item 0, and the second wraps to item 6, the last; down
        // from there wraps back to item 0.
        Host.key(Host.UP);
        Host.key(Host.UP);
        assertEquals(menu().getItem(6), menu().getSelectedItem());
        Host.key(Host.DOWN);
        assertEquals(menu().getItem(0), menu().getSelectedItem());
    }

    @Test
    public void aButtonRunsItsCommandAndBackReturns() {
        // Entry 5 opens the about menu (5), and on the way back the main menu still has item 5
        // selected, as the last assert checks.
        Host.select(5);
        // the left soft key runs the selected entry as fire does
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("the about menu", () -> Host.menuIs(5));
        // (c) year, text 87, text 0 and the MIDlet-Version of the build
        assertEquals(4, menu().getItemCount());
        assertEquals("1.0.0", HG.instance.getAppProperty("MIDlet-Version"));

        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertEquals(menu().getItem(5), menu().getSelectedItem());
    }

    @Test
    public void aMenuWithNoItemsTakesKeys() {
        // menu 13's record holds no items
        HG.handleCommand(0x500D, -1);
        Host.waitFor("the empty menu", () -> Host.menuIs(13));
        // An empty menu offers no left command (-1), and handleKey returns false for both key 12
        // and key 5.
        assertEquals(-1, menu().getLeftCommandType());
        assertFalse(menu().handleKey(12, false, false));
        assertFalse(menu().handleKey(5, false, false));
        HG.popMenu();
        Host.waitFor("the main menu", () -> Host.menuIs(6));
    }

    @Test
    public void theExitDialogGoesBackWithTheRightSoftKey() {
        Host.select(6);
        Host.key(Host.FIRE);
        Host.waitFor("the exit dialog", () -> Host.menuIs(17));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
    }

    @Test
    public void theControlsPageNamesTheHostsKeys() {
        // The help menu is menu 0, and its item 3 opens the controls page (menu 4); each right
        // soft key below goes up one level.
        assertEquals("Up, 2:\nDrive forward \n\n", KeyInput.describeKeys(2, 1));
        Host.select(4);
        Host.key(Host.FIRE);
        Host.waitFor("the help menu", () -> Host.menuIs(0));
        Host.select(3);
        Host.key(Host.FIRE);
        Host.waitFor("the controls page", () -> Host.menuIs(4));
        assertTrue(menu().getItem(2) instanceof GaugeItem);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the help menu", () -> Host.menuIs(0));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
    }
}

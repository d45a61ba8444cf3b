/*
 * Drives the app from launch through the first prompt into the main menu, checking the prompt's
 * soft-key command types and the main menu's starting state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import game.HG;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheSoundQuestionThenTheMainMenu() {
        Host.start();
        Menu question = HG.getActiveMenu();
        assertEquals(1, question.getLeftCommandType());
        assertEquals(0, question.getRightCommandType());

        // Answering the prompt with the left soft key is what leads on to menu 6.
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        Menu main = HG.getActiveMenu();
        assertEquals(7, main.getItemCount());
        assertEquals(main.getItem(0), main.getSelectedItem());
        assertEquals("One player", KeyNames.getString(62));
        assertEquals(100, HG.getOption(4));
    }
}

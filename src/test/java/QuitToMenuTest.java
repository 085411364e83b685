/*
 * From inside level 0, opens the pause menu with BACK and quits through a confirm screen. Backing
 * out of that screen keeps the pause selection. Confirming quits to the main menu with game state
 * 0 and menu track 0, and a new level can then be started.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitToMenuTest {
    @Test
    public void quitAsksFirstThenReturnsToTheMainMenu() {
        Program.toLevel();
        Program.press(Program.BACK);
        Program.press(Program.RIGHT);
        assertEquals(11, Program.menu.currentItems[Program.menu.selected][0]);
        Program.press(Program.FIRE);
        assertEquals(8, Program.menu.screen);
        // BACK from confirm screen 8 returns to screen 5 with row 3 still selected.
        Program.press(Program.BACK);
        assertEquals(5, Program.menu.screen);
        assertEquals(3, Program.menu.selected);
        Program.press(Program.FIRE);
        Program.press(Program.FIRE);
        assertEquals(0, Program.menu.screen);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(0, Settings.track);
        // The game can be played again from the main menu.
        Program.fromMainMenuToLevel();
    }
}

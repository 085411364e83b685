/*
 * Checks the round trip between a level and its menu. Back stores gameState 10 in savedState and
 * switches to state 0, screen 5, entry 2 and the menu track. Back again restores state 10 and the
 * level-group track 1, and leaves resumed cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void backOpensTheInGameMenuAndBackThereResumesTheLevel() {
        Program.toLevel();
        Program.press(Program.BACK);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(5, Program.menu.screen);
        assertEquals(2, Program.menu.selected);
        assertEquals(10, Program.canvas.savedState);
        assertEquals(0, Settings.track);
        Program.press(Program.BACK);
        assertEquals(10, GameCanvas.gameState);
        assertEquals(1, Settings.track);
        assertFalse(Program.canvas.resumed);
        // The same level goes on and its back key works again.
        assertEquals(0, Program.canvas.levelIndex);
        Program.press(Program.BACK);
        assertEquals(5, Program.menu.screen);
    }
}

/*
 * Checks the state right after start: the sound prompt with item 39 selected, game state 0, and
 * only level 0 open.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnTheSoundPromptWithLevelZeroOpen() {
        Program.start();
        // Two frames make sure the first update has run before anything is read.
        Program.frames(2);
        assertEquals(10, Program.menu.screen);
        assertEquals(0, GameCanvas.gameState);
        assertEquals(39, Program.menu.currentItems[Program.menu.selected][0]);
        assertTrue(GameCanvas.unlocked[0]);
        assertFalse(GameCanvas.unlocked[1]);
    }
}

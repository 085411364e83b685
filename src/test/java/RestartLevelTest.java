/*
 * From inside level 0, picks restart on the pause menu, backs out of its confirm screen once, then
 * confirms. The test checks that the same level 0 is running again with track 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RestartLevelTest {
    @Test
    public void restartAsksFirstThenRestartsTheSameLevel() {
        Program.toLevel();
        Program.press(Program.BACK);
        Program.press(Program.RIGHT);
        Program.press(Program.RIGHT);
        // Two RIGHTs from where BACK leaves the selection land on the item with text id 79.
        assertEquals(79, Program.menu.currentItems[Program.menu.selected][0]);
        Program.press(Program.FIRE);
        assertEquals(13, Program.menu.screen);
        Program.press(Program.BACK);
        assertEquals(5, Program.menu.screen);
        Program.press(Program.FIRE);
        Program.press(Program.FIRE);
        assertEquals(10, GameCanvas.gameState);
        assertEquals(0, Program.canvas.levelIndex);
        assertEquals(1, Settings.track);
    }
}

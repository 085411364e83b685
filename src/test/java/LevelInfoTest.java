/*
 * With level 1 unlocked, goes from extras (entry 3) to level select, moves right to level 1 and
 * fires. Screen 12 must show text 87, the same text getLevelText(1) returns, and two back presses
 * must step back through level select to extras.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelInfoTest {
    @Test
    public void fireOnALevelShowsItsTextAndBackReturnsToLevelSelect() {
        Program.toMainMenu();
        GameCanvas.unlocked[1] = true;
        Program.choose(3);
        Program.press(Program.FIRE);
        assertEquals(2, Program.menu.screen);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        Program.press(Program.RIGHT);
        Program.press(Program.FIRE);
        assertEquals(12, Program.menu.screen);
        assertEquals(Text.strings[87], String.join(" ", Program.canvas.textLines));
        Program.press(Program.BACK);
        assertEquals(2, Program.menu.screen);
        Program.press(Program.BACK);
        assertEquals(11, Program.menu.screen);
    }
}

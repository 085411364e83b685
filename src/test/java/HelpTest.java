/*
 * Checks that help (entry 4) shows aboutLines on screen 7 and that back returns to the menu with
 * entry 4 still selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpTextScrollsAndBackReturnsToTheMainMenu() {
        Program.toMainMenu();
        Program.choose(4);
        assertEquals(7, Program.menu.screen);
        assertSame(Program.menu.aboutLines, Program.canvas.textLines);
        // updateText scrolls only in state 2, so down is held for ten frames only after the box
        // has fully opened.
        Program.waitFor(() -> Program.canvas.textState == 2);
        Program.canvas.keyPressed(Program.DOWN);
        Program.frames(10);
        Program.canvas.keyReleased(Program.DOWN);
        assertTrue(Program.canvas.textScroll > 0);
        Program.press(Program.BACK);
        assertEquals(0, Program.menu.screen);
        assertEquals(4, Program.menu.selected);
    }
}

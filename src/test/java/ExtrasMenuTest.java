/*
 * Checks that main-menu entry 3 opens the extras screen (11) with four items, the second reading
 * "Level messages", and that back returns to the main menu with entry 3 still selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExtrasMenuTest {
    @Test
    public void extrasOpensItsThreeChoicesAndBackReturns() {
        Program.toMainMenu();
        Program.choose(3);
        assertEquals(11, Program.menu.screen);
        assertEquals(4, Program.menu.currentItems.length);
        Program.press(Program.RIGHT);
        assertEquals("Level messages", Text.strings[Program.menu.currentItems[Program.menu.selected][0]]);
        Program.press(Program.BACK);
        assertEquals(0, Program.menu.screen);
        assertEquals(3, Program.menu.selected);
    }
}

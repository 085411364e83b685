/*
 * Checks character select: main-menu entry 1 opens screen 3 with four items, and back returns to
 * screen 0. Fire on the item one right press away, expected to read "Hare", stores chosenCharacter
 * 1 and opens level select (screen 2). Back from there, once the slot is ready, returns to screen
 * 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CharacterSelectTest {
    @Test
    public void fireTakesOneOfThreeAndOpensLevelSelectAndBackReturns() {
        Program.toMainMenu();
        Program.choose(1);
        assertEquals(3, Program.menu.screen);
        assertEquals(4, Program.menu.currentItems.length);
        Program.press(Program.BACK);
        assertEquals(0, Program.menu.screen);
        Program.press(Program.FIRE);
        Program.press(Program.RIGHT);
        assertEquals("Hare", Text.strings[Program.menu.currentItems[Program.menu.selected][0]]);
        Program.press(Program.FIRE);
        assertEquals(2, Program.menu.screen);
        assertEquals(1, MainMenu.chosenCharacter);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        Program.press(Program.BACK);
        assertEquals(3, Program.menu.screen);
    }
}

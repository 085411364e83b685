/*
 * Drives the main menu with arrow keys and checks three things: the selection index, the bar text
 * that Text.strings gives for column 0 of the selected item row, and where the cursor settles once
 * it has slid.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void cursorWrapsOverTheSixIconsAndTheBarNamesTheSelectedOne() {
        Program.toMainMenu();
        assertEquals(1, Program.menu.selected);
        // The selection runs 1 to 6 and wraps, so LEFT from 1 gives 6 and DOWN from 6 gives 1
        // again.
        Program.press(Program.LEFT);
        assertEquals(6, Program.menu.selected);
        assertEquals("Exit", Text.strings[Program.menu.currentItems[Program.menu.selected][0]]);
        Program.press(Program.DOWN);
        assertEquals(1, Program.menu.selected);
        // A tap released before the next update still counts.
        synchronized (Program.canvas) {
            Program.canvas.keyPressed(Program.RIGHT);
            Program.canvas.keyReleased(Program.RIGHT);
        }
        // Two frames let an update see the tap, which moves the selection from 1 to 2.
        Program.frames(2);
        assertEquals("Sound", Text.strings[Program.menu.currentItems[Program.menu.selected][0]]);
        Program.frames(5);
        // The cursor has slid to the centre of the selected icon.
        assertEquals(Program.menu.currentItems[2][2] + 11, Program.menu.cursor.getX());
        assertEquals(Program.menu.currentItems[2][3] + 11, Program.menu.cursor.getY());
    }
}

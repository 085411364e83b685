/*
 * Checks that info (entry 5) opens screen 6, whose wrapped lines join into the version text, and
 * that back returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InfoTest {
    @Test
    public void infoShowsTheVersionFromTheJadAndBackReturns() {
        Program.toMainMenu();
        Program.choose(5);
        assertEquals(6, Program.menu.screen);
        assertEquals("Version 1.0.0", String.join(" ", Program.canvas.textLines));
        Program.press(Program.BACK);
        assertEquals(0, Program.menu.screen);
    }
}

/*
 * From a running level, back opens the in-game menu, where fire on the preselected entry toggles
 * sound: the music stops (track -1) and then the menu track 0 comes back. Help, one entry to the
 * left, returns to the in-game menu (screen 5) with entry 1 still selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InGameHelpSoundTest {
    @Test
    public void helpReturnsToTheInGameMenuAndSoundFlipsThere() {
        Program.toLevel();
        Program.press(Program.BACK);
        Program.press(Program.FIRE);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(-1, Settings.track);
        Program.press(Program.FIRE);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(0, Settings.track);
        Program.press(Program.LEFT);
        Program.press(Program.FIRE);
        assertEquals(7, Program.menu.screen);
        Program.press(Program.BACK);
        assertEquals(5, Program.menu.screen);
        assertEquals(1, Program.menu.selected);
    }
}

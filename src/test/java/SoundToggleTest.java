/*
 * Firing the main menu's row 2 flips sound and writes the flag to byte 0 of the settings record.
 * Turning sound off stops the menu track (-1), and turning it back on restarts track 0. The menu
 * stays on screen 0 throughout.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundToggleTest {
    @Test
    public void soundIconFlipsSoundStopsOrStartsTheMenuMusicAndSaves() throws Exception {
        Program.toMainMenu();
        assertEquals(0, Settings.track);
        Program.choose(2);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(-1, Settings.track);
        assertEquals(0, RecordStore.openRecordStore("settings", false).getRecord(1)[0]);
        // The selection is still on row 2, so a second FIRE flips the flag back.
        Program.press(Program.FIRE);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(0, Settings.track);
        assertEquals(1, RecordStore.openRecordStore("settings", false).getRecord(1)[0]);
        assertEquals(0, Program.menu.screen);
    }
}

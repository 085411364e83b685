/*
 * On the sound prompt, RIGHT and LEFT switch between items 39 and 40. FIRE on 40 turns sound off,
 * sets track to -1 and opens screen 4. The choice is written at once to the first byte of record 1
 * in the "settings" store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundPromptTest {
    @Test
    public void rightPicksOffAndFireSavesItAndOpensTheIntro() throws Exception {
        Program.start();
        Program.waitFor(() -> Program.menu.screen == 10);
        Program.press(Program.RIGHT);
        assertEquals(40, Program.menu.currentItems[Program.menu.selected][0]);
        Program.press(Program.LEFT);
        assertEquals(39, Program.menu.currentItems[Program.menu.selected][0]);
        Program.press(Program.RIGHT);
        Program.press(Program.FIRE);
        assertEquals(4, Program.menu.screen);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(-1, Settings.track);
        // Byte 0 is 0 here for sound off; SoundToggleTest shows 1 for on.
        assertEquals(0, RecordStore.openRecordStore("settings", false).getRecord(1)[0]);
    }
}

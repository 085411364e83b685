/*
 * Checks that exit first asks (screen 9), that back returns to the menu, and that fire there ends
 * the canvas loop after saving the settings. Vibration is switched off just before the final
 * press, so byte 1 of record 1 shows the save happened at that moment.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksFirstBackReturnsAndFireSavesAndEndsTheMidlet() throws Exception {
        Program.toMainMenu();
        Program.choose(6);
        assertEquals(9, Program.menu.screen);
        Program.press(Program.BACK);
        assertEquals(0, Program.menu.screen);
        Program.press(Program.FIRE);
        assertEquals(9, Program.menu.screen);
        GameCanvas.vibrationEnabled = false;
        Program.canvas.keyPressed(Program.FIRE);
        Program.waitFor(() -> !Program.canvas.running);
        assertEquals(0, RecordStore.openRecordStore("settings", false).getRecord(1)[1]);
        int frame = GameCanvas.frameCounter;
        Thread.sleep(300);
        // Allows one extra frame for the pass that was already running when the loop flag cleared.
        assertTrue(GameCanvas.frameCounter <= frame + 1);
    }
}

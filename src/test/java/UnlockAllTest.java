/*
 * Runs the unlock-all purchase against the local request server. An unpaid reply gives screen 14
 * and leaves level 1 locked. After paid is set, the same choice gives screen 15, opens all 12
 * levels and saves them. Once the server has stopped, the same choice still succeeds.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UnlockAllTest {
    @Test
    public void unpaidIsRefusedPaidUnlocksAndSavesAllThenNoRequestIsNeeded() throws Exception {
        HttpServer server = RequestServer.start(8077, "stubs/messages.txt");
        Program.toMainMenu();
        // The first choose(3) opens the submenu, and the second fires its row 3.
        Program.choose(3);
        Program.choose(3);
        assertEquals(14, Program.menu.screen);
        assertFalse(GameCanvas.unlocked[1]);
        Program.press(Program.BACK);
        assertEquals(11, Program.menu.screen);
        RequestServer.paid = true;
        Program.choose(3);
        assertEquals(15, Program.menu.screen);
        byte[] saved = RecordStore.openRecordStore("settings", false).getRecord(1);
        for (int k = 0; k < 12; k++) {
            assertTrue(GameCanvas.unlocked[k]);
            // Levels 0 to 11 are stored as bytes 2 to 13 of record 1; for example, level 5 is byte
            // 7.
            assertEquals(1, saved[2 + k]);
        }
        Program.press(Program.BACK);
        // With no server at all, the success box still shows: no request is sent.
        server.stop(0);
        Program.choose(3);
        assertEquals(15, Program.menu.screen);
    }
}

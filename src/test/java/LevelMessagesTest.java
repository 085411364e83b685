/*
 * Fetches a level message through extras twice. With no server listening, it must end on the error
 * box (screen 14) with requestFailed false. Against a stub server on port 8077 serving
 * stubs/messages.txt, the reply must appear as the level text on screen 12 with requestActive
 * false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelMessagesTest {
    /**
     * Opens level select from extras entry 2, waits for its slot, then fires on the selected
     * level.
     */
    static void fireOnLevel() {
        Program.choose(2);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        Program.press(Program.FIRE);
    }

    @Test
    public void aFailedRequestShowsTheErrorBoxAndTheReplyGivesTheMessage() throws Exception {
        Program.toMainMenu();
        Program.choose(3);
        // No server yet.
        fireOnLevel();
        assertEquals(14, Program.menu.screen);
        assertSame(Program.menu.errorLines, Program.canvas.textLines);
        assertFalse(GameCanvas.requestFailed);
        Program.press(Program.BACK);
        assertEquals(11, Program.menu.screen);
        RequestServer.start(8077, "stubs/messages.txt");
        fireOnLevel();
        assertEquals(12, Program.menu.screen);
        assertEquals("Watch for thin ice near the trees.", String.join(" ", Program.canvas.textLines));
        assertFalse(GameCanvas.requestActive);
    }
}

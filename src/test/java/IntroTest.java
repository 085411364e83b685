/*
 * Starts from launch and waits for the title (screen 10), where fire moves to screen 4 at stage 0
 * with menu track 0. The main menu then opens only on a later, fresh up press.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntroTest {
    @Test
    public void logosThenTitleAndOnlyAFreshPressOpensTheMenu() {
        Program.start();
        Program.waitFor(() -> Program.menu.screen == 10);
        Program.press(Program.FIRE);
        assertEquals(4, Program.menu.screen);
        assertEquals(0, Program.menu.stage);
        assertEquals(0, Settings.track);
        // A key held through both logos does not leave the title.
        Program.canvas.keyPressed(Program.FIRE);
        Program.waitFor(() -> Program.menu.stage == 1);
        Program.waitFor(() -> Program.menu.stage == 2);
        Program.frames(5);
        Program.canvas.keyReleased(Program.FIRE);
        Program.frames(2);
        assertEquals(4, Program.menu.screen);
        Program.press(Program.UP);
        assertEquals(0, Program.menu.screen);
    }
}

/*
 * Runs the program from a copy of game.jad with Extras-Enabled set to false. Entry 3 must then go
 * straight to level select in extra mode, and back must return to the main menu rather than to an
 * extras screen.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class ExtrasTest {
    @Test
    public void withExtrasOffTheIconGoesStraightToLevelSelect() throws Exception {
        Path jad = Files.createTempFile("game", ".jad");
        Files.write(jad, new String(Files.readAllBytes(Paths.get("game.jad")))
                .replace("Extras-Enabled: true", "Extras-Enabled: false").getBytes());
        Program.toMainMenu(jad.toString());
        Program.choose(3);
        assertEquals(2, Program.menu.screen);
        assertTrue(Program.menu.inExtra);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        Program.press(Program.BACK);
        assertEquals(0, Program.menu.screen);
    }
}

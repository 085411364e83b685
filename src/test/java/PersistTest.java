/*
 * Checks that saved settings survive a restart. main is the first start, run as a child JVM with
 * user.home set to a fresh temporary folder. The test then starts the program again in its own JVM
 * with the same home and the file record store, and reads the flags back.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class PersistTest {
    /** The first start, in its own JVM: sound off at the prompt, with level 5 open and no vibration. */
    public static void main(String[] args) {
        Program.start("game.jad", "--rms", "file");
        Program.waitFor(() -> Program.menu.screen == 10);
        // The statics are set before the prompt is answered, so the save that follows includes
        // them.
        GameCanvas.unlocked[5] = true;
        GameCanvas.vibrationEnabled = false;
        Program.press(Program.RIGHT);
        Program.press(Program.FIRE);
        // The exit code tells the parent whether FIRE reached screen 4, and the parent asserts 0.
        System.exit(Program.menu.screen == 4 ? 0 : 1);
    }

    @Test
    public void settingsAreReadBackAtTheNextStart() throws Exception {
        String home = Files.createTempDirectory("home").toString();
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), "PersistTest").inheritIO().start();
        assertEquals(0, first.waitFor());
        // Only now does this JVM take the child's home, so its file store reads what the child
        // wrote.
        System.setProperty("user.home", home);
        Program.start("game.jad", "--rms", "file");
        assertFalse(GameCanvas.soundEnabled);
        assertFalse(GameCanvas.vibrationEnabled);
        assertTrue(GameCanvas.unlocked[0]);
        assertTrue(GameCanvas.unlocked[5]);
        assertFalse(GameCanvas.unlocked[1]);
    }
}

/*
 * Opens levels 1, 2 and 4 by setting the static flags, then picks a level and moves through
 * character slots. Each slot must report ready before the next key. The test checks the level, the
 * character, the track, and that the title image is gone and the screen paints black at its
 * corner.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartLevelTest {
    @Test
    public void fireStartsTheLevelWithTheCharacterAndTheGroupMusic() {
        Program.toMainMenu();
        GameCanvas.unlocked[1] = true;
        GameCanvas.unlocked[2] = true;
        GameCanvas.unlocked[4] = true;
        Program.choose(1);
        // With the extra levels open, LEFT then FIRE leads to level 4, as the assertion below
        // shows.
        Program.press(Program.LEFT);
        Program.press(Program.FIRE);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        for (int i = 0; i < 3; i++) {
            Program.press(Program.RIGHT);
            Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        }
        Program.press(Program.FIRE);
        Program.waitFor(() -> GameCanvas.gameState == 10);
        assertEquals(4, Program.canvas.levelIndex);
        assertEquals(2, Program.canvas.playerChoice);
        assertEquals(2, Settings.track);
        assertNull(Program.menu.titleImage);
        // The image matches the 128×140 device size. The alpha byte is masked off, so only the RGB
        // of pixel (0,0) must be 0.
        Image image = Image.createImage(128, 140);
        Program.canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0, rgb[0] & 0xffffff);
    }
}

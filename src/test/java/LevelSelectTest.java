/*
 * Walks level select with levels 0 to 2 unlocked, checking menu.group and menu.item after each
 * step and sampling marker colours from an off-screen paint. Right crosses from item 2 of group 0
 * into group 1, a locked level blocks further right moves and fire, and left returns to item 2 of
 * group 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelSelectTest {
    /**
     * Paints while holding the canvas lock so the loop cannot update the menu mid-paint. It then
     * reads the pixel 5 right and 5 down from the level's map position, including the same
     * 22-pixel x offset level select uses: level 2 at (66, 66) is sampled at (93, 71).
     */
    static int pixel(int level) {
        Image image = Image.createImage(128, 140);
        synchronized (Program.canvas) {
            Program.menu.paint(image.getGraphics());
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 22 + Settings.mapPositions[level][0] + 5,
                Settings.mapPositions[level][1] + 5, 1, 1);
        // The mask drops the alpha byte so only the RGB colour is compared.
        return rgb[0] & 0xffffff;
    }

    /**
     * Waits for the slot after each move so the next assertion sees the settled selection.
     */
    static void step(int key) {
        Program.press(key);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
    }

    @Test
    public void leftAndRightMoveBetweenUnlockedLevelsOverTheGroups() {
        Program.toMainMenu();
        GameCanvas.unlocked[1] = true;
        GameCanvas.unlocked[2] = true;
        Program.choose(1);
        Program.press(Program.FIRE);
        Program.waitFor(() -> Program.menu.isCurrentSlotReady());
        // Unlocked level 2 is expected in 0xd02020; the locked level 4 sampled later is expected
        // in 0x606060.
        assertEquals(0xd02020, pixel(2));
        // Level 11 is locked, so left does not wrap from the first level.
        step(Program.LEFT);
        assertEquals(0, Program.menu.item);
        step(Program.RIGHT);
        step(Program.RIGHT);
        assertEquals(2, Program.menu.item);
        // Into the next group: its banner and markers show, all locked.
        step(Program.RIGHT);
        assertEquals(1, Program.menu.group);
        assertEquals(0, Program.menu.item);
        assertEquals(0x606060, pixel(4));
        // A locked level refuses both the next step and fire.
        step(Program.RIGHT);
        assertEquals(0, Program.menu.item);
        Program.press(Program.FIRE);
        assertEquals(0, GameCanvas.gameState);
        step(Program.LEFT);
        assertEquals(0, Program.menu.group);
        assertEquals(2, Program.menu.item);
        Program.press(Program.BACK);
        assertEquals(3, Program.menu.screen);
    }
}

/*
 * Starts the program once per call inside this JVM through MicroEmulator's Headless entry and
 * keeps the canvas and menu in static fields for the tests. Every step after that is a key press
 * or a wait. The waits poll the game's own state or its frame counter, so the tests depend on the
 * game loop running on its own thread.
 */
import java.io.File;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real program in MicroEmulator (Headless) in this JVM and drives it by its keys.
 */
public class Program {
    /**
     * These are the raw key codes the tests pass to keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    public static GameCanvas canvas;
    public static MainMenu menu;

    /**
     * Extra options go in front of the fixed device arguments; for example, "--rms","file" gives
     * "--rms","file","--resizableDevice",… in that order.
     */
    public static void start(String jad, String... more) {
        String[] args = new String[] { "--resizableDevice", "128", "140", "--appclassloader",
                "system", "GameMIDlet", "--propertiesjad", new File(jad).getAbsolutePath() };
        if (more.length > 0) {
            String[] all = new String[more.length + args.length];
            System.arraycopy(more, 0, all, 0, more.length);
            System.arraycopy(args, 0, all, more.length, args.length);
            args = all;
        }
        Headless.main(args);
        // The canvas and menu are read right after Headless.main returns, so GameCanvas.instance
        // must already be set by then.
        canvas = GameCanvas.instance;
        menu = canvas.menu;
    }

    public static void start() {
        start("game.jad");
    }

    public static void toMainMenu() {
        toMainMenu("game.jad");
    }

    /** From the start: sound on at the prompt, through the intro to the main menu. */
    public static void toMainMenu(String jad) {
        start(jad);
        waitFor(() -> menu.screen == 10);
        press(FIRE);
        waitFor(() -> menu.screen == 4 && menu.stage == 2);
        press(FIRE);
        waitFor(() -> menu.screen == 0);
    }

    /** From the start into level 0 with the first character. */
    public static void toLevel() {
        toMainMenu();
        fromMainMenuToLevel();
    }

    /** From the main menu into level 0 with the first character. */
    public static void fromMainMenuToLevel() {
        choose(1);
        press(FIRE);
        waitFor(() -> menu.isCurrentSlotReady());
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 10);
    }

    /** Main menu row, then fire. */
    public static void choose(int row) {
        // RIGHT advances the selection one step and wraps, so any row from 1 to 6 is reached; a
        // row the selection never takes keeps this loop running.
        while (menu.selected != row) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /**
     * The key is held for two frames so at least one update sees it down. One more frame after the
     * release lets the result show before the caller asserts.
     */
    public static void press(int key) {
        canvas.keyPressed(key);
        frames(2);
        canvas.keyReleased(key);
        frames(1);
    }

    public static void frames(int n) {
        // The target is fixed before waiting; frames(2) at counter 50 waits until the counter
        // reaches 52.
        int end = GameCanvas.frameCounter + n;
        waitFor(() -> GameCanvas.frameCounter >= end);
    }

    public static void waitFor(BooleanSupplier condition) {
        // The loop polls every 5 ms and gives up after 10 seconds with an AssertionError, so a
        // stuck game fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Drives the game from one thread: run() calls either the level update or MainMenu.update() while
 * holding the canvas lock, then repaints and sleeps out the rest of a 50 ms frame. The key
 * callbacks, synchronized on the same lock, fill the keys array that those updates read. Static
 * fields are shared with the other classes: gameState picks menu or level, and the option flags
 * and unlocked array are persisted by loadCommon and saveSettings in the "settings" record store.
 * Each frame the text box is set up by showTextBox, advanced by updateText and drawn by paintText.
 * Server calls all pass through request(), which reports its outcome in requestFailed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas. Its loop updates and paints MainMenu, or the level while gameState is
 * 10, every 50 ms. It keeps the key state, the text view, the saved settings and the requests to
 * the server named by the JAD's Request-Target.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by the constructor; SheetImage reaches resetClip through it, and GameMIDlet checks it
     * for null so only one canvas is ever built.
     */
    public static GameCanvas instance;
    public static MIDlet midlet;
    // 0 while MainMenu runs, 10 while a level runs.
    public static int gameState;
    /**
     * Grows by one after every painted frame and only while running is true.
     */
    public static int frameCounter;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * From the JAD's Keys-Swapped property; it swaps which soft key counts as fire (index 7 or 8)
     * and which counts as back.
     */
    public static boolean keysSwapped;
    /**
     * While set, SheetImage.drawTile keeps the caller's clip instead of first resetting it to the
     * full screen.
     */
    public static boolean tileDrawing;
    /**
     * request() sets this at its start and clears it only after an HTTP 200 reply has been read,
     * so a thrown exception or any other code leaves it true.
     */
    public static boolean requestFailed;
    public static boolean requestActive;
    /**
     * One flag per level, 0..11, in the same order as itemCodes and as bytes 2..13 of the settings
     * record.
     */
    public static boolean[] unlocked = new boolean[12];
    // Item code and price of each level in the unlock-all purchase.
    public static String[] itemCodes = {
            "level1", "level2", "level3", "level4", "level5", "level6",
            "level7", "level8", "level9", "level10", "level11", "level12" };
    /**
     * Parallel to itemCodes: the price of itemCodes[i] is itemValues[i].
     */
    public static int[] itemValues = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    // Bits after the point of the fixed-point numbers.
    public static final int FIXED = 8;
    public static Random randomGenerator = new Random();

    public MainMenu menu;
    /**
     * GameMIDlet sets this before starting the thread and exitApp clears it; run() then ends after
     * its current pass.
     */
    public boolean running;
    // 1 up, 2 down, 3 left, 4 right, 5 centre, 7 left soft key, 8 right soft key.
    public boolean[] keys = new boolean[9];
    // Set by a press and cleared after the update that saw it.
    public boolean keyReady;
    // A key is down.
    public boolean keyHit;
    /**
     * Raw code of the most recent press, reset to 0 when that same key is released; run() clears
     * every key flag only while it is 0, so a held key keeps its flag from frame to frame.
     */
    public int activeKey;
    // The text view: lines shown in a box that opens by textSpeed pixels an update.
    public String[] textLines;
    public int textX;
    public int textY;
    public int textWidth;
    public int textHeight;
    public int textOpen;
    public int textSpeed;
    public int textScroll;
    // 1 while the box opens, 2 once it is open.
    public int textState;
    public SheetImage mountains;
    /**
     * Only the exact property value "true" enables it; a missing property gives false.
     */
    public boolean extrasEnabled;
    /**
     * Base URL used by addEntry; it is null when the JAD lacks Request-Target.
     */
    public String requestTarget;
    /**
     * Filled from the lines of a type-2 reply; slots past the end of the reply keep their earlier
     * values, which start as null.
     */
    public String[] levelMessages = new String[12];
    public int levelIndex;
    public int playerChoice;
    /**
     * Holds the gameState the back key left (10), so the in-game menu can return to the level.
     */
    public int savedState;
    /**
     * When set, the next updateLevel skips the back-key check once and clears the flag.
     */
    public boolean resumed;

    /**
     * Must run before the loop thread starts: it publishes instance and midlet, reads the three
     * JAD properties and builds MainMenu, which is given this canvas.
     */
    public GameCanvas(MIDlet midlet) {
        instance = this;
        GameCanvas.midlet = midlet;
        setFullScreenMode(true);
        extrasEnabled = "true".equals(midlet.getAppProperty("Extras-Enabled"));
        keysSwapped = "true".equals(midlet.getAppProperty("Keys-Swapped"));
        requestTarget = midlet.getAppProperty("Request-Target");
        menu = new MainMenu(this);
    }

    /**
     * Repaint and serviceRepaints run outside the lock, so key events can arrive while the frame
     * is drawn. A frame whose update takes 20 ms sleeps 30 ms, and one that runs over 50 ms still
     * sleeps 1 ms.
     */
    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (gameState == 10) {
                    updateLevel();
                } else {
                    menu.update();
                }
                // Keys released before this update saw them are let go now.
                if (activeKey == 0) {
                    clearKeys();
                }
                // A press counts as fresh for one update only. After that, isKeyHeld reports true
                // while the key stays down, and keyReleased may clear its flag.
                keyReady = false;
            }
            repaint();
            serviceRepaints();
            frameCounter++;
            // Uses the time taken by update and paint together, so frames start about 50 ms apart
            // no matter how long the update takes.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        if (gameState == 10) {
            paintLevel(g);
        } else {
            menu.paint(g);
        }
    }

    /**
     * Converts to 24.8 fixed point: toFixed(3) is 768.
     */
    public static final int toFixed(int n) {
        return n << FIXED;
    }

    /**
     * Rescales the product of two fixed-point values: 384 (1.5) times 512 (2.0) is 196608, and
     * shifting right by 8 gives 768 (3.0). a*b must stay within int range.
     */
    public static final int mulFixed(int a, int b) {
        return (a * b) >> FIXED;
    }

    /**
     * Sine of an angle in degrees, in fixed point.
     */
    public static final int sin(int degrees) {
        // Truncates toward zero after scaling by 256: sin(90) is 256 and sin(-90) is -256.
        return (int) (Math.sin(Math.toRadians(degrees)) * toFixed(1));
    }

    /**
     * 0 .. n - 1.
     */
    public static final int random(int n) {
        // n must be positive, or nextInt throws IllegalArgumentException.
        return randomGenerator.nextInt(n);
    }

    /**
     * Breaks s at spaces into lines no wider than width.
     */
    public static final String[] wrapText(String s, int width, Font font) {
        // Greedy: a word joins the current line unless the joined width would pass width; if it
        // would, the line is emitted and the word starts a new one. A single word wider than width
        // still gets its own line, unbroken. Two spaces in a row give an empty word, which keeps
        // an extra space inside the line. An empty s gives an empty array.
        Vector lines = new Vector();
        String line = "";
        int i = 0;
        while (i < s.length()) {
            int end = s.indexOf(' ', i);
            if (end < 0) {
                end = s.length();
            }
            String word = s.substring(i, end);
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            // Steps past the space; after the last word end is s.length(), so i passes the length
            // and the loop stops.
            i = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Reads UTF-8 text, one string a line.
     */
    public static final String[] readLines(InputStream in) throws IOException {
        // Every \r is dropped, so LF and CRLF files give the same lines. A trailing newline adds
        // no empty last line, but blank lines in the middle stay as empty strings: "a\n\nb\n"
        // gives "a", "", "b".
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        reader.close();
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Loads the texts and the font, and reads back the saved settings. Level 0 is always open.
     */
    public static final void loadCommon() {
        try {
            // A read failure becomes a RuntimeException naming the file, so the game cannot start
            // without its texts.
            Text.strings = readLines(GameCanvas.class.getResourceAsStream("/text.txt"));
        } catch (IOException e) {
            throw new RuntimeException("text.txt");
        }
        Settings.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Settings.lineHeight = Settings.font.getHeight();
        Settings.barHeight = Settings.lineHeight + 4;
        // Set before the store is read, so a first run with no record still has level 0 open; an
        // existing record then overwrites this flag along with the others.
        unlocked[0] = true;
        try {
            // Record 1 layout: byte 0 is sound, byte 1 is vibration, bytes 2..13 are the unlocked
            // flags, each 1 for true. Any exception, including one from a record shorter than 14
            // bytes, is swallowed, and the flags read up to that point are kept.
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                soundEnabled = data[0] == 1;
                vibrationEnabled = data[1] == 1;
                for (int i = 0; i < unlocked.length; i++) {
                    unlocked[i] = data[2 + i] == 1;
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Writes sound, vibration and the unlocked levels to record slot + 1 of the settings store.
     */
    public static final void saveSettings(int slot) {
        // Uses the same 14-byte layout that loadCommon reads.
        byte[] data = new byte[14];
        data[0] = (byte) (soundEnabled ? 1 : 0);
        data[1] = (byte) (vibrationEnabled ? 1 : 0);
        for (int i = 0; i < unlocked.length; i++) {
            data[2 + i] = (byte) (unlocked[i] ? 1 : 0);
        }
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // With slot 0, an empty store gets its first record added (ID 1) and a store that
            // already has one has record 1 overwritten. For other slots the data is overwritten
            // only if the store already holds more than slot records; otherwise it is appended at
            // the store's next ID.
            if (store.getNumRecords() > slot) {
                store.setRecord(slot + 1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Soft keys are matched by raw code first (-6 to index 7, -7 to 8). Other codes go through
     * getGameAction, and any code it does not map falls into index 0, which acts as a discard
     * slot.
     */
    private int keyIndex(int keyCode) {
        switch (keyCode) {
            case -6:
                return 7;
            case -7:
                return 8;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
        }
        return 0;
    }

    /**
     * A second key pressed before the first is released replaces activeKey, but both flags stay
     * set.
     */
    public final synchronized void keyPressed(int keyCode) {
        keys[keyIndex(keyCode)] = true;
        activeKey = keyCode;
        keyHit = true;
        keyReady = true;
    }

    /**
     * A press that no update has seen yet stays down until the next update takes it.
     */
    public final synchronized void keyReleased(int keyCode) {
        // A release that comes before any update has run leaves the flag set, so a tap shorter
        // than one frame is still seen once. run() clears it after that update, because the
        // release below already set activeKey to 0.
        if (!keyReady) {
            keys[keyIndex(keyCode)] = false;
        }
        // Only releasing the most recent key clears activeKey and keyHit; releasing an earlier key
        // of a chord leaves them as they are.
        if (keyCode == activeKey) {
            activeKey = 0;
            keyHit = false;
        }
    }

    public final void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
        keyReady = false;
    }

    /**
     * The centre key, or the left soft key (the right one when keysSwapped is set).
     */
    public final boolean isFirePressed() {
        return keys[5] || keys[keysSwapped ? 8 : 7];
    }

    /**
     * The soft key that isFirePressed does not use.
     */
    public final boolean isBackPressed() {
        return keys[keysSwapped ? 7 : 8];
    }

    /**
     * A key is down that an earlier update has already seen.
     */
    public final boolean isKeyHeld() {
        // True from the second update after a press for as long as that key stays down.
        return activeKey != 0 && !keyReady;
    }

    public final void setText(String[] lines) {
        // A fixed box at (7, 28), 114 by 84 pixels, opening 8 pixels per update, so it needs 11
        // updates to open fully (88 ≥ 84).
        showTextBox(7, 28, 114, 84, lines, 8);
    }

    /**
     * Resets the opening and the scroll, so calling it again restarts the box from closed.
     */
    public final void showTextBox(int x, int y, int width, int height, String[] lines,
            int speed) {
        textX = x;
        textY = y;
        textWidth = width;
        textHeight = height;
        textLines = lines;
        textSpeed = speed;
        textOpen = 0;
        textScroll = 0;
        textState = 1;
    }

    /**
     * Opens the box, then scrolls the text while up or down is held.
     */
    public final void updateText() {
        if (textState == 1) {
            textOpen += textSpeed;
            if (textOpen >= textHeight) {
                textOpen = textHeight;
                textState = 2;
            }
            return;
        }
        if (keys[1] && textScroll > 0) {
            textScroll -= 2;
        }
        if (keys[2] && textScroll < textLines.length * Settings.lineHeight - textHeight) {
            textScroll += 2;
        }
    }

    public final void paintText(Graphics g) {
        g.setColor(0);
        // The black fill grows with textOpen; the lines are drawn only after the box has fully
        // opened.
        g.fillRect(textX, textY, textWidth, textOpen);
        if (textState >= 2) {
            // clipRect narrows the current clip to the box; resetClip afterwards restores the full
            // screen so later drawing is not held inside the box.
            g.clipRect(textX, textY, textWidth, textHeight);
            for (int i = 0; i < textLines.length; i++) {
                drawText(g, textLines[i], textX + 1, textY + i * Settings.lineHeight - textScroll,
                        0xffffff, Graphics.TOP | Graphics.LEFT);
            }
            resetClip(g);
        }
    }

    public final void drawText(Graphics g, String s, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.setFont(Settings.font);
        g.drawString(s, x, y, anchor);
    }

    public final void resetClip(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
    }

    public final void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final boolean isLevelUnlocked(int level) {
        return unlocked[level];
    }

    public final void startGame() {
        resumed = false;
        clearKeys();
    }

    public final void loadLevel(int level) {
        levelIndex = level;
    }

    /**
     * The music track follows the level group: levels 0..3 play track 1, 4..7 track 2 and 8..11
     * track 3 (level 5 gives 5 / 4 + 1 = 2).
     */
    public final void restartLevel() {
        loadLevel(levelIndex);
        gameState = 10;
        Settings.playMusic(levelIndex / 4 + 1, true);
    }

    /**
     * The level: the back soft key keeps the state in savedState and opens the in-game menu.
     */
    private void updateLevel() {
        if (resumed) {
            resumed = false;
        } else if (isBackPressed() && keyReady) {
            savedState = gameState;
            // With gameState 0, the following loop passes go to MainMenu; savedState keeps 10 so
            // the level can be resumed.
            gameState = 0;
            menu.openGameMenu();
        }
    }

    private void paintLevel(Graphics g) {
        fillBackground(g, 0);
        // Shows text 26 + levelIndex and text 6 + playerChoice: level 2 with choice 1 shows texts
        // 28 and 7.
        drawText(g, Text.get(26 + levelIndex), 64, 50, 0xffffff, Graphics.TOP | Graphics.HCENTER);
        drawText(g, Text.get(6 + playerChoice), 64, 70, 0x93e6fc, Graphics.TOP | Graphics.HCENTER);
    }

    public final void stopSound() {
        Settings.stopMusic();
    }

    /**
     * The loop ends after its current pass, and the music stops before the MIDlet reports itself
     * destroyed.
     */
    public final void exitApp() {
        running = false;
        stopSound();
        midlet.notifyDestroyed();
    }

    public final void beginRequest() {
        requestFailed = false;
        requestActive = true;
    }

    /**
     * Type 1 opens the unlock-all purchase; type 2 fetches the level messages, one a line.
     */
    public final void sendRequest(String target, int type) throws IOException {
        // The URL is target followed by "?type=" and the type. Only a type-2 reply is stored, and
        // only up to 12 lines of it: a 3-line reply fills levelMessages[0..2]. A non-200 reply
        // returns null and stores nothing, and I/O exceptions pass to the caller.
        String[] reply = request(target + "?type=" + type);
        if (reply != null && type == 2) {
            System.arraycopy(reply, 0, levelMessages, 0,
                    Math.min(reply.length, levelMessages.length));
        }
    }

    /**
     * Buys one item of the purchase that sendRequest opened, unless the purchase failed already.
     */
    public final void addEntry(String code, String value, int level, int flags)
            throws IOException {
        // Each call sends its own request to requestTarget. Once one fails, requestFailed stays
        // true and later calls send nothing until something clears the flag, such as beginRequest
        // or a later successful request.
        if (!requestFailed) {
            request(requestTarget + "?type=1&item=" + code + "&value=" + value + "&level=" + level
                    + "&flags=" + flags);
        }
    }

    /**
     * A refusal or an I/O error leaves requestFailed set.
     */
    private String[] request(String url) throws IOException {
        // Set first so that every way out except a completed read leaves it true; the finally
        // block closes the connection on every path, including the non-200 return.
        requestFailed = true;
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            String[] reply = readLines(connection.openInputStream());
            requestFailed = false;
            return reply;
        } finally {
            connection.close();
        }
    }

    /**
     * Reads text 86 + level: level 1 gives text 87.
     */
    public final String getLevelText(int level) {
        return Text.get(86 + level);
    }
}

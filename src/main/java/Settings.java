/*
 * Holds shared layout values and a single music Player. playMusic always stops the current track
 * first, so at most one Player exists at a time. track records what is playing, with -1 meaning
 * silence, and callers use it to tell the two apart.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Fonts, layout values and music. font, lineHeight and barHeight are set by
 * GameCanvas.loadCommon.
 */
public final class Settings {
    public static Font font;
    public static int lineHeight;
    // Height of the black bars drawn by MainMenu.paintBanner and paintTitleBar.
    public static int barHeight;
    // Filled into the help text (text 18).
    public static String[] aboutArgs = { "2 4 6 8", "5" };
    // Map position of each of the 12 levels on level select, before the 22-pixel x offset.
    public static int[][] mapPositions = {
            { 6, 70 }, { 36, 44 }, { 66, 66 }, { 76, 30 },
            { 4, 44 }, { 34, 70 }, { 66, 40 }, { 76, 70 },
            { 8, 66 }, { 38, 36 }, { 68, 58 }, { 76, 30 } };
    public static Player player;
    // The track that plays, or -1.
    public static int track = -1;

    /**
     * Track 0 is the menu music, tracks 1..3 the music of a level group. Silent while sound is off.
     */
    public static final void playMusic(int track, boolean loop) {
        stopMusic();
        if (!GameCanvas.soundEnabled) {
            return;
        }
        try {
            // Any failure to load or start the resource is swallowed; track is assigned only after
            // start() returns, so after a failure it stays -1.
            player = Manager.createPlayer(
                    Settings.class.getResourceAsStream("/music" + track + ".mid"), "audio/midi");
            // A loop count of -1 repeats the track without end.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
            Settings.track = track;
        } catch (Exception e) {
        }
    }

    public static final void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
        track = -1;
    }
}

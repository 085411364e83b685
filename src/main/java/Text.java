/**
 * The game's texts, read from the text.txt resource by GameCanvas.loadCommon: line i is text i.
 */
public final class Text {
    public static String[] strings;

    /**
     * strings is null until loadCommon has run; an index outside the loaded lines throws.
     */
    public static final String get(int i) {
        return strings[i];
    }

    /**
     * Text i with each {k} replaced by args[k].
     */
    public static final String format(int i, String[] args) {
        // Only the first {k} for each k is replaced, and an argument containing a later mark is
        // itself filled in: "{0}" with args "x{1}" and "y" becomes "xy".
        String s = strings[i];
        for (int k = 0; k < args.length; k++) {
            String mark = "{" + k + "}";
            int at = s.indexOf(mark);
            if (at >= 0) {
                s = s.substring(0, at) + args[k] + s.substring(at + mark.length());
            }
        }
        return s;
    }
}

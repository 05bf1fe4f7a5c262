/*
 * Static logging helpers that build tags with a fixed prefix and send debug and error output to
 * android.util.Log. Since loggingEnabled starts false, both methods write nothing unless it is
 * changed, and debugLogEnabled also gates the debug output.
 */
package unnamed;

import android.util.Log;

public class Logger {
    private static final int MAX_TAG_LENGTH = 30;
    private static final int PREFIX_LENGTH = "Mobeacon>>".length();

    private static boolean loggingEnabled = false;
    private static boolean debugLogEnabled = true;
    private static boolean infoLogEnabled = true;

    /**
     * @param tag cannot be null
     * @return tag with prefix concat to it, ensuring length is under {@link #MAX_TAG_LENGTH}
     */
    public static String withPrefix(String tag) {
        String prefix = "Mobeacon>>";
        // With the 10-character prefix and limit 30, tags longer than 20 characters are cut to 19.
        // "ApplicationMobeacon" has 19 characters and stays whole, while a 25-character tag keeps
        // its first 19, for 29 in total.
        if (tag.length() > MAX_TAG_LENGTH - PREFIX_LENGTH) {
            prefix = "Mobeacon>>";
            tag = tag.substring(0, MAX_TAG_LENGTH - PREFIX_LENGTH - 1);
        }
        return prefix + tag;
    }

    public static void logDebug(String tag, String text) {
        if (loggingEnabled && debugLogEnabled) {
            Log.d(tag, text);
        }
    }

    public static void logError(String tag, String text) {
        if (loggingEnabled) {
            Log.e(tag, text);
        }
    }
}

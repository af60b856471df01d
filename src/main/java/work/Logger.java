/*
 * Hands out one shared logger that writes debug lines to the Android log; tagWithPrefix prepends
 * "WM-" to a tag.
 */
package work;

import android.util.Log;

/**
 * Debug logging for the work classes.
 */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    public static String tagWithPrefix(final String tag) {
        return "WM-" + tag;
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void debug(final String tag, final String message) {
        Log.d(tag, message);
    }
}

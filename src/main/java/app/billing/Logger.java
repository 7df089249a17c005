/*
 * Thin static wrappers that pass a tag and message straight to Android's Log at debug, verbose or
 * error level.
 */
package app.billing;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

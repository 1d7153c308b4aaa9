/*
 * Thin static wrappers that write the after-call code's messages to Android's log at info, debug
 * or error level, under the caller's tag.
 */
package app.aftercall;

import android.util.Log;

/**
 * Log output of the after-call code, by tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

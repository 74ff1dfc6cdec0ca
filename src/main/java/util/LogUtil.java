/*
 * Forwards to android.util.Log at info, debug and error levels, using the caller's tag.
 */
package util;

import android.util.Log;

public class LogUtil {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

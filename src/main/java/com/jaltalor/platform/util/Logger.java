/*
 * Wrappers over android.util.Log. Only verbose takes several parts, and text joins them through
 * the other package's Logger.join.
 */
package com.jaltalor.platform.util;

import android.util.Log;

/** The player's log, through android.util.Log; the parts of a message are space separated. */
public class Logger {

    public static void verbose(String tag, Object... parts) {
        Log.v(tag, text(parts));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    private static String text(Object[] parts) {
        // Called with no parts, verbose logs an empty message.
        if (parts.length == 0) {
            return "";
        }
        // Splits off the first part because join takes it separately: ("a", 1, null) logs "a 1
        // null".
        Object[] rest = new Object[parts.length - 1];
        System.arraycopy(parts, 1, rest, 0, rest.length);
        return com.jaltalor.platform.utils.Logger.join(parts[0], rest);
    }
}

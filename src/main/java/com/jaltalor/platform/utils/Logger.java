/*
 * Logs through android.util.Log. join builds the space-separated text used both by d here and by
 * the other Logger's verbose.
 */
package com.jaltalor.platform.utils;

import android.util.Log;

/** The platform pages' log, through android.util.Log. */
public class Logger {

    /** msg followed by each of args, space separated. */
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, join(msg, args));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** first and each of rest as text, space separated. */
    public static String join(Object first, Object... rest) {
        // String.valueOf and append both print null as "null", so join(null) gives "null", and d
        // with no args logs msg alone.
        StringBuilder text = new StringBuilder(String.valueOf(first));
        for (Object o : rest) {
            text.append(' ').append(o);
        }
        return text.toString();
    }
}

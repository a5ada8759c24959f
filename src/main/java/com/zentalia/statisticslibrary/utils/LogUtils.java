/*
 * Thin wrappers over android.util.Log's debug and error levels that pass the tag and message
 * through unchanged.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

/** The library's logging, through android.util.Log. */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

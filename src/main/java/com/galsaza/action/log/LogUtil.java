/*
 * Sends every app log line to Android's debug log.
 */
package com.galsaza.action.log;

import android.util.Log;

/** The app's log. */
public class LogUtil {

    public static class AppLog {

        /**
         * log, info and debug all end here, so every level goes out as Log.d.
         */
        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void log(String tag, String msg) {
            d(tag, msg);
        }

        public static void info(String tag, String msg) {
            d(tag, msg);
        }

        public static void debug(String tag, String msg) {
            d(tag, msg);
        }
    }
}

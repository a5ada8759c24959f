/*
 * Sends the set-up pages' debug lines to the app's debug log.
 */
package com.galsaza.action.log.debug;

import com.galsaza.action.log.LogUtil;

/** The set-up pages' debug log: LogUtil.AppLog. */
public class DebugLog {

    public static void print(String tag, String msg) {
        LogUtil.AppLog.d(tag, msg);
    }
}

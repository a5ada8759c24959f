/*
 * Sends the Wi-Fi set-up's lines to the app's debug log.
 */
package com.galsaza.action.log.debug;

import com.galsaza.action.log.LogUtil;

/** The Wi-Fi set-up's log: LogUtil.AppLog. */
public class WifiLogger {

    public static void log(String tag, String msg) {
        LogUtil.AppLog.d(tag, msg);
    }
}

/*
 * Reports the speaker name as the SSID WifiUtils reads from the current connection, quotes
 * removed.
 */
package com.galsaza.utils;

import android.content.Context;

/** The name of the speaker whose hotspot the phone is on. */
public class WifiNameUtils {

    /** The hotspot's SSID, the speaker's default name; null when the phone is on no network. */
    public static String getDeviceName(Context context) {
        return WifiUtils.getCurrentSsid();
    }
}

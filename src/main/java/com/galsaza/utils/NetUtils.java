/*
 * Reads the BSSID of the phone's current Wi-Fi connection.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;

/** The hardware address on the phone's Wi-Fi. */
public class NetUtils {

    /** The BSSID of the network the phone is on: the speaker's MAC while on its hotspot. */
    public static String getMacAddress(Context context) {
        WifiInfo info = WifiUtils.getConnectionInfo();
        // Returns null when WifiUtils gives no connection info.
        return info == null ? null : info.getBSSID();
    }
}

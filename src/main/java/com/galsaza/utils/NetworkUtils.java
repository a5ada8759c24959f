/*
 * Turns the Wi-Fi DHCP gateway into dotted text, or null when there is no service, lease or
 * gateway, or access is refused.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/** Addresses on the phone's Wi-Fi. */
public class NetworkUtils {

    /**
     * The Wi-Fi gateway as a.b.c.d, which is the speaker while the phone is on its hotspot; null
     * when there is none.
     */
    public static String getDeviceIp(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
            if (dhcp == null || dhcp.gateway == 0) {
                return null;
            }
            int g = dhcp.gateway;
            return (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >>> 24);
        } catch (SecurityException e) {
            return null;
        }
    }
}

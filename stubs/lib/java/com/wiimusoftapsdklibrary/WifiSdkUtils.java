package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Replacement of the speaker SDK's Wi-Fi helpers (outside code that can't be had), written from
 * the set-up page's calls over Android's WifiManager: the phone's saved configuration of an SSID,
 * and a scanned network's kind of security.
 */
public class WifiSdkUtils {

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /** The saved configuration of the network ssid (without quotes), or null. */
    public static WifiConfiguration getWifiConfig(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifi == null ? null : wifi.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** 0 for an open network, 1 WEP, 2 WPA/WPA2 personal (PSK), 3 enterprise (EAP). */
    public static int getSecurityType(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        if (caps.contains("WEP")) {
            return SECURITY_WEP;
        } else if (caps.contains("PSK")) {
            return SECURITY_PSK;
        } else if (caps.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
}

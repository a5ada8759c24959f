/*
 * Reads the phone's Wi-Fi state through the manager of WAApplication.instance and recognises
 * speaker hotspots by an SSID prefix. Every SSID, from the connection or from scan results, goes
 * through SsidUtils.normalize before it is compared. trimSsid maps the answers that mean no
 * network to null. isDirectLink and its two aliases test the current SSID against the default
 * prefix.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;
import com.skin.ResUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's Wi-Fi as the set-up pages see it. A speaker's own hotspot is the network whose SSID
 * starts with the string Device_name_header, the name the set-up pages tell the user to pick.
 */
public class WifiUtils {

    /**
     * WAApplication.instance must be set before any method here runs.
     */
    public static WifiManager getWifiManager() {
        return (WifiManager) WAApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled() {
        WifiManager wifi = getWifiManager();
        return wifi != null && wifi.isWifiEnabled();
    }

    /** The phone's connection; its getSSID() has quotes. Null when there is no Wi-Fi. */
    public static WifiInfo getConnectionInfo() {
        WifiManager wifi = getWifiManager();
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    /** The SSID the phone is on, without quotes; null when it is on none. */
    public static String getCurrentSsid() {
        WifiInfo info = getConnectionInfo();
        return trimSsid(info == null ? null : info.getSSID());
    }

    /** A WifiInfo SSID without its quotes; null when it names no network. */
    public static String trimSsid(String rawSsid) {
        String ssid = SsidUtils.normalize(rawSsid);
        // Android reports "<unknown ssid>" when it cannot give the SSID, and both that and an
        // empty name count as no network here.
        return ssid.isEmpty() || ssid.equals("<unknown ssid>") ? null : ssid;
    }

    public static String extractDeviceName(String rawSsid) {
        return trimSsid(rawSsid);
    }

    /**
     * The speaker hotspots among results, once each: those whose SSID starts with prefix (null:
     * the speakers' own, Device_name_header).
     */
    public static List<ScanResult> filterResults(List<ScanResult> results, String prefix) {
        List<ScanResult> hotspots = new ArrayList<>();
        // seen holds normalized SSIDs, so a later result with the same name is dropped and the
        // first in input order wins. With prefix "Spk", the results Spk_1, Home, Spk_1 give just
        // the first Spk_1, and an empty input gives an empty list.
        Set<String> seen = new LinkedHashSet<>();
        for (ScanResult result : results) {
            String ssid = SsidUtils.normalize(result.SSID);
            if (isHotspot(ssid, prefix) && seen.add(ssid)) {
                hotspots.add(result);
            }
        }
        return hotspots;
    }

    /** True while the phone is on a speaker's hotspot. */
    public static boolean isDirectLink() {
        return isHotspot(getCurrentSsid(), null);
    }

    public static boolean isConnectedToWiimu() {
        return isDirectLink();
    }

    public static boolean isDeviceHotspotConnected() {
        return isDirectLink();
    }

    private static boolean isHotspot(String ssid, String prefix) {
        if (prefix == null) {
            // The default prefix is read from the resources on each call. An empty prefix matches
            // every non-empty SSID, since startsWith("") is true.
            prefix = ResUtils.getString("Device_name_header");
        }
        return !StringUtils.isEmpty(ssid) && ssid.startsWith(prefix);
    }
}

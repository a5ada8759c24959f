/*
 * Turns Wi-Fi SSIDs into the form used for display and comparison.
 */
package com.galsaza.utils;

public class NameUtils {

    /**
     * The name an SSID is shown and compared under: without the quotes Android puts around
     * WifiInfo SSIDs and without outer blanks; "" for null.
     */
    public static String toDisplayName(String ssid) {
        if (ssid == null) return "";
        String name = ssid.trim();
        // Needs both quotes, so a lone quote stays; "\"Home\" " trims to "\"Home\"" and then
        // becomes "Home".
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }
}

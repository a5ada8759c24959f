/*
 * Every SSID comparison in these utilities goes through normalize, so they all change together.
 */
package com.galsaza.utils;

/** SSIDs in the one form they are compared in (see NameUtils.toDisplayName). */
public class SsidUtils {

    public static String normalize(String ssid) {
        return NameUtils.toDisplayName(ssid);
    }
}

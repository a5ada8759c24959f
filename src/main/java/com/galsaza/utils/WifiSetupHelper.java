/*
 * Decides whether a Wi-Fi configuration can still be used by looking it up again among the saved
 * ones.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.wiimusoftapsdklibrary.WifiSdkUtils;

/** Checks the phone's saved network configurations before the set-up uses one. */
public class WifiSetupHelper {

    private final Context context;

    public WifiSetupHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Whether config can be joined: it is still saved and, unless allowDisabled, not disabled. */
    public boolean isConfigValid(WifiConfiguration config, boolean allowDisabled) {
        // The quoted config.SSID is normalized before the lookup. A null config gives false
        // without any lookup, and allowDisabled skips the status test.
        return config != null && WifiSdkUtils.getWifiConfig(context, SsidUtils.normalize(config.SSID)) != null
                && (allowDisabled || config.status != WifiConfiguration.Status.DISABLED);
    }
}

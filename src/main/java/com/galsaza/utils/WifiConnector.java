/*
 * Joins a Wi-Fi network and polls until the phone reports that SSID. connect picks or creates a
 * configuration and enables it while disabling the others. It then starts a check runnable on the
 * main-thread handler, which reposts itself every CHECK_MS until the SSID matches or CHECKS tries
 * are spent. Every result, including an immediate failure, reaches the callback through the
 * handler, never from inside connect.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.wiimusoftapsdklibrary.WifiSdkUtils;

/**
 * Puts the phone on a network: the saved configuration of that SSID or a new one (open when the
 * password is empty), then waits up to 20 s for the phone to be on it. Tells the callback once,
 * on the main thread.
 */
public class WifiConnector {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * There are 40 checks 500 ms apart, and the first runs at once, so the last one runs at 19.5
     * s.
     */
    private static final int CHECK_MS = 500;
    private static final int CHECKS = 40;

    private final Context context;
    private final String ssid;
    private final String password;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int checksLeft;

    public WifiConnector(Context context, String ssid, String password, Callback callback) {
        // Only the application context is kept, so pending checks hold no activity.
        this.context = context.getApplicationContext();
        this.ssid = ssid;
        this.password = password;
        this.callback = callback;
    }

    public void connect() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = WifiSdkUtils.getWifiConfig(context, ssid);
        int id;
        if (config == null) {
            config = new WifiConfiguration();
            // Configurations take the SSID in double quotes, while the bare ssid field stays as it
            // is for the check, which compares against the unquoted current SSID.
            config.SSID = "\"" + ssid + "\"";
            setPassword(config);
            id = wifi.addNetwork(config);
        } else if (!StringUtils.isEmpty(password)) {
            setPassword(config);
            id = wifi.updateNetwork(config);
        } else {
            id = config.networkId;
        }
        // addNetwork and updateNetwork return -1 on failure, and posting keeps the failure off the
        // caller's stack and on the main thread.
        if (id == -1 || !wifi.enableNetwork(id, true)) {
            handler.post(callback::onFailure);
            return;
        }
        wifi.reconnect();
        checksLeft = CHECKS;
        handler.post(check);
    }

    private void setPassword(WifiConfiguration config) {
        if (StringUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (ssid.equals(WifiUtils.getCurrentSsid())) {
                callback.onSuccess();
            } else if (--checksLeft <= 0) {
                callback.onFailure();
            } else {
                handler.postDelayed(this, CHECK_MS);
            }
        }
    };
}

/*
 * Keeps the settings given to init in static fields and uses them to register the device again.
 * reGetAwsMsg builds a StatisticModel over the kept Application and calls initDevice. It saves the
 * answer's api.data part through ToolUtils, then passes the answer or the error on to the caller's
 * listener. init must run first.
 */
package com.zentalia.statisticslibrary;

import android.app.Application;

import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.ToolUtils;

/**
 * Holds the caller's settings for the statistics library and registers the device with the
 * statistics service, storing the upload settings it answers for StatisticModel's reports.
 */
public class StatisticConfigure {
    /** The statistics service's address (scheme and host, no trailing slash). */
    public static String serviceUrl = "https://api.stats-service.example";

    /**
     * Shared by every caller and written only by init; a second init replaces all four values.
     */
    private static Application application;
    private static String appId;
    private static String hashKey;
    private static String deviceJson;

    /** Keeps the caller's app id, its key for signing requests and the device's JSON. */
    public static void init(Application application, String appId, String hashKey, String deviceJson) {
        StatisticConfigure.application = application;
        StatisticConfigure.appId = appId;
        StatisticConfigure.hashKey = hashKey;
        StatisticConfigure.deviceJson = deviceJson;
    }

    /**
     * Registers the device again with the kept settings and stores the upload settings the service
     * answers. The listener, when not null, then gets the answer or the error.
     */
    public static void reGetAwsMsg(final OnUpDeviceListener listener) {
        // Before init the listener is never called, so a caller waiting on it gets no answer.
        if (application == null) {
            LogUtils.e("STATISTICS_TAG", "reGetAwsMsg before init");
            return;
        }
        // initDevice takes appId, deviceJson, hashKey in that order, which differs from init's
        // appId, hashKey, deviceJson.
        new StatisticModel(application).initDevice(appId, deviceJson, hashKey, new OnUpDeviceListener() {
            @Override
            public void onSuccess(DeviceBackData deviceBackData) {
                // An answer without api or data still reaches the listener as a success, and the
                // settings saved earlier stay as they were.
                if (deviceBackData.getApi() != null && deviceBackData.getApi().getData() != null) {
                    // Saved before the listener runs, so a listener that calls
                    // ToolUtils.ReadAwsMsg already sees the new settings.
                    ToolUtils.SaveAwsMsg(application, deviceBackData.getApi().getData());
                }
                if (listener != null) {
                    listener.onSuccess(deviceBackData);
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }
        });
    }
}

/*
 * Stores one DataBean as Gson JSON under a single key, so each save replaces the previous settings
 * and a read returns the last one saved.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;

/**
 * Keeps the upload settings that the last device registration answered (event address, AWS
 * credentials and signing scope) in the library's SharedPreferences.
 */
public class ToolUtils {
    private static final String PREFS = "statisticslibrary";
    private static final String KEY_AWS_MSG = "aws_msg";

    /** The stored upload settings, or null when no registration has been stored. */
    public static DeviceBackData.ApiBean.DataBean ReadAwsMsg(Context context) {
        // The null default tells "never saved" apart from any saved value.
        String json = prefs(context).getString(KEY_AWS_MSG, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, DeviceBackData.ApiBean.DataBean.class);
    }

    public static void SaveAwsMsg(Context context, DeviceBackData.ApiBean.DataBean awsMsg) {
        // commit writes before it returns, so a ReadAwsMsg called right after sees the new value;
        // its boolean result is not checked.
        prefs(context).edit().putString(KEY_AWS_MSG, new Gson().toJson(awsMsg)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

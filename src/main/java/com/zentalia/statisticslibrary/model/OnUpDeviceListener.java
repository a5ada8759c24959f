/*
 * The registration callback: the parsed answer on success, or a message on error.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.DeviceBackData;

/** Outcome of StatisticModel.initDevice (registration), called on an OkHttp thread. */
public interface OnUpDeviceListener {
    void onSuccess(DeviceBackData deviceBackData);

    void onError(String msg);
}

/*
 * The three outcomes of reporting one event; on expiry the unsent event's JSON is handed back
 * rather than dropped.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

/** Outcome of StatisticModel.reportEvent, called on an OkHttp thread. */
public interface OnUpEventListener {
    void onSuccess(EventBackData eventBackData);

    /** The stored credentials were refused as expired; json is the event that was not stored. */
    void onExpire(String json);

    void onError(String msg);
}

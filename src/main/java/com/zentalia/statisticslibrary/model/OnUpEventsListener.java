/*
 * Batch form of OnUpEventListener: the same three outcomes for a list of events sent together,
 * with the expiry case returning a list.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

import java.util.List;

/** Outcome of StatisticModel.reportEvents, called on an OkHttp thread. */
public interface OnUpEventsListener {
    void onSuccess(EventBackData eventBackData);

    /** The stored credentials were refused as expired; jsons are the events that were not stored. */
    void onExpire(List<String> jsons);

    void onError(String msg);
}

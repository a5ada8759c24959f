/*
 * The two outcomes of getUpMessage: the parsed answer, or onFaile with the exception that stopped
 * the request.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.UpLoadMessage;

/** Outcome of StatisticModel.getUpMessage, called on an OkHttp thread. */
public interface OnGetUpLoadMessageListener {
    void onSuccess(UpLoadMessage upLoadMessage);

    void onFaile(Exception e);
}

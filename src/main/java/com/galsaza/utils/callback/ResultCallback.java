/*
 * Both methods only write a debug log line under the tag ResultCallback, with the result or the
 * exception in string form.
 */
package com.galsaza.utils.callback;

import com.galsaza.action.log.LogUtil;

/**
 * The outcome of an asynchronous request. Callers override both methods and call super, which
 * records the outcome in the log.
 */
public class ResultCallback {

    public void onSuccess(Object result) {
        LogUtil.AppLog.d("ResultCallback", "success: " + result);
    }

    public void onFailure(Exception e) {
        LogUtil.AppLog.d("ResultCallback", "failure: " + e);
    }
}

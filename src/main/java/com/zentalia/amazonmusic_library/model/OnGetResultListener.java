/*
 * Callback for node requests; PrimeModel.deliver calls exactly one of these methods for each
 * request.
 */
package com.zentalia.amazonmusic_library.model;

/**
 * The outcome of one node request: the body of a node response, a reply that asks for a
 * subscription, a message to show, or a failure with its HTTP status (-1 when none came back).
 */
public interface OnGetResultListener {
    void onSuccess(String result);

    void onNeedBuy(String error);

    void onShowMsg(String error);

    /**
     * code is the HTTP status when a reply arrived but could not be used, and -1 for transport or
     * encoding failures.
     */
    void onError(Exception e, int code);
}

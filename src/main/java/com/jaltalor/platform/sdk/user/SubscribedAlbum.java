/*
 * Holds only the callback shared by subscription queries and subscription changes, which answers a
 * boolean or reports the failure.
 */
package com.jaltalor.platform.sdk.user;

/** The signed-in user's album subscriptions. */
public final class SubscribedAlbum {

    private SubscribedAlbum() {
    }

    /**
     * Called on the main thread: for a query, true means subscribed; for a change, true means the
     * subscription is now as asked.
     */
    public interface SubscribeCallback {
        void onSuccess(boolean b);

        void onFailure(Exception e);
    }
}

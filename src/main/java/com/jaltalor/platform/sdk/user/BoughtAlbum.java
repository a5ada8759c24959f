/*
 * Holds only the callback of the bought-album query, which answers yes or no, or reports the
 * failure.
 */
package com.jaltalor.platform.sdk.user;

/** Whether the signed-in user has bought an album. */
public final class BoughtAlbum {

    private BoughtAlbum() {
    }

    /** Called on the main thread. */
    public interface HasBoughtAlbumCallback {
        void onSuccess(boolean bought);

        void onFailure(Exception e);
    }
}

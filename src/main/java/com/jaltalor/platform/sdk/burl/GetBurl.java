/*
 * Holds only the types for a batch play-URL request: the kind of playing device, with Linux as its
 * one value, and the callback that gets one XmlyAudioUrl per asked id or the failure.
 */
package com.jaltalor.platform.sdk.burl;

import com.jaltalor.platform.sdk.XmlyAudioUrl;

import java.util.List;

/** Batch play URLs of tracks, asked for on behalf of a playing device. */
public final class GetBurl {

    private GetBurl() {
    }

    /** The kind of device that streams the URLs. */
    public enum PlayDeviceType {
        Linux
    }

    /** Called on the main thread. */
    public interface BatchAudioUrlCallback {
        /** One entry per asked id, in the order asked. */
        void onBatchAudioUrlSuccess(List<XmlyAudioUrl> audioUrls);

        void onBatchAudioUrlFailure(Exception e);
    }
}

/*
 * An answer entry that Gson fills, mapping id and playUrlM4a onto trackId and playUrlm4a; it
 * exposes them, along with playUrl, through getters only.
 */
package com.jaltalor.platform.sdk;

import com.google.gson.annotations.SerializedName;

/** The play URLs of one track; both are null when the track may not be played. */
public class XmlyAudioUrl {

    @SerializedName("id")
    private String trackId;
    private String playUrl;
    @SerializedName("playUrlM4a")
    private String playUrlm4a;

    public String getTrackId() {
        return trackId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPlayUrlm4a() {
        return playUrlm4a;
    }
}

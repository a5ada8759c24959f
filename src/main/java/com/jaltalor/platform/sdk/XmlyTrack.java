/*
 * A track that Gson fills, with the JSON names mapped onto its fields where they differ. Only
 * getters are public, so a track cannot be changed once parsed.
 */
package com.jaltalor.platform.sdk;

import com.google.gson.annotations.SerializedName;

/** A track of an album, as a page of albums/{id}/tracks describes it. */
public class XmlyTrack {

    private String id;
    @SerializedName("trackTitle")
    private String title;
    private int duration;
    private long playCount;
    private String albumId;
    private String albumTitle;
    private XmlyAlbum.Announcer announcer;
    @SerializedName("coverUrl")
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAnnouncerName() {
        // The announcer object may be absent from the answer, in which case there is no name.
        return announcer == null ? null : announcer.nickname;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

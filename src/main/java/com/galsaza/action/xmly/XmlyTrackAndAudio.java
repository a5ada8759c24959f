/*
 * Pairs one content-service track with the play URLs given for it; the getters read the track's
 * own fields.
 */
package com.galsaza.action.xmly;

import com.jaltalor.platform.sdk.XmlyTrack;

/** One track of a content-service album with the play URLs the service gave for the speaker. */
public class XmlyTrackAndAudio {

    /**
     * setXmlyTrack must be called before any getter below, as they all read this field.
     */
    private XmlyTrack xmlyTrack;
    private String playUrl;
    /**
     * The m4a address is kept next to playUrl but has no getter here.
     */
    private String playUrlm4a;

    public void setXmlyTrack(XmlyTrack xmlyTrack) {
        this.xmlyTrack = xmlyTrack;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrlm4a(String playUrlm4a) {
        this.playUrlm4a = playUrlm4a;
    }

    public String getId() {
        return xmlyTrack.getId();
    }

    /** In seconds. */
    public int getDuration() {
        return xmlyTrack.getDuration();
    }

    public long getPlayCount() {
        return xmlyTrack.getPlayCount();
    }

    public String getTitle() {
        return xmlyTrack.getTitle();
    }

    public String getArtist() {
        // The artist shown is the track's announcer.
        return xmlyTrack.getAnnouncerName();
    }

    public String getAlbumTitle() {
        return xmlyTrack.getAlbumTitle();
    }

    public String getAlbumId() {
        return xmlyTrack.getAlbumId();
    }

    public String getImgUrl() {
        return xmlyTrack.getImgUrl();
    }
}

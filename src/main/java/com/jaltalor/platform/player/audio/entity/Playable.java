/*
 * A mutable track record for the player. withUrl builds a field-by-field copy, which lets the
 * resolver hand back a streamable version without changing the object held in the list.
 */
package com.jaltalor.platform.player.audio.entity;

import com.jaltalor.platform.http.bean.xmlyres.album.Album;

/**
 * One track for the player. Its url is what the player's URL resolver turns into a stream (for
 * the content service's tracks, the track id); type says where it comes from: 0 and 4096 are
 * online tracks that may have been downloaded, 8192 a local file whose path is the url.
 */
public class Playable {

    /**
     * A String here, while Track carries a long id.
     */
    private String id;
    private String title;
    private String url;
    private String coverUrl;
    private int type;
    private Album album;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    /** A copy of this track that streams from url. */
    public Playable withUrl(String url) {
        // Every field is copied by reference, so the copy and the original share one Album.
        Playable copy = new Playable();
        copy.id = id;
        copy.title = title;
        copy.url = url;
        copy.coverUrl = coverUrl;
        copy.type = type;
        copy.album = album;
        return copy;
    }
}

/*
 * An immutable record of where a playlist came from. It is passed to LocalPlayer.setPlaylist, and
 * PlayerCache stores its albumId and source.
 */
package com.jaltalor.platform.player.audio.entity;

import com.jaltalor.platform.http.bean.xmlyres.album.Album;

/** Where a playlist comes from: its album, and the page that started it (source). */
public class PlayerExtra {

    private final Album album;
    private final String albumId;
    /**
     * PlayerCache saves this byte with putInt.
     */
    private final byte source;

    public PlayerExtra(Album album, String albumId, byte source) {
        this.album = album;
        this.albumId = albumId;
        this.source = source;
    }

    public Album getAlbum() {
        return album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public byte getSource() {
        return source;
    }
}

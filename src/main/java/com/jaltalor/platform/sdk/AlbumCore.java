/*
 * Holds the id of one album, which XmlyPage puts into the albums/{id} request paths.
 */
package com.jaltalor.platform.sdk;

/** The SDK's handle for one album of the content service. */
public class AlbumCore {

    private final String albumId;

    public AlbumCore(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumId() {
        return albumId;
    }
}

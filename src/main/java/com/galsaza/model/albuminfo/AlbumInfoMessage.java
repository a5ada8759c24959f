/*
 * Holds the type the observers read to learn what changed.
 */
package com.galsaza.model.albuminfo;

/** The argument AlbumInfoManager hands its observers. */
public class AlbumInfoMessage {

    private final MessageAlbumType type;

    public AlbumInfoMessage(MessageAlbumType type) {
        this.type = type;
    }

    public MessageAlbumType getType() {
        return type;
    }
}

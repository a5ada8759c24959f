/*
 * Holds a song's title and file uri until it is filed into a playlist.
 */
package com.galsaza.model;

/**
 * A song waiting to be filed into a playlist: its title, shown in the playlist, and the uri of its
 * file, which with the title tells one song from another.
 */
public class PendingSong {

    public final String title;
    public final String uri;

    /**
     * Both values are stored as given; null is not checked.
     */
    public PendingSong(String title, String uri) {
        this.title = title;
        this.uri = uri;
    }
}

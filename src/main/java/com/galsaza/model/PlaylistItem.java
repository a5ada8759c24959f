/*
 * Holds one playlist editor row: name and song count.
 */
package com.galsaza.model;

/** A row of the playlist editor: the playlist's name and how many songs are filed under it. */
public class PlaylistItem {

    public String name;
    public int count;

    public PlaylistItem(String name, int count) {
        this.name = name;
        this.count = count;
    }
}

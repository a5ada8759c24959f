/*
 * Holds one playlists-list row; the count is set later.
 */
package com.galsaza.model;

/** A row of the playlists list: an icon, the playlist's name and its song count. */
public class SongItem {

    public String name;
    public int iconResId;
    public int count;

    /**
     * The count starts at 0 until setCount is called.
     */
    public SongItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

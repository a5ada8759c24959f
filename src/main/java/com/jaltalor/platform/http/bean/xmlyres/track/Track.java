/*
 * Plain data holder for one track of an album's track page; code can set only the id, and the rest
 * comes from the parsed answer.
 */
package com.jaltalor.platform.http.bean.xmlyres.track;

/** A track of an album, as a page of albums/{id}/tracks describes it. */
public class Track {

    private long id;
    private String trackTitle;
    /**
     * An int, while favoriteCount here and Album's playCount are longs.
     */
    private int playCount;
    private long favoriteCount;
    /**
     * A long, while Playable carries ids as Strings.
     */
    private long albumId;
    private String albumTitle;
    private boolean free;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    /** True when anyone may play it: every track of a free album. */
    public boolean isFree() {
        return free;
    }
}

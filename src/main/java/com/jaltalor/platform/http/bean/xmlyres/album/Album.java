/*
 * Plain data holder for one album answer. Pages and the player read it; code can set only the id
 * and the title, and the other fields come from the parsed answer.
 */
package com.jaltalor.platform.http.bean.xmlyres.album;

/** An album of the content service, as its albums/{id} answer describes it. */
public class Album {

    /**
     * A long here, while PlayerExtra and AlbumDetailPresenter carry the album id as a String.
     */
    private long id;
    private String albumTitle;
    private Announcer announcer;
    /**
     * A long, while Track's playCount is an int.
     */
    private long playCount;
    private int trackCount;
    private String albumIntro;
    private String albumRichIntro;
    private String coverUrlLarge;
    private String coverUrlMiddle;
    /**
     * One string rather than a list, so readers split it on commas and check for null first.
     */
    private String freeTrackIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    /** The intro as HTML; null when the album has none. */
    public String getAlbumRichIntro() {
        return albumRichIntro;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    /** The ids of the tracks anyone may play (trial tracks), comma separated; null for none. */
    public String getFreeTrackIds() {
        return freeTrackIds;
    }

    /** Who reads the album. */
    public static class Announcer {
        /**
         * Read only through getNickname; the announcer itself may be null when the answer has
         * none.
         */
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }
}

/*
 * Maps API tracks to player Playables for one album. Every Playable it makes carries the cover URL
 * given to the constructor.
 */
package com.jaltalor.platform.utils.convert;

import com.jaltalor.platform.http.bean.xmlyres.album.Album;
import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.player.audio.entity.Playable;

/** Makes the player's Playable of a track of the album whose cover is coverUrl. */
public class TrackToPlayableConverter {

    private final String coverUrl;

    public TrackToPlayableConverter(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** A new Playable with the track's id, title and album, and the album cover; null drops it. */
    public Playable convert(Track track) {
        Playable playable = new Playable();
        // Stores the track id as text. Every call builds a new Playable and a new Album, so
        // results share nothing except coverUrl.
        playable.setId(String.valueOf(track.getId()));
        playable.setTitle(track.getTrackTitle());
        playable.setCoverUrl(coverUrl);
        Album album = new Album();
        album.setId(track.getAlbumId());
        album.setAlbumTitle(track.getAlbumTitle());
        playable.setAlbum(album);
        // This body always returns a Playable, so ConvertUtils keeps every track it is given.
        return playable;
    }
}

/*
 * Turns a list of tracks into the player's Playable list through a TrackToPlayableConverter,
 * keeping the order.
 */
package com.jaltalor.platform.utils;

import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.utils.convert.TrackToPlayableConverter;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {

    /** Each track through converter, in order, leaving out those it turns into null. */
    public static ArrayList<Playable> convert(TrackToPlayableConverter converter, List<Track> tracks) {
        // Always returns a new list. An empty input gives an empty list, and a null input throws
        // when the loop iterates it.
        ArrayList<Playable> out = new ArrayList<>();
        for (Track track : tracks) {
            Playable playable = converter.convert(track);
            if (playable != null) {
                out.add(playable);
            }
        }
        return out;
    }
}

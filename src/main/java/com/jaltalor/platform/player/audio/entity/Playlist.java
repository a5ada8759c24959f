/*
 * Tracks the selected index of a track list, wrapping at both ends.
 */
package com.jaltalor.platform.player.audio.entity;

import java.util.ArrayList;
import java.util.List;

/** The player's tracks and which one is selected; it starts on the first. */
public class Playlist {

    private final ArrayList<Playable> tracks;
    private PlaybackMode mode;
    private int selected;

    public Playlist(ArrayList<Playable> tracks, PlaybackMode mode) {
        // The list isn't copied, so the caller's later changes show here.
        this.tracks = tracks;
        // Only stored and read back; nothing here acts on the mode.
        this.mode = mode;
    }

    /** An index outside the list changes nothing. */
    public void select(int index) {
        if (index >= 0 && index < tracks.size()) {
            selected = index;
        }
    }

    /** The next track; after the last, the first. */
    public void selectNext() {
        // With 5 tracks, index 4 moves to 0.
        selected = (selected + 1) % tracks.size();
    }

    /** The track before; before the first, the last. */
    public void selectPrev() {
        // Adding size before the modulo keeps the result non-negative: with 5 tracks, (0 + 4) % 5
        // gives 4.
        selected = (selected + tracks.size() - 1) % tracks.size();
    }

    /** The very object that was put in the list. */
    public Playable getSelectedTrack() {
        return tracks.get(selected);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public List<Playable> getAllTrackList() {
        return tracks;
    }

    public void setPlaylistPlaybackMode(PlaybackMode mode) {
        this.mode = mode;
    }

    public PlaybackMode getPlaylistPlaybackMode() {
        return mode;
    }
}

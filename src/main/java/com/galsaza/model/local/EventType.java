package com.galsaza.model.local;

/** What a MusicEvent announces. */
public enum EventType {
    /** The local music rows (the playlists and their song counts) changed. */
    TYPE_LOC_MUSIC_BARS
}

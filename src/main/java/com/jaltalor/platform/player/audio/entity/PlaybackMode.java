package com.jaltalor.platform.player.audio.entity;

/** What plays when a track ends. */
public enum PlaybackMode {
    /** The next track of the list; after the last, the first. */
    NORMAL,
    /** The same track again. */
    SINGLE_REPEAT
}

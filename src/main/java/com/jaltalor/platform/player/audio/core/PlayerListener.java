/*
 * Events a PlayerEngine reports. The two boolean ones let the receiver veto a start or stop the
 * player from going on after a track ends; LocalPlayer's listener always answers true to both.
 */
package com.jaltalor.platform.player.audio.core;

import com.jaltalor.platform.player.audio.entity.Playable;

/** What a PlayerEngine tells as it plays. */
public interface PlayerListener {

    /** Asked before each start; false keeps the player from playing. */
    boolean onTrackStart();

    /** A track ended; true lets the player go on by its playback mode. */
    boolean onTrackCompletion();

    void onTrackPause();

    void onTrackStop();

    /** Every second while playing; the position is in seconds. */
    void onTrackProgress(int bufferingPercent, int positionSeconds);

    void onTrackBuffering(int percent);

    void onTrackStreamError(int what, int extra);

    /**
     * The listener here ignores isLocalFile, as it does every argument.
     */
    void onTrackChanged(Playable track, boolean isLocalFile);
}

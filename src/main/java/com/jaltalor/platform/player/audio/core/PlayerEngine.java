/*
 * The contract LocalPlayer drives. It covers a playlist, transport controls, playback mode and a
 * playback on/off switch, plus a URL resolver that turns tracks into streams and the one listener
 * told of events.
 */
package com.jaltalor.platform.player.audio.core;

import com.jaltalor.platform.player.audio.TrackUrlResolver;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;

import java.util.List;

/** A player of a playlist. Positions and durations are in milliseconds. */
public interface PlayerEngine {

    /**
     * LocalPlayer sets the resolver, the listener and any playlist right after it builds the
     * engine.
     */
    void setUrlResolver(TrackUrlResolver urlResolver);

    void setListener(PlayerListener listener);

    void setPlaylist(List<Playable> playList);

    void play();

    void pause();

    /** Plays when paused, pauses when playing; answers whether it was playing before. */
    boolean playOrPause();

    void next();

    void prev();

    /**
     * LocalPlayer.play uses this with autoplay true.
     */
    void skipTo(int index, boolean autoplay);

    void stop();

    void seekTo(int position);

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    void setAutoSkip(boolean autoSkip);

    void setPlaybackMode(PlaybackMode playbackMode);

    PlaybackMode getPlaybackMode();

    void setPlaybackEnabled(boolean playbackEnabled);

    boolean isPlaybackEnabled();

    List<Playable> getTrackList();

    boolean isPlaying();

    Playable getSelectedTrack();

    int getSelectedIndex();

    int getCurrentPosition();

    int getDuration();
}

/*
 * Holds the process-wide player state: the copied playlist and its PlayerExtra. Both are kept even
 * before the engine exists and are handed to it when getEngine first builds it. Play requests
 * reach the engine through the main thread. Every event the engine reports becomes one post of the
 * page's onChange runnable on the main handler. PlayerCache reads the engine and the extra back
 * through this object.
 */
package com.jaltalor.platform.player.audio.core.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltalor.platform.player.audio.TrackUrlResolver;
import com.jaltalor.platform.player.audio.cache.PlayerCache;
import com.jaltalor.platform.player.audio.core.PlayerEngine;
import com.jaltalor.platform.player.audio.core.PlayerListener;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.util.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's player of the platform's tracks: one per process, over a LocalPlayerEngine that it
 * builds on the main thread when first needed.
 */
public class LocalPlayer {

    private static LocalPlayer instance;

    private final Context context;
    /**
     * Bound to the main looper, so onChange runs on the main thread whatever thread reports the
     * event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocalPlayerEngine engine;
    private ArrayList<Playable> playlist;
    private PlayerExtra extra;
    private Runnable onChange;

    private LocalPlayer(Context context) {
        this.context = context;
    }

    public static synchronized LocalPlayer getInstance(Context context) {
        // ContextHolder.init runs on every call, not only the one that creates the instance.
        ContextHolder.init(context);
        if (instance == null) {
            instance = new LocalPlayer(context.getApplicationContext());
        }
        return instance;
    }

    /** The tracks to play and where they come from; the player keeps its own copy of the list. */
    public void setPlaylist(List<Playable> tracks, PlayerExtra extra) {
        // A copy, so later changes to the caller's list don't reach the engine; an engine built
        // later gets this same copy.
        this.playlist = new ArrayList<>(tracks);
        this.extra = extra;
        if (engine != null) {
            engine.setPlaylist(playlist);
        }
    }

    /** Plays the track at index of the playlist. */
    public void play(final int index) {
        // Goes through ContentClient.runOnMain because getEngine may build the engine and is meant
        // for the main thread.
        ContentClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                getEngine().skipTo(index, true);
            }
        });
    }

    /** The engine, built on first use; call on the main thread. */
    public PlayerEngine getEngine() {
        if (engine == null) {
            // Assigned before setup, so any later call into getEngine, such as PlayerCache.onPlay,
            // returns this engine and doesn't build another.
            engine = new LocalPlayerEngine(PlaybackMode.NORMAL);
            engine.setCache(new PlayerCache(context, this));
            engine.setListener(new Listener());
            engine.setUrlResolver(new TrackUrlResolver());
            if (playlist != null) {
                engine.setPlaylist(playlist);
            }
        }
        return engine;
    }

    public PlayerExtra getExtra() {
        return extra;
    }

    /** r runs on the main thread after each thing the player tells (null: none). */
    public void setOnChange(Runnable r) {
        // Drops every pending post on the handler, so runs queued for the previous runnable never
        // fire after the switch.
        mainHandler.removeCallbacksAndMessages(null);
        onChange = r;
    }

    private void changed() {
        if (onChange != null) {
            // One post per event; since progress comes every second, a playing track posts at
            // least once a second.
            mainHandler.post(onChange);
        }
    }

    /** Lets every start and every track end go on, and passes each event to the page. */
    private class Listener implements PlayerListener {
        @Override
        public boolean onTrackStart() {
            changed();
            return true;
        }

        @Override
        public boolean onTrackCompletion() {
            changed();
            return true;
        }

        @Override
        public void onTrackPause() {
            changed();
        }

        @Override
        public void onTrackStop() {
            changed();
        }

        @Override
        public void onTrackProgress(int bufferingPercent, int positionSeconds) {
            changed();
        }

        @Override
        public void onTrackBuffering(int percent) {
            changed();
        }

        @Override
        public void onTrackStreamError(int what, int extra) {
            changed();
        }

        @Override
        public void onTrackChanged(Playable track, boolean isLocalFile) {
            changed();
        }
    }
}

/*
 * Saves the local player's resume point to private preferences each time a play starts, reading
 * the selected track from the engine and the album and source from the player's PlayerExtra.
 */
package com.jaltalor.platform.player.audio.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltalor.platform.player.audio.core.local.LocalPlayer;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;

/**
 * Keeps the local player's resume point: the album, page source and track of the last play, in
 * the app's preferences.
 */
public class PlayerCache {

    private final SharedPreferences prefs;
    private final LocalPlayer player;

    public PlayerCache(Context context, LocalPlayer player) {
        this.prefs = context.getSharedPreferences("jaltalor_player_cache", Context.MODE_PRIVATE);
        this.player = player;
    }

    /** Called as each play starts. */
    public void onPlay() {
        Playable track = player.getEngine().getSelectedTrack();
        PlayerExtra extra = player.getExtra();
        // putString with null removes the key, so a play with no selected track erases the saved
        // track.
        SharedPreferences.Editor editor = prefs.edit()
                .putString("trackId", track == null ? null : track.getId())
                .putString("trackTitle", track == null ? null : track.getTitle());
        // Without an extra the previous albumId and source stay, next to the new track.
        if (extra != null) {
            editor.putString("albumId", extra.getAlbumId()).putInt("source", extra.getSource());
        }
        // apply writes in the background and doesn't wait.
        editor.apply();
    }
}

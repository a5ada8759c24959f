/*
 * Stores each playlist's songs as a JSON array in shared preferences, one key per playlist name.
 * Adding a song reads the array, appends a [title, uri] pair and writes it back, and getSongs
 * turns the pairs back into PendingSong objects in filing order. Reads of a missing or unreadable
 * key give an empty array, so counts and lists are never null.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.PendingSong;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs filed under each playlist. Every instance reads and writes the one store the app keeps
 * on the device (its "playlists" preferences), where PlaylistManager keeps the names: under
 * "songs:" + name, a JSON array of [title, uri] pairs in the order they were filed.
 */
public class PlaylistStore {

    static final String SONGS = "songs:";

    final SharedPreferences prefs;

    public PlaylistStore() {
        // Every instance asks for the same preferences name, so all of them see one set of values.
        prefs = WAApplication.instance.getSharedPreferences("playlists", Context.MODE_PRIVATE);
    }

    public int getCount(String name) {
        return read(SONGS + name).length();
    }

    public boolean contains(PendingSong song, String name) {
        for (PendingSong filed : getSongs(name)) {
            // Both title and uri must match; two nulls count as equal.
            if (TextUtils.equals(filed.title, song.title) && TextUtils.equals(filed.uri, song.uri)) {
                return true;
            }
        }
        return false;
    }

    public void add(PendingSong song, String name) {
        JSONArray songs = read(SONGS + name);
        // No duplicate check: filing the same song twice adds a second pair, so check contains
        // first.
        songs.put(new JSONArray().put(song.title).put(song.uri));
        prefs.edit().putString(SONGS + name, songs.toString()).apply();
    }

    /** Files the songs of oldName under newName. */
    public void rename(String oldName, String newName) {
        String songs = prefs.getString(SONGS + oldName, null);
        // The old key is removed even when it held nothing; songs already under newName are
        // replaced by the moved ones.
        SharedPreferences.Editor editor = prefs.edit().remove(SONGS + oldName);
        if (songs != null) {
            editor.putString(SONGS + newName, songs);
        }
        editor.apply();
    }

    public List<PendingSong> getSongs(String name) {
        JSONArray songs = read(SONGS + name);
        List<PendingSong> list = new ArrayList<PendingSong>();
        for (int i = 0; i < songs.length(); i++) {
            JSONArray song = songs.optJSONArray(i);
            list.add(new PendingSong(text(song, 0), text(song, 1)));
        }
        return list;
    }

    /** The JSON array stored under key; empty when there is none. */
    JSONArray read(String key) {
        try {
            // A missing key reads as "[]", giving an empty array.
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static String text(JSONArray array, int index) {
        // A null title or uri filed by add reads back as null, not as text.
        return array.isNull(index) ? null : array.optString(index);
    }
}

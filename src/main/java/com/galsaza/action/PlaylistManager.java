/*
 * Keeps the ordered list of playlist names as one JSON array under "names" in the shared playlist
 * preferences, reusing PlaylistStore's read and prefs. Every change reads the whole list, edits it
 * in memory and writes it back, so names and songs live side by side but are changed separately.
 */
package com.galsaza.action;

import org.json.JSONArray;

import java.util.List;
import java.util.ArrayList;

/**
 * The playlists' names, in the order they were made. Kept in the same store as PlaylistStore's
 * songs (under "names"), so every instance sees the same playlists.
 */
public class PlaylistManager {

    private static final String NAMES = "names";

    /**
     * Used only for its read and prefs; its songs are not touched except in clear.
     */
    private final PlaylistStore store = new PlaylistStore();

    public List<String> getNames() {
        JSONArray names = store.read(NAMES);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < names.length(); i++) {
            list.add(names.optString(i));
        }
        return list;
    }

    public boolean contains(String name) {
        return getNames().contains(name);
    }

    public void add(String name) {
        List<String> names = getNames();
        // No duplicate check: adding a name that is already there stores it twice, so check
        // contains first.
        names.add(name);
        save(names);
    }

    /** Renames in place: the playlist keeps its position. */
    public void rename(String oldName, String newName) {
        List<String> names = getNames();
        int index = names.indexOf(oldName);
        if (index >= 0) {
            // Only the name moves; the songs stay under the old name unless PlaylistStore.rename
            // moves them too.
            names.set(index, newName);
            save(names);
        }
    }

    /** Takes every song out of the playlist. */
    public void clear(String name) {
        store.prefs.edit().remove(PlaylistStore.SONGS + name).apply();
    }

    public void remove(String name) {
        List<String> names = getNames();
        // Drops the first matching name only; its songs stay stored until clear is called for that
        // name.
        names.remove(name);
        save(names);
    }

    private void save(List<String> names) {
        // apply writes in the background, but the next getNames already sees the new list.
        store.prefs.edit().putString(NAMES, new JSONArray(names).toString()).apply();
    }
}

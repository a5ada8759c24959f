package com.galsaza.model.source;

import com.galsaza.model.local.EventType;
import com.galsaza.model.local.MusicEvent;

import java.util.Observable;

/**
 * Where music comes from. The local music pages observe it: refresh() tells them that the local
 * sources (the playlists and the songs filed in them) changed, so that they rebuild their rows.
 * Observers are called on the thread that calls refresh().
 */
public class SourceSelector extends Observable {

    private static final SourceSelector instance = new SourceSelector();

    public static SourceSelector getInstance() {
        return instance;
    }

    public void refresh() {
        setChanged();
        notifyObservers(new MusicEvent(EventType.TYPE_LOC_MUSIC_BARS));
    }
}

/*
 * Tells the local music pages about changes through Observable, with three kinds of argument: a
 * MusicEvent for changed local music, a String id for the speaker whose sources to show, and a
 * Boolean for the source menu. Observers must check the argument's type to tell them apart. Each
 * method pairs setChanged with notifyObservers, and observers run on the calling thread.
 */
package com.galsaza.model.source;

import com.galsaza.model.local.EventType;
import com.galsaza.model.local.MusicEvent;

import java.util.Observable;

/**
 * Where music comes from. The local music pages observe it: refresh() tells them that the local
 * sources (the playlists and the songs filed in them) changed, so that they rebuild their rows.
 * select and setActive tell the observers which speaker's sources to offer and whether the source
 * menu is in use. Observers are called on the calling thread.
 */
public class SourceSelector extends Observable {

    private static final SourceSelector instance = new SourceSelector();

    public static SourceSelector getInstance() {
        return instance;
    }

    /**
     * Synchronized, so one caller's setChanged and notify are not split by another's notify, which
     * would clear the flag.
     */
    public synchronized void refresh() {
        // Without setChanged, notifyObservers calls no observer.
        setChanged();
        notifyObservers(new MusicEvent(EventType.TYPE_LOC_MUSIC_BARS));
    }

    /** Offers the sources of the speaker with this id: the observers get the id. */
    public synchronized void select(String deviceId) {
        setChanged();
        // The id is passed as is; a null id reaches observers as a null argument.
        notifyObservers(deviceId);
    }

    /** Turns the source menu on or off: the observers get the Boolean. */
    public synchronized void setActive(boolean active) {
        setChanged();
        // Autoboxed, so observers receive a Boolean.
        notifyObservers(active);
    }
}

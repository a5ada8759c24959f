package com.galsaza.model.source;

import java.util.Observable;

/**
 * The source menu's selection. Its observers (the menu) are told which speaker's sources to offer
 * and whether the menu is in use.
 */
public class SourceSelector extends Observable {

    private static final SourceSelector INSTANCE = new SourceSelector();

    public static SourceSelector getInstance() {
        return INSTANCE;
    }

    /** Offers the sources of the speaker with this id: the observers get the id. */
    public synchronized void select(String deviceId) {
        setChanged();
        notifyObservers(deviceId);
    }

    /** Turns the source menu on or off: the observers get the Boolean. */
    public synchronized void setActive(boolean active) {
        setChanged();
        notifyObservers(active);
    }
}

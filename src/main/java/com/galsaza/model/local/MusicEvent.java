/*
 * Holds the type telling the local music pages what changed.
 */
package com.galsaza.model.local;

/** Sent to the local music pages when the local music changed; the type says what changed. */
public class MusicEvent {

    private final EventType type;

    public MusicEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}

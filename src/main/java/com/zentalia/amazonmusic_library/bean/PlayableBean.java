/*
 * Gson model of a playable entry: self and trackDefinition stay as Gson's generic JSON values, and
 * the track pointer keeps only its chunk.
 */
package com.zentalia.amazonmusic_library.bean;

public class PlayableBean {
    private Object self;
    private TrackPointer naturalTrackPointer;
    /**
     * Filled from the JSON key isExplicit; false when the key is missing.
     */
    private boolean isExplicit;
    private Object trackDefinition;

    public static class TrackPointer {
        private String chunk;

        public String getChunk() {
            return chunk;
        }
    }

    public Object getSelf() {
        return self;
    }

    public TrackPointer getNaturalTrackPointer() {
        return naturalTrackPointer;
    }

    public boolean getIsExplicit() {
        return isExplicit;
    }

    public Object getTrackDefinition() {
        return trackDefinition;
    }
}

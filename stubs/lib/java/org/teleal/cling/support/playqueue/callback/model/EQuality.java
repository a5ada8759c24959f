package org.teleal.cling.support.playqueue.callback.model;

/**
 * Replacement of the play-queue library's stream quality (outside code that can't be had). Its
 * ordinal goes into a play list's Quality element; the one quality the app asks for is 0.
 */
public enum EQuality {
    COMPRESS_DEFINITION
}

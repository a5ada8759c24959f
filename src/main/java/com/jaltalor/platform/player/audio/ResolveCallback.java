/*
 * The answers a TrackUrlResolver gives a player. The resolver here calls only onContinue or
 * onInterrupt.
 */
package com.jaltalor.platform.player.audio;

import com.jaltalor.platform.player.audio.entity.Playable;

/** The answer of a TrackUrlResolver. */
public interface ResolveCallback {

    /** track (a copy of the one asked for) streams from its url. */
    void onContinue(Playable track);

    /** The track cannot be played; the message is for the user. */
    void onInterrupt(String displayErrorMsg);

    void onReady();

    /** The base of the callbacks the player hands to a resolver. */
    abstract class Stub implements ResolveCallback {
    }
}

/*
 * Asks the content service's play-urls endpoint about the track's id and scans the answer for an
 * entry with the same track id and a play URL. The first such entry becomes a copy of the track
 * that carries that URL. No match, or a failed call, ends in onInterrupt.
 */
package com.jaltalor.platform.player.audio;

import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.sdk.XmlyAudioUrl;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Turns a track of the content service into a stream: asks the service for the play URL of the
 * track id. The service answers one for a free track, a trial track and a track of a bought album;
 * for any other it answers none, which interrupts playback. Answers arrive on the main thread.
 */
public class TrackUrlResolver {

    /**
     * The TypeToken keeps the List<XmlyAudioUrl> element type at runtime so the answer can be
     * parsed as a list.
     */
    private static final Type URLS = new TypeToken<List<XmlyAudioUrl>>() {
    }.getType();

    public void resolve(final Playable track, final ResolveCallback callback) throws RemoteException {
        ContentClient.call("GET", ContentClient.url().addPathSegment("play-urls")
                .addQueryParameter("ids", track.getId()).build(), URLS, new ContentClient.Reply<List<XmlyAudioUrl>>() {
            @Override
            public void onSuccess(List<XmlyAudioUrl> urls) {
                for (XmlyAudioUrl url : urls) {
                    // The track's own id goes on the left, so an entry with no track id doesn't
                    // throw; the track's id must be non-null.
                    if (track.getId().equals(url.getTrackId()) && url.getPlayUrl() != null) {
                        // Only the copy gets the URL; the list's object keeps its id as url.
                        callback.onContinue(track.withUrl(url.getPlayUrl()));
                        return;
                    }
                }
                // One fixed user message for every track the answer gives no URL for.
                callback.onInterrupt("购买该专辑后方可畅听哦~");
            }

            @Override
            public void onFailure(Exception e) {
                // The exception's message is passed as it is and may be null.
                callback.onInterrupt(e.getMessage());
            }
        });
    }
}

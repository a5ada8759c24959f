/*
 * Counts the plays started from one album page and logs each one through utils.Logger.d, with the
 * page's album id, source and list size. attach hands it the list, and release drops the list.
 */
package com.jaltalor.platform.utils.report;

import com.jaltalor.platform.ui.adapter.BaseTrackAdapter;
import com.jaltalor.platform.utils.Logger;

/**
 * Play analytics of one album page: each play started from its track list, with the source the
 * page was opened from and how many tracks the list held. Recorded here and logged; nothing is
 * sent anywhere.
 */
public class AlbumPlayReporter {

    private final String albumId;
    private final byte source;
    private BaseTrackAdapter adapter;
    /**
     * Plays so far on this instance. The count is never reset, so release logs the total.
     */
    private int plays;

    public AlbumPlayReporter(String albumId, byte source) {
        this.albumId = albumId;
        this.source = source;
    }

    /** The list whose taps start the plays. */
    public void attach(BaseTrackAdapter adapter) {
        this.adapter = adapter;
    }

    public void reportPlayStart() {
        plays++;
        // listed is 0 before attach and after release. A line reads, for example, "play start
        // album 42 source 3 plays 1 listed 20".
        Logger.d("AlbumPlayReporter", "play start", "album", albumId, "source", source, "plays", plays,
                "listed", adapter == null ? 0 : adapter.getItemCount());
    }

    /** The page is gone: the list is let go and the plays are logged once more. */
    public void release() {
        adapter = null;
        Logger.d("AlbumPlayReporter", "released", "album", albumId, "plays", plays);
    }
}

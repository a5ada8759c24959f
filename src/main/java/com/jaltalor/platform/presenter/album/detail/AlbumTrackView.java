/*
 * Callbacks through which the loader of an album's track list reports to its view: a fresh first
 * page, pages to append, the end of the list, a failure message, and a finish after every answer.
 */
package com.jaltalor.platform.presenter.album.detail;

import com.jaltalor.platform.http.bean.xmlyres.track.Track;

import java.util.List;

public interface AlbumTrackView {

    /** After each answer, good or bad. */
    void onLoadFinish();

    /** The page loadData asked for: the list starts anew with it. */
    void onLoadSuccess(List<Track> tracks);

    /** The next page, to add at the end. */
    void onLoadMoreSuccess(List<Track> tracks);

    /** The last page is in. */
    void onNoMoreData();

    void onLoadFailure(String message);
}

/*
 * Fetches albums/{id}/tracks through ContentClient, PAGE_SIZE tracks at a time, sorted asc or
 * desc. The answer's page and totals replace the presenter's own values. Each request gets a
 * number, and only the newest one's answer reaches the view, after the view gets either the tracks
 * or the error. onLoadFinish always comes last. setAlbumId must come before any load, and a change
 * of order only resets the page; the caller then calls loadData.
 */
package com.jaltalor.platform.presenter.album.detail;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.http.bean.xmlyres.track.Track;
import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.utils.report.PageProvider;

import java.util.List;

/**
 * An album's track list from the content service, page by page, in ascending or descending order.
 * loadData loads the current page (1 at first and after each change of order) as the start of the
 * list; loadNextPage the page after the last one loaded. Only the answer to the latest request
 * counts, and none after the page left.
 */
public class AlbumTrackPresenter implements PageProvider {

    /**
     * Sent as the count parameter of every request.
     */
    private static final int PAGE_SIZE = 20;

    private final Fragment host;
    private final AlbumTrackView view;
    private String albumId;
    /**
     * The page loadData asks for, and after each answer the page that answer reports.
     */
    private int page = 1;
    /**
     * 0 until the first answer, so loadNextPage before then tells no more.
     */
    private int totalPages;
    private int totalCount;
    private boolean reverseOrder;
    /**
     * Bumped per request; a reply whose number differs from this is stale and dropped.
     */
    private int request;
    /**
     * Stays true while the newest request has not been answered.
     */
    private boolean pending;

    public AlbumTrackPresenter(Fragment host, AlbumTrackView view) {
        this.host = host;
        this.view = view;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * The next loadData asks for this page as the start of the list.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public boolean isReverseOrder() {
        return reverseOrder;
    }

    /** A new order starts again from page 1. */
    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        // The next loadData starts again from page 1, in the new order.
        this.page = 1;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    public void loadData() {
        load(page, false);
    }

    /**
     * After the last page it only tells that there is no more; while a request is out it does
     * nothing, so a page of an order just left is never added.
     */
    public void loadNextPage() {
        if (pending) {
            return;
        }
        // With page 3 of 3 loaded, there is no request and the view is just told.
        if (page >= totalPages) {
            view.onNoMoreData();
            return;
        }
        // The request is for the page after the one the last answer reported.
        load(page + 1, true);
    }

    private void load(final int wanted, final boolean more) {
        // A loadData made while another request is out supersedes that one, whose answer is then
        // ignored.
        final int id = ++request;
        pending = true;
        ContentClient.call("GET", ContentClient.url().addPathSegment("albums").addPathSegment(albumId)
                .addPathSegment("tracks")
                .addQueryParameter("page", String.valueOf(wanted))
                .addQueryParameter("count", String.valueOf(PAGE_SIZE))
                .addQueryParameter("sort", reverseOrder ? "desc" : "asc")
                .build(), TrackPage.class, new ContentClient.Reply<TrackPage>() {
            @Override
            public void onSuccess(TrackPage answer) {
                // Stale or late replies return before anything changes, pending included.
                if (id != request || !host.isAdded()) {
                    return;
                }
                pending = false;
                // The page the answer reports is taken, not the page that was asked for.
                page = answer.page;
                totalPages = answer.totalPages;
                totalCount = answer.totalCount;
                if (more) {
                    view.onLoadMoreSuccess(answer.tracks);
                } else {
                    view.onLoadSuccess(answer.tracks);
                }
                // With totalPages 3, the answer for page 3 also tells there is no more, right
                // after its tracks.
                if (page >= totalPages) {
                    view.onNoMoreData();
                }
                // Comes after the tracks and any no-more, on success and on failure alike.
                view.onLoadFinish();
            }

            @Override
            public void onFailure(Exception e) {
                if (id != request || !host.isAdded()) {
                    return;
                }
                // page and the totals stay as they were, so a retry asks for the same page.
                pending = false;
                view.onLoadFailure(e.getMessage());
                view.onLoadFinish();
            }
        });
    }

    /** One answer of albums/{id}/tracks. */
    private static class TrackPage {
        /**
         * Read straight from the answer's fields of the same names.
         */
        int page;
        int totalPages;
        int totalCount;
        List<Track> tracks;
    }
}

/*
 * Holds the paging state of one album's track list. The album, once fetched, is kept and reused;
 * currentPage and totalPages come from the last answer; and the loading flag keeps a single
 * request in flight. Every answer comes back through ContentClient on the main thread, where the
 * state is updated before the listener hears of it.
 */
package com.jaltalor.platform.sdk;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * An album's track list, page by page, in ascending order. A new XmlyPage stands before page 1;
 * each loadNextPage fetches the next page (the album itself first) and hands it to the listener.
 * After the last page, and while a page is on its way, loadNextPage does nothing.
 */
public class XmlyPage {

    private static final int PAGE_SIZE = 20;

    private final AlbumCore albumCore;
    private final XmlyResource.AlbumDetailPage listener;
    private XmlyAlbum album;
    private int currentPage;
    private int totalPages;
    private boolean loading;

    public XmlyPage(AlbumCore albumCore, XmlyResource.AlbumDetailPage listener) {
        this.albumCore = albumCore;
        this.listener = listener;
    }

    /** The page last delivered, counted from 1; 0 before the first. */
    public int getCurrentPage() {
        return currentPage;
    }

    public void loadNextPage() {
        // Before the first page, currentPage is 0 and totalPages means nothing, so only a loaded
        // list can be finished: with totalPages 3, nothing more is asked once page 3 has arrived.
        // A call made while loading is dropped, not queued.
        if (loading || (currentPage > 0 && currentPage >= totalPages)) {
            return;
        }
        loading = true;
        // The album is fetched only once per XmlyPage; after that, each call goes straight to the
        // tracks.
        if (album != null) {
            loadTracks();
            return;
        }
        HttpUrl url = ContentClient.url().addPathSegment("albums").addPathSegment(albumCore.getAlbumId()).build();
        ContentClient.call("GET", url, XmlyAlbum.class, new Failing<XmlyAlbum>() {
            @Override
            public void onSuccess(XmlyAlbum value) {
                album = value;
                loadTracks();
            }
        });
    }

    private void loadTracks() {
        // Asks for the page after the one last delivered, which is 1 on the first load.
        HttpUrl url = ContentClient.url().addPathSegment("albums").addPathSegment(albumCore.getAlbumId())
                .addPathSegment("tracks")
                .addQueryParameter("page", String.valueOf(currentPage + 1))
                .addQueryParameter("count", String.valueOf(PAGE_SIZE))
                .addQueryParameter("sort", "asc")
                .build();
        ContentClient.call("GET", url, TrackPage.class, new Failing<TrackPage>() {
            @Override
            public void onSuccess(TrackPage value) {
                // Cleared before the listener runs, so the listener may call loadNextPage from
                // inside onPageSuccess.
                loading = false;
                // The page number is taken from the answer rather than from the request, so the
                // next request follows the page the service says it sent.
                currentPage = value.page;
                totalPages = value.totalPages;
                listener.onPageSuccess(album, value.tracks, XmlyPage.this);
            }
        });
    }

    /**
     * An inner class, so the album request and the track request share one failure path that
     * clears loading.
     */
    private abstract class Failing<T> implements ContentClient.Reply<T> {
        @Override
        public void onFailure(Exception e) {
            // Paging state is left untouched on failure, so the next loadNextPage asks again for
            // the same page, or for the album if that request was the one that failed.
            loading = false;
            listener.onPageFailure(e);
        }
    }

    /** One answer of albums/{id}/tracks. */
    private static class TrackPage {
        int page;
        int totalPages;
        List<XmlyTrack> tracks;
    }
}

/*
 * Fetches albums/{id} through ContentClient and passes the album or the error message to the view.
 * It checks that the fragment is still added before each call to the view.
 */
package com.jaltalor.platform.presenter.album.detail;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.http.bean.xmlyres.album.Album;
import com.jaltalor.platform.sdk.ContentClient;

import java.util.Collections;

/** Loads an album of the content service for a page; answers that come after the page left are dropped. */
public class AlbumDetailPresenter {

    private final Fragment host;
    private final AlbumDetailView view;

    public AlbumDetailPresenter(Fragment host, AlbumDetailView view) {
        this.host = host;
        this.view = view;
    }

    public void loadAlbum(String albumId) {
        ContentClient.call("GET", ContentClient.url().addPathSegment("albums").addPathSegment(albumId).build(),
                Album.class, new ContentClient.Reply<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        // An answer for a fragment that is no longer added goes nowhere.
                        if (host.isAdded()) {
                            // A one-item list, which meets the view's rule that the list is never
                            // empty.
                            view.onLoadSuccess(Collections.singletonList(album));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (host.isAdded()) {
                            // The exception's message may be null.
                            view.onLoadFailure(e.getMessage());
                        }
                    }
                });
    }
}

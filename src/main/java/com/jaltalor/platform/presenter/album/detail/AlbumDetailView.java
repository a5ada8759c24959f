/*
 * What AlbumDetailPresenter tells its page: an error message, or a list holding the loaded album.
 */
package com.jaltalor.platform.presenter.album.detail;

import com.jaltalor.platform.http.bean.xmlyres.album.Album;

import java.util.List;

public interface AlbumDetailView {

    void onLoadFailure(String error);

    /** Never empty. */
    void onLoadSuccess(List<Album> albums);
}

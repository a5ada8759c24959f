/*
 * A namespace for listener types. AlbumDetailPage is the one XmlyPage reports to; it gets the
 * album, the page's tracks and the XmlyPage itself, so the listener can ask for the next page.
 */
package com.jaltalor.platform.sdk;

import java.util.List;

/** The listeners of the content service's resources. */
public final class XmlyResource {

    private XmlyResource() {
    }

    /**
     * Receives an album's pages: page 1 after the album's XmlyPage loads its first page, later
     * pages after each further XmlyPage.loadNextPage. Called on the main thread.
     */
    public interface AlbumDetailPage {
        void onPageSuccess(XmlyAlbum album, List<XmlyTrack> tracksOfThisPage, XmlyPage page);

        void onPageFailure(Exception e);
    }
}

/*
 * Passes "albums" as the favourites type that FragFavoriteList asks QobuzClient for.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

/** The favourites page's Albums tab: the user's favourite albums. */
public class FragFavoriteAlbums extends FragFavoriteList {

    public FragFavoriteAlbums() {
        super("albums");
    }
}

/*
 * Passes "tracks" as the favourites type that FragFavoriteList asks QobuzClient for.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

/** The favourites page's Tracks tab: the user's favourite tracks. */
public class FragFavoriteTracks extends FragFavoriteList {

    public FragFavoriteTracks() {
        super("tracks");
    }
}

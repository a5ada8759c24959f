/*
 * Passes "artists" as the favourites type that FragFavoriteList asks QobuzClient for.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

/** The favourites page's Artists tab: the user's favourite artists. */
public class FragFavoriteArtists extends FragFavoriteList {

    public FragFavoriteArtists() {
        super("artists");
    }
}

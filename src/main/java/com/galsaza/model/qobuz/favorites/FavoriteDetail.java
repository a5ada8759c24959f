/*
 * Holds one genre row of the filter and whether it is ticked.
 */
package com.galsaza.model.qobuz.favorites;

import com.galsaza.model.qobuz.FavoriteItem;

/** A genre of the favourites filter; selected when the user ticked it. */
public class FavoriteDetail extends FavoriteItem {

    public boolean selected;
}

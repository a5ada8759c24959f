/*
 * Holds one Qobuz entry with its id, name and optional genre id.
 */
package com.galsaza.model.qobuz;

/** One Qobuz entry: a favourite album, track or artist, or a genre. */
public class FavoriteItem {

    public String id;
    public String name;
    /** The id of the genre a favourite belongs to; null for a genre itself or when unknown. */
    public String genreId;
}

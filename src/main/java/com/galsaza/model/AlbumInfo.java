/*
 * Describes the playing track in three strings; being Serializable, it can go into a Bundle or
 * Intent extra.
 */
package com.galsaza.model;

import java.io.Serializable;

/** The track a speaker plays; each field is "" when unknown, never null. */
public class AlbumInfo implements Serializable {

    public String artist = "";
    public String album = "";
    public String title = "";
}

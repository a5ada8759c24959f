package com.galsaza.model.albuminfo;

/** What an AlbumInfoMessage tells its observers. */
public enum MessageAlbumType {
    /** The current speaker's now-playing info (currentDevice.devInfoExt.albumInfo) changed. */
    TYPE_UPDATE_ALBUMINFO
}

/*
 * Holds what a speaker plays now; AlbumInfoManager fills albumInfo.
 */
package com.galsaza.model;

import java.io.Serializable;

/** What a speaker reports beyond its status: what it plays now. */
public class DeviceInfoExt implements Serializable {

    public AlbumInfo albumInfo = new AlbumInfo();
}

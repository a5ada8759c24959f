/*
 * Gson model of a track definition: an error reference plus an image that reuses
 * ItemDescription.Image, so only the uri is read.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * error is a key into the response's generalErrorReports.
 */
public class TrackDefintionInfo {
    private Object error;
    private ItemDescription.Image image;

    public Object getError() {
        return error;
    }

    public ItemDescription.Image getImage() {
        return image;
    }
}

package com.zentalia.amazonmusic_library.model;

/**
 * Handed to the host's OnPrimeMusicListener.showDialog with the dialog to show; the library
 * declares no answer method on it, so the host's dialog only carries it along.
 */
public interface OnGetCheckListener {
}

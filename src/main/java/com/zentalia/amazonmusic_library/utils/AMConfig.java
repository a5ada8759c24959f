package com.zentalia.amazonmusic_library.utils;

/**
 * The library's settings that its host app fills in.
 */
public class AMConfig {
    // The host app's side of the library: device login, loading views, play and buy pages.
    public static OnPrimeMusicListener mOnPrimeMusicListener;
}

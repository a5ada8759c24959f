/*
 * Maps a track to its download path under the app's files directory, using one process-wide
 * instance built from the application context.
 */
package com.jaltalor.platform.data.download;

import android.content.Context;

import java.io.File;

/** Where downloaded tracks are kept: one file per track under the app's files, by album. */
public class DownloadStore {

    private static DownloadStore instance;

    private final File root;

    private DownloadStore(Context context) {
        root = new File(context.getFilesDir(), "jaltalor_downloads");
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            // The application context is what gets kept, never the caller's own.
            instance = new DownloadStore(context.getApplicationContext());
        }
        return instance;
    }

    /** The path the track's download has (or would have); the caller checks that it exists. */
    public String getFilePath(long albumId, String trackId) {
        // Album 42 and track "7" give jaltalor_downloads/42/7.mp3 under the files dir; nothing is
        // created on disk here.
        return new File(new File(root, String.valueOf(albumId)), trackId + ".mp3").getPath();
    }
}

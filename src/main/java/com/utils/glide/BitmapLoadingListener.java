/*
 * The callback pair through which GlideMgtUtil.loadBitmap reports either a decoded Bitmap or a
 * failure.
 */
package com.utils.glide;

import android.graphics.Bitmap;

/** The result of GlideMgtUtil.loadBitmap, on the main thread. */
public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}

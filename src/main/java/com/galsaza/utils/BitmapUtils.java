/*
 * Decodes drawable resources to bitmaps.
 */
package com.galsaza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** The bitmap image resId decodes to; null for id 0 or what is no bitmap image. */
    public static Bitmap loadBitmap(Resources res, int resId) {
        // 0 is never a valid resource id, so it is answered without decoding.
        if (resId == 0) return null;
        return BitmapFactory.decodeResource(res, resId);
    }
}

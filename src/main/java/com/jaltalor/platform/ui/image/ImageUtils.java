/*
 * Glide helpers for the platform pages. loadRoundImage turns its dp sizes into pixels with the
 * view's display density and loads a centre-cropped image with rounded corners.
 * getBlurTransformation returns a bitmap transformation that blurs through BlurUtil using the
 * application context from ContextHolder, so ContextHolder must be initialised before any blurred
 * load runs.
 */
package com.jaltalor.platform.ui.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaltalor.platform.util.ContextHolder;
import com.views.view.images.BlurUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The platform's image helpers over Glide. */
public class ImageUtils {

    /**
     * Loads url into view, cropped to width x height and with rounded corners of radius (all in
     * dp); placeholder while it loads and when it cannot be had (as a drawable: Glide's lookup by
     * resource id links against AppCompat, which the app does not carry).
     */
    public static void loadRoundImage(ImageView view, String url, int placeholder, int radius, int width, int height) {
        // Example: at density 3, 130 dp becomes 390 px and an 8 dp radius becomes 24 px.
        float density = view.getResources().getDisplayMetrics().density;
        Drawable stand = view.getContext().getDrawable(placeholder);
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image
        // rather than on the original.
        Glide.with(view).load(url).apply(new RequestOptions()
                .placeholder(stand).error(stand).fallback(stand)
                .override(Math.round(width * density), Math.round(height * density))
                .transform(new CenterCrop(), new RoundedCorners(Math.round(radius * density))))
                .into(view);
    }

    /** Blurs the image (BlurUtil), as page backgrounds show covers. */
    public static Transformation<Bitmap> getBlurTransformation() {
        return new BlurTransformation();
    }

    /**
     * All instances are equal, hash alike and write the same disk cache key, which Glide needs
     * from a transformation in order to cache its output. As a result, blurred results of one
     * source are shared between requests.
     */
    private static class BlurTransformation extends BitmapTransformation {
        private static final byte[] KEY = "com.jaltalor.platform.ui.image.Blur".getBytes(StandardCharsets.UTF_8);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return BlurUtil.blur(toTransform, ContextHolder.getContext());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return BlurTransformation.class.hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(KEY);
        }
    }
}

/*
 * Gathers a URL, error and placeholder resources and a bitmap transform on a builder tied to an
 * activity's Glide request manager. Nothing loads until into, which builds the final options and
 * hands the request to Glide. The fields keep whatever the last calls set.
 */
package com.jaltalor.imagecore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/** One image load over Glide, described step by step: ImageLoader.with(a).load(url)....into(view). */
public class ImageLoader {

    private final RequestManager glide;
    private String url;
    private int errorResId;
    private int placeholderResId;
    private RequestOptions options = new RequestOptions();

    private ImageLoader(RequestManager glide) {
        this.glide = glide;
    }

    /** A load that lives as long as activity shows. */
    public static ImageLoader with(Activity activity) {
        // Glide.with(activity) binds the load to the activity's lifecycle: requests pause when the
        // activity stops and are cleared when it is destroyed.
        return new ImageLoader(Glide.with(activity));
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /** Shown when the image cannot be had, and for a null url. */
    public ImageLoader error(int resId) {
        errorResId = resId;
        return this;
    }

    /** Shown while the image loads. */
    public ImageLoader placeholder(int resId) {
        placeholderResId = resId;
        return this;
    }

    /** Applied to the decoded bitmap before it is shown. */
    public ImageLoader bitmapTransform(Transformation<Bitmap> transformation) {
        options = options.transform(transformation);
        return this;
    }

    /**
     * The error and placeholder images go to Glide as drawables: its own lookup by resource id
     * links against AppCompat, which the app does not carry.
     */
    public void into(ImageView view) {
        RequestOptions request = options;
        // 0 means unset, since Android never assigns 0 as a resource id.
        if (errorResId != 0) {
            Drawable error = view.getContext().getDrawable(errorResId);
            request = request.error(error).fallback(error);
        }
        if (placeholderResId != 0) {
            request = request.placeholder(view.getContext().getDrawable(placeholderResId));
        }
        // A url that was never set stays null and goes to Glide as a null model.
        glide.load(url).apply(request).into(view);
    }
}

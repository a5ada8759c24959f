/*
 * Loads an image URL through Glide and hands the result to a BitmapLoadingListener as a Bitmap.
 * loadBitmap picks Glide's bitmap or drawable pipeline from ImageLoadConfig.asBitmap and applies
 * the config's RequestOptions. It then targets a Delivery subclass, which converts the resource
 * with the subclass's toBitmap and passes either success or failure to the listener.
 */
package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Image loading over Glide. */
public class GlideMgtUtil {

    /** Glide's defaults: memory cache on, default disk cache, no placeholder. */
    public static final ImageLoadConfig defConfig = new ImageLoadConfig.Builder().build();

    /**
     * Loads url as a Bitmap and hands it to listener; onError when it cannot be had. Call on the
     * main thread.
     */
    public static void loadBitmap(Context context, String url, ImageLoadConfig config, BitmapLoadingListener listener) {
        // With asBitmap, Glide decodes straight to a Bitmap, so the conversion below is the
        // identity. Otherwise any Drawable must be rasterised. Glide.with(context) ties the
        // request to that context's lifecycle.
        if (config.asBitmap) {
            Glide.with(context).asBitmap().load(url).apply(config.toOptions(context)).into(new Delivery<Bitmap>(listener) {
                @Override
                Bitmap toBitmap(Bitmap resource) {
                    return resource;
                }
            });
        } else {
            Glide.with(context).asDrawable().load(url).apply(config.toOptions(context)).into(new Delivery<Drawable>(listener) {
                @Override
                Bitmap toBitmap(Drawable resource) {
                    // A BitmapDrawable already holds a bitmap, and that bitmap is returned
                    // directly.
                    if (resource instanceof BitmapDrawable) {
                        return ((BitmapDrawable) resource).getBitmap();
                    }
                    // A drawable without an intrinsic size reports -1. Math.max keeps each side at
                    // least 1 pixel, so such a drawable becomes a 1×1 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, resource.getIntrinsicWidth()),
                            Math.max(1, resource.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    // The bounds must cover the bitmap before draw; otherwise the drawable paints
                    // into its old bounds and the bitmap can stay transparent.
                    resource.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    resource.draw(new Canvas(bitmap));
                    return bitmap;
                }
            });
        }
    }

    /**
     * A CustomTarget with Glide's default (original) size. It turns each ready resource into a
     * Bitmap through toBitmap and reports every outcome to one listener.
     */
    private abstract static class Delivery<T> extends CustomTarget<T> {
        private final BitmapLoadingListener listener;

        Delivery(BitmapLoadingListener listener) {
            this.listener = listener;
        }

        abstract Bitmap toBitmap(T resource);

        @Override
        public void onResourceReady(T resource, Transition<? super T> transition) {
            // The conversion runs inside Glide's callback, so drawing a large non-bitmap drawable
            // costs time on that thread.
            listener.onSuccess(toBitmap(resource));
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // errorDrawable is ignored; the listener only learns that the load failed.
            listener.onError();
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // The listener got its own bitmap; nothing here holds the cleared one.
        }
    }
}

package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows HTML text; its images load in the background and are scaled to the width the view is
 * given.
 */
public class RichTextView extends TextView {

    /**
     * 0 until it is set, and while it is 0 images keep their own pixel width.
     */
    private int viewWidth;

    public RichTextView(Context context) {
        super(context);
    }

    public void setViewWidth(int px) {
        this.viewWidth = px;
    }

    /** null shows nothing. */
    public void setRichText(String html) {
        if (html == null) {
            setText(null);
            return;
        }
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return loadImage(source);
            }
        }, null));
    }

    /** A drawable that stands empty until the image is in, then shows it viewWidth wide. */
    private Drawable loadImage(String url) {
        final LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, new ColorDrawable(0));
        drawable.setBounds(0, 0, 0, 0);
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int width = viewWidth > 0 ? viewWidth : bitmap.getWidth();
                // Keeps the aspect ratio: a 400 x 300 bitmap at viewWidth 1080 becomes 1080 x 810.
                // max(1, ...) stops a zero-width bitmap from dividing by zero.
                int height = bitmap.getHeight() * width / Math.max(1, bitmap.getWidth());
                drawable.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Lays the text out again around the image's new size.
                setText(getText());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Goes back to the empty level when Glide clears the load. The bounds keep their
                // last size.
                drawable.setLevel(0);
            }
        });
        return drawable;
    }
}

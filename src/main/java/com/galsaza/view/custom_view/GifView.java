/*
 * Plays a GIF by drawing a decoded Movie at the frame for the time since it started.
 * setMovieResource decodes the resource and resets startTime to 0, the not-started marker, so the
 * next onDraw starts from frame 0. onMeasure sizes the view to the GIF.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/** Plays a GIF resource in a loop, scaled to fit the view. */
public class GifView extends View {

    private Movie movie;
    private long startTime;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws on software canvases only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Starts playing the GIF resId from its first frame; a resource that is no GIF shows nothing. */
    public void setMovieResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            // Movie.decodeStream returns null for data it cannot decode, and both measure and draw
            // treat null as nothing to show.
            movie = Movie.decodeStream(in);
        } catch (IOException e) {
            movie = null;
        }
        startTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize caps the GIF size by an AT_MOST spec and takes an EXACTLY spec as given, so
        // a 200-px GIF in AT_MOST 150 measures 150.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) return;
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) startTime = now;
        int duration = movie.duration();
        // For a 1000 ms GIF, 2500 ms after the start shows time 500. A zero duration means one
        // still frame.
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        // The fit is uniform and centred: a 100x100 GIF in a 300x200 view scales by 2 and sits 50
        // px from the left and 0 from the top.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // A still GIF is drawn once, while an animated one keeps requesting its next frame for as
        // long as it is drawn.
        if (duration > 0) postInvalidateOnAnimation();
    }
}

/*
 * Density and drawable helpers that read the application context from ContextHolder, so
 * ContextHolder must be initialised first.
 */
package com.jaltalor.platform.utils;

import android.graphics.drawable.Drawable;

import com.jaltalor.platform.util.ContextHolder;

/** Resources of the platform, through the application Context. */
public class ResUtils {

    public static int dp2px(float dp) {
        // Rounded to the nearest pixel: 12 dp at density 2.75 gives 33 px.
        return Math.round(dp * ContextHolder.getContext().getResources().getDisplayMetrics().density);
    }

    /** The drawable with bounds of its own size, ready for setCompoundDrawables. */
    public static Drawable getDrawable(int id) {
        Drawable drawable = ContextHolder.getContext().getDrawable(id);
        // Sets bounds on the instance that getDrawable returned, because setCompoundDrawables
        // draws nothing without them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}

/*
 * Exposes ResUtils, its static members included, under further method names, each forwarding to a
 * single ResUtils body.
 */
package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** ResUtils under the names the older screens use. */
public class SkinStrings extends ResUtils {

    public static ColorStateList createColorStates(int normal, int active) {
        // Keeps ResUtils' (normal, active) argument order, unlike colorList, which takes pressed
        // first.
        return createColorStateList(normal, active);
    }

    public static Drawable tintDrawableColor(Context context, Drawable d, int color) {
        return tintDrawable(context, d, color);
    }

    public static Drawable tintDrawableWithColor(Context context, Drawable d, int color) {
        return tintDrawable(context, d, color);
    }

    public static CharSequence styleText(String text) {
        return formatText(text);
    }
}

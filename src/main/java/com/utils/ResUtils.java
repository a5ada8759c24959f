/*
 * Subclasses com.skin.ResUtils so its statics can be reached under com.utils, and hides one of
 * them with a version that swaps argument order.
 */
package com.utils;

import android.content.res.ColorStateList;

/**
 * com.skin.ResUtils under the package the Qobuz pages import. Its colour list takes the active
 * (checked, pressed) colour first.
 */
public class ResUtils extends com.skin.ResUtils {

    /**
     * Swaps the arguments: a call with (checkedColour, plainColour) reaches the parent as
     * (plainColour, checkedColour).
     */
    public static ColorStateList createColorStateList(int active, int normal) {
        return com.skin.ResUtils.createColorStateList(normal, active);
    }
}

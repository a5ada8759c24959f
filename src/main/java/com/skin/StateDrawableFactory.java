/*
 * Builds pressed/normal drawables by looking up skin drawables by name under the current theme's
 * Resources.Theme. A caller gets a factory from from(), then calls create with Resources and a
 * Theme from Theme.current(). When the normal drawable is missing, create gives null instead of a
 * drawable.
 */
package com.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Builds two-state drawables from skin drawable names. */
public class StateDrawableFactory {

    private StateDrawableFactory() {
    }

    public static StateDrawableFactory from(Context context) {
        return new StateDrawableFactory();
    }

    /**
     * The drawable named normalName, showing highlightedName while pressed; null when there is no
     * drawable named normalName.
     */
    public StateListDrawable create(Resources res, Theme theme, String normalName, String highlightedName) {
        // Both lookups pass 0 and the name to ResUtils.drawable under the theme's base. The
        // highlighted drawable may come back null, and it is handed to createStateDrawable as it
        // is.
        Drawable normal = ResUtils.drawable(res, theme.base, 0, normalName);
        if (normal == null) return null;
        return ResUtils.createStateDrawable(normal, ResUtils.drawable(res, theme.base, 0, highlightedName));
    }
}

/*
 * Forwards skin text calls to ViewTextUtils.setText unchanged, with the same view, text and mode.
 */
package com.skin;

import android.widget.TextView;

/** ViewTextUtils under the name the older screens use. */
public class SkinViews {

    public static void setSkinText(TextView view, CharSequence text, int mode) {
        ViewTextUtils.setText(view, text, mode);
    }
}

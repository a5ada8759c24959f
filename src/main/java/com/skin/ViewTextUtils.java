/*
 * Sets text on a TextView either with its spans kept or flattened to a plain String; the mode
 * argument picks which.
 */
package com.skin;

import android.widget.TextView;

/** Sets texts on views for the skin. */
public class ViewTextUtils {

    /** Keeps the spans: links and colours stay. */
    private static final int MODE_SPANNED = -1;

    /**
     * Sets text on view: with mode MODE_SPANNED as it is, spans and all, with any other mode as
     * plain text.
     */
    public static void setText(TextView view, CharSequence text, int mode) {
        // A null view is ignored, so callers may pass a view that is absent.
        if (view == null) return;
        if (mode == MODE_SPANNED) {
            view.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            // A null text becomes the empty string; toString drops every span, so links and
            // colours are lost.
            view.setText(text == null ? "" : text.toString());
        }
    }
}

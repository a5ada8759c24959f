/*
 * Formats colours as hex text for font tags, reads the empty-list tips, and gives an image getter
 * so Html.fromHtml can show app drawables named in img tags.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.skin.ResUtils;

/** Colours and the texts written in them for Html.fromHtml. */
public class ColorUtils {

    /** color as "#RRGGBB", for a font tag. */
    public static String toHexColor(int color) {
        // Drops the alpha byte and pads to six digits: 0x800000FF gives "#0000FF".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Same as toHexColor.
     */
    public static String toColorString(int color) {
        return toHexColor(color);
    }

    /** The tip shown while there is no playlist. */
    public static String getEmptyTip() {
        return ResUtils.getString("mymusic_empty_tip");
    }

    /** The tip shown while a playlist has no song. */
    public static String getPlaylistEmptyTip() {
        return ResUtils.getString("mymusic_playlist_empty_tip");
    }

    /** Resolves the src of an img tag as the name of an app drawable. */
    public static Html.ImageGetter getImageGetter(final Context context) {
        // Html.fromHtml calls getDrawable once for each img tag it meets.
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = ResUtils.getDrawable(context, 0, source);
                if (d != null) {
                    // Html draws a drawable within its bounds, so they are set to its own size; a
                    // drawable with no size reports -1, which becomes 0.
                    d.setBounds(0, 0, Math.max(0, d.getIntrinsicWidth()), Math.max(0, d.getIntrinsicHeight()));
                }
                // A null drawable is passed on to Html unchanged.
                return d;
            }
        };
    }
}

/*
 * Skin resource helpers keyed by resource name. id resolves a name and type to an id in the app
 * package through WAApplication.instance. When a name is missing, the string getter falls back to
 * the key, the array getters to an empty array, and the drawable getters to a fallback id. The
 * tint helpers copy a drawable with mutate and wrap before tinting it, and the state helpers build
 * a ColorStateList or StateListDrawable from the shared state sets below. The many alias methods
 * all end in one body, so a change made there reaches every name.
 */
package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.galsaza.app.WAApplication;

/**
 * The skin's resource helpers: strings, arrays and drawables looked up by resource name, and the
 * tinting the screens apply. Each behaviour has one body here; the other names delegate.
 */
public class ResUtils {

    /**
     * State sets for the state lists. NORMAL is empty and therefore matches every state, which is
     * why it always goes last.
     */
    private static final int[] ACTIVE = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] NORMAL = {};

    /** The id of the app resource name of type, 0 when there is none. */
    static int id(String name, String type) {
        // Null or empty names return 0 without a lookup, and getIdentifier itself gives 0 for
        // unknown names.
        if (name == null || name.isEmpty()) return 0;
        WAApplication app = WAApplication.instance;
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The app string named key; the key itself when there is no such string. */
    public static String getString(String key) {
        int id = id(key, "string");
        // A missing string shows its key, so "wifi_title" stays "wifi_title"; a null key gives an
        // empty string.
        if (id == 0) return key == null ? "" : key;
        return WAApplication.instance.getString(id);
    }

    public static String getTranslation(String key) {
        return getString(key);
    }

    /** The string array named name; empty when there is none. */
    public static String[] getStringArray(String name) {
        int id = id(name, "array");
        return id == 0 ? new String[0] : WAApplication.instance.getResources().getStringArray(id);
    }

    /** The integer array named name; empty when there is none. */
    public static int[] getIntArray(String name) {
        int id = id(name, "array");
        return id == 0 ? new int[0] : WAApplication.instance.getResources().getIntArray(id);
    }

    static Drawable drawable(Resources res, Resources.Theme theme, int fallbackId, String name) {
        int id = id(name, "drawable");
        // The name wins over fallbackId. When neither is found, the result is null rather than an
        // exception.
        if (id == 0) id = fallbackId;
        return id == 0 ? null : ResourcesCompat.getDrawable(res, id, theme);
    }

    /** The drawable named name, else the drawable fallbackId (0: none), else null. */
    public static Drawable getDrawable(Context context, int fallbackId, String name) {
        return drawable(context.getResources(), context.getTheme(), fallbackId, name);
    }

    public static Drawable loadDrawable(Context context, int fallbackId, String name) {
        return getDrawable(context, fallbackId, name);
    }

    public static Drawable getDrawableByName(Context context, int fallbackId, String name) {
        return getDrawable(context, fallbackId, name);
    }

    /** A copy of d of its own, ready to be tinted; null stays null. */
    public static Drawable wrapDrawable(Drawable d) {
        // mutate gives d a state of its own, so the tint does not reach other drawables loaded
        // from the same resource.
        return d == null ? null : DrawableCompat.wrap(d.mutate());
    }

    public static Drawable wrap(Drawable d) {
        return wrapDrawable(d);
    }

    public static Drawable mutateDrawable(Drawable d) {
        return wrapDrawable(d);
    }

    /** normal in the plain state, active when pressed, selected or checked. */
    public static ColorStateList createColorStateList(int normal, int active) {
        // A ColorStateList uses the first set that matches, so pressed, selected and checked are
        // tried before the catch-all normal.
        return new ColorStateList(new int[][] {ACTIVE, SELECTED, CHECKED, NORMAL},
                new int[] {active, active, active, normal});
    }

    public static ColorStateList colorList(int pressed, int normal) {
        // Takes its arguments in the other order: pressed first, then normal.
        return createColorStateList(normal, pressed);
    }

    public static Drawable tintDrawable(Drawable d, ColorStateList colors) {
        if (d == null) return null;
        // Tints d itself rather than a copy; the Context overload makes a copy first.
        DrawableCompat.setTintList(d, colors);
        return d;
    }

    public static Drawable applyTintList(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    public static Drawable tint(Drawable d, ColorStateList colors) {
        return tintDrawable(d, colors);
    }

    /** A tinted copy of d in color; null stays null. */
    public static Drawable tintDrawable(Context context, Drawable d, int color) {
        return tintDrawable(wrapDrawable(d), ColorStateList.valueOf(color));
    }

    public static Drawable tintWithColor(Context context, Drawable d, int color) {
        return tintDrawable(context, d, color);
    }

    public static Drawable applyTint(Context context, Drawable d, int color) {
        return tintDrawable(context, d, color);
    }

    /** d tinted in color and drawn into a bitmap of its own size; null when d is null. */
    public static Bitmap tintBitmap(Context context, Drawable d, int color) {
        Drawable tinted = tintDrawable(context, d, color);
        if (tinted == null) return null;
        // Drawables without an intrinsic size report -1, so the bitmap is at least 1 x 1.
        int w = Math.max(1, tinted.getIntrinsicWidth());
        int h = Math.max(1, tinted.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tinted.setBounds(0, 0, w, h);
        tinted.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable createGradient(int start, int end) {
        // The colours run from start on the left to end on the right.
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {start, end});
    }

    /** bottom with top drawn over it. */
    public static Drawable layerDrawables(Drawable bottom, Drawable top) {
        // Layers draw in array order, so top is drawn last and lies over bottom.
        return new LayerDrawable(new Drawable[] {bottom, top});
    }

    /** normal, or pressed while pressed; either may be null. */
    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        // Pressed is added first because a StateListDrawable uses the first state that matches,
        // and NORMAL matches every state.
        if (pressed != null) states.addState(ACTIVE, pressed);
        if (normal != null) states.addState(NORMAL, normal);
        return states;
    }

    /** text underlined, as the skin shows link-like texts. */
    public static CharSequence formatText(String text) {
        SpannableString styled = new SpannableString(text == null ? "" : text);
        styled.setSpan(new UnderlineSpan(), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only the first char is upper-cased: "wifi" gives "Wifi".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}

/*
 * Wraps the application's Resources.Theme, read from WAApplication.instance on each current()
 * call, so skin lookups can pass it to ResUtils.
 */
package com.skin;

import android.content.res.Resources;

import com.galsaza.app.WAApplication;

/** The skin's current theme: the app's theme that skin drawables are loaded under. */
public class Theme {

    final Resources.Theme base;

    private Theme(Resources.Theme base) {
        this.base = base;
    }

    public static Theme current() {
        return new Theme(WAApplication.instance.getTheme());
    }
}

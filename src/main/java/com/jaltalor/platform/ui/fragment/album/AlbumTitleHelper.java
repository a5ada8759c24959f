/*
 * Hands the activity to an album page's title bar, so that its back button calls onBackPressed on
 * that activity.
 */
package com.jaltalor.platform.ui.fragment.album;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.ui.view.CommonTitleView;

/** Wires the title bar of an album page. */
public class AlbumTitleHelper {

    /** The bar's back button goes back from the album page. */
    public static void setup(String albumId, CommonTitleView titleView, Activity activity, Fragment fragment) {
        // Until this runs, the back button's click does nothing.
        titleView.setActivity(activity);
    }
}

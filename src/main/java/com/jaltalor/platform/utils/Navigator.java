/*
 * Opens pages as new PlatformContainerActivity instances. A Navigator wraps the calling activity,
 * and startFragment puts only the fragment's class name and its argument Bundle into the intent.
 * The fragment object passed in is never shown itself, so anything it holds outside its arguments
 * does not reach the page.
 */
package com.jaltalor.platform.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.ui.activity.PlatformContainerActivity;
import com.jaltalor.platform.ui.fragment.player.PlayerFragment;

/** Opens the platform's pages, each in a PlatformContainerActivity of its own. */
public class Navigator {

    private final Activity activity;

    private Navigator(Activity activity) {
        this.activity = activity;
    }

    public static Navigator from(Activity activity) {
        return new Navigator(activity);
    }

    /** Shows fragment (a new one of its class, with its arguments) in a new page. */
    public void startFragment(Fragment fragment) {
        activity.startActivity(new Intent(activity, PlatformContainerActivity.class)
                .putExtra(PlatformContainerActivity.FRAGMENT, fragment.getClass().getName())
                .putExtra(PlatformContainerActivity.ARGUMENTS, fragment.getArguments()));
    }

    /** The local player's page. */
    public static void startPlayerPage(Activity activity) {
        // PlayerFragment is created without arguments, so the ARGUMENTS extra is null.
        from(activity).startFragment(new PlayerFragment());
    }
}

/*
 * Tracks the content activity through the application's lifecycle callbacks, keeping one reference
 * that other screens read through the single instance.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * Keeps the MusicContentPagersActivity that is alive (created and not yet destroyed), so that
 * screens in other activities can show a page in it. WAApplication registers it.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * One tracker for the whole app; WAApplication registers this same object.
     */
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private MusicContentPagersActivity currentActivity;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /** The live content activity, or null when there is none. */
    public MusicContentPagersActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MusicContentPagersActivity) {
            // When a second one is created it replaces the first as the one kept.
            currentActivity = (MusicContentPagersActivity) activity;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the kept activity itself is destroyed; destroying an older, replaced
        // one leaves the newer reference in place.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}

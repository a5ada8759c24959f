/*
 * Static helpers around support-fragment transactions: every show goes through replaceFragment and
 * every back through popBack, and the other names only forward to them. Whether the swap slides
 * depends on FragMenuContentCT.slideEnabled at the moment of the call.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts pages into a container of an activity and takes them back. FragmentSwitcher is the same
 * class under its other name.
 */
public class ContentNavigator {

    /**
     * Replaces what containerId shows with fragment; with addToBackStack the previous page comes
     * back on popBack. Allowed after the activity saved its state (it may be in the background).
     */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        // A null activity or fragment is ignored.
        if (activity == null || fragment == null) return;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (FragMenuContentCT.slideEnabled) {
            // The four arguments are enter, exit, pop-enter and pop-exit, so a later back slides
            // with the same pair.
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(containerId, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        // State loss is accepted: if the activity is later restored from saved state, a
        // transaction committed after saving may be gone.
        transaction.commitAllowingStateLoss();
    }

    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    public static void open(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, addToBackStack);
    }

    /** Shows the page before the last one put on the back stack. */
    public static void popBack(FragmentActivity activity) {
        if (activity == null) return;
        // The pop is queued rather than run at once, and it does nothing when the back stack is
        // empty.
        activity.getSupportFragmentManager().popBackStack();
    }

    public static void back(FragmentActivity activity) {
        popBack(activity);
    }

    public static void goBack(FragmentActivity activity) {
        popBack(activity);
    }
}

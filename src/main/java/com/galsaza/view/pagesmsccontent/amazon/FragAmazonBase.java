/*
 * Declares the three hooks every Alexa page implements, plus the shared step initPageView.
 * initPageView turns off MusicContentPagersActivity's menu while such a page is on screen and does
 * nothing in other hosts.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * The Alexa pages' skeleton (AlexaBaseFragment is this class under its other names): a page
 * inflates its view once and then runs initView, bindSlots and initUtils itself; initView calls
 * initPageView for what every Alexa page shares.
 */
public abstract class FragAmazonBase extends Fragment {

    /** Finds the page's views under its root and sets their texts. */
    public abstract void initView();

    public abstract void bindSlots();

    /** Applies the theme (and starts the page's animation). */
    public abstract void initUtils();

    /**
     * Shown over the music content, an Alexa page leads on by its own buttons: the menu is off
     * until the page goes back to the content (goBack, onAlexaBack, onAlexaNext turn it on).
     */
    public void initPageView(View root) {
        // instanceof is false for a null activity, so a detached page changes nothing.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).setMenuEnabled(false);
        }
    }
}

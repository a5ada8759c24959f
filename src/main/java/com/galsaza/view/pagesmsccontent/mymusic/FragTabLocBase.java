/*
 * Gives the local music pages shared lifecycle and header work. Registration with SourceSelector
 * spans the fragment's whole life, not just the life of its view. The helpers style the header and
 * tie Glide's loading to list scrolling. Subclasses supply the four abstract steps and call them
 * themselves when they build their view.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galsaza.NAXA.R;
import com.galsaza.action.log.LogUtil;
import com.galsaza.model.source.SourceSelector;
import com.skin.ResUtils;

import java.util.Observable;
import java.util.Observer;

import config.ThemeColors;

/**
 * Skeleton of the local music pages: a page builds its views (initView), binds their listeners
 * (bindSlots) and applies the theme (initUtils) when its view is made. From onCreate to onDestroy
 * it observes SourceSelector, whose MusicEvents say that the local music changed; update() may be
 * called on any thread.
 */
public abstract class FragTabLocBase extends Fragment implements Observer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so update can arrive while no view exists, for
        // example before the first view is made or after onDestroyView.
        SourceSelector.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so SourceSelector stops holding and calling a fragment
        // that is going away.
        SourceSelector.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    public abstract void initView();

    public abstract void bindSlots();

    public abstract void initUtils();

    /** Applies the theme's colours again after a ThemeEvent. */
    public abstract void updateThemeWisound();

    /** The common header: the header colour and the back arrow in the theme's colours. */
    void initPageView(View root) {
        root.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.headerBackground);
        Drawable back = ResUtils.wrap(getResources().getDrawable(R.drawable.select_icon_menu_back));
        root.findViewById(R.id.vback).setBackground(ResUtils.tint(back, ResUtils.colorList(ThemeColors.pressedColor, ThemeColors.normalColor)));
    }

    /** Image loading for the page pauses while lv flings and resumes when it slows or stops. */
    void bindListViewOnScrollListener(ListView lv) {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling pauses loading; touch scrolling and idle both resume it, so images
                // load whenever the list moves slowly enough to read.
                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(FragTabLocBase.this).pauseRequests();
                } else {
                    Glide.with(FragTabLocBase.this).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the scroll state matters here.
            }
        });
    }

    @Override
    public void update(Observable o, Object data) {
        // The base only logs. Because the call may come off the main thread, an override must move
        // any view work onto the main thread.
        LogUtil.AppLog.d(getClass().getSimpleName(), "update: " + data);
    }
}

/*
 * Shares header styling and the page background among the Qobuz pages. A subclass must set cview
 * before it calls initUtils, which reads it. Its header must hold a vheader view, a vtitle
 * TextView and a vback Button.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.utils.ResUtils;

import config.ThemeColors;

/**
 * The Qobuz pages' skeleton: a page inflates cview once, then runs initView, bindSlots and
 * initUtils itself; initView calls initPageView for the header every page shares.
 */
public abstract class FragQobuzBase extends Fragment {

    /** The page's view, kept so the page inflates only once. */
    protected View cview = null;

    public abstract void initView();

    public abstract void bindSlots();

    /** Applies the skin to the page. */
    public void initUtils() {
        cview.setBackgroundColor(ThemeColors.pageBackground);
    }

    /** The shared header under root: its colours, the title's and the back button's. */
    protected void initPageView(View root) {
        root.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.headerBackground);
        ((TextView) root.findViewById(R.id.vtitle)).setTextColor(ThemeColors.textColor);
        // The cast requires vback to be a Button in every layout that uses this header.
        Button back = (Button) root.findViewById(R.id.vback);
        back.setText(ResUtils.getString("qobuz_Back"));
        // The back text takes the theme's accent colour, unlike the title, which takes the plain
        // text colour.
        back.setTextColor(ThemeColors.themeColor);
    }
}

/*
 * Gives every set-up page one way to drive the shared header and one set of hooks. The header
 * setters look up views by id under the root they are given, so they work only on a root that
 * includes that header layout. initHeader wires the two buttons: back is routed through the
 * activity, and Next goes to onNext. Many methods are aliases that forward to a single
 * implementation, so a change in behaviour belongs in the target method.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.NAXA.R;
import com.galsaza.action.log.debug.WifiLogger;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.ThemeColors;

/**
 * The base of the set-up pages (EasyLinkBaseFragment and the fabriq FragEasyLinkBackBase are this
 * class under their names). It runs the header the pages include (layout easylink_header: back
 * button, title, right-hand Next button) and holds the hooks LinkDeviceAddActivity calls. Each
 * header setter takes the page's root view, so it may run before initHeader.
 *
 * Back (the key or the header's button) calls onBackPressed, which calls onBack; a page that
 * overrides either calls super first and then goes where it wants. Next calls onNext, which calls
 * onPageShown. A page that goes nowhere on back is left by the activity's own back (onLeave first).
 */
public class FragEasyLinkBackBase extends Fragment {

    /** The speaker family of the set-up (AppConfig.deviceType): 1 and 2 name a model, 0 none. */
    protected int deviceType = AppConfig.deviceType;

    /** Binds the header's back button to the back hook and its Next button to onNext. */
    public void initHeader(View root) {
        View back = root.findViewById(R.id.easylink_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives after the fragment is detached finds no activity and is
                // dropped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        root.findViewById(R.id.easylink_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        // With the default isBackEnabled returning true, this never hides anything; a page that
        // overrides isBackEnabled or showsNavigation to return false loses its back button here.
        if (!showsNavigation()) {
            setBackVisible(root, false);
        }
    }

    /**
     * Forwards to initHeader; like the other aliases below, it adds nothing of its own.
     */
    public void initTitleBar(View root) {
        initHeader(root);
    }

    public void initHeaderStyle(View root) {
        initHeader(root);
    }

    /** The skin's header: its background and title colour. */
    public void applySkin(View root) {
        // A new ColorDrawable is made on each call, and the ThemeColors fields are read at call
        // time, so refreshPage picks up a changed theme.
        setHeaderBackground(root, new ColorDrawable(ThemeColors.headerBackground));
        setHeaderTextColor(root, ThemeColors.textColor);
    }

    public void applyTitleBarStyle(View root) {
        applySkin(root);
    }

    /**
     * Colours only the title and the Next text; the back button is an image and keeps its own
     * colours.
     */
    public void setHeaderTextColor(View root, int color) {
        ((TextView) root.findViewById(R.id.easylink_title)).setTextColor(color);
        ((TextView) root.findViewById(R.id.easylink_next)).setTextColor(color);
    }

    public void setHeaderBackground(View root, Drawable background) {
        root.findViewById(R.id.easylink_header).setBackground(background);
    }

    public void setBackButtonDrawable(View root, Drawable drawable) {
        ((ImageView) root.findViewById(R.id.easylink_back)).setImageDrawable(drawable);
    }

    public void setHeaderTitle(View root, String title) {
        ((TextView) root.findViewById(R.id.easylink_title)).setText(title);
    }

    public void setTitleText(View root, String title) {
        setHeaderTitle(root, title);
    }

    /** Shows or hides the header's right-hand (Next) button. */
    public void setNextVisible(View root, boolean visible) {
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
        // header's layout.
        root.findViewById(R.id.easylink_next).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNextButtonVisible(View root, boolean visible) {
        setNextVisible(root, visible);
    }

    /**
     * Help and Done are not separate views: both toggle the same right-hand Next button.
     */
    public void setHelpVisible(View root, boolean visible) {
        setNextVisible(root, visible);
    }

    public void setDoneVisible(View root, boolean visible) {
        setNextVisible(root, visible);
    }

    public void setBackVisible(View root, boolean visible) {
        root.findViewById(R.id.easylink_back).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackButtonVisible(View root, boolean visible) {
        setBackVisible(root, visible);
    }

    public void setHeaderVisible(View root, boolean visible) {
        // GONE takes the whole header, back and Next included, out of the layout; setTitleVisible
        // below hides the same thing, not just the title.
        root.findViewById(R.id.easylink_header).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(View root, boolean visible) {
        setHeaderVisible(root, visible);
    }

    /** The back hook: takes the page's loading overlay away; goes nowhere itself. */
    public void onBack() {
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    public void onBackPressed() {
        onBack();
    }

    public void onNext() {
        // Next always ends in onPageShown unless a page overrides onNext without calling super.
        onPageShown();
    }

    /** The next hook: goes nowhere itself. */
    public void onPageShown() {
        // The logged name is that of the runtime class, so each subclass logs under its own name.
        WifiLogger.log("EASYLINK", getClass().getSimpleName() + " next");
    }

    /** The page is shown as a step. */
    public void onEnter() {
        WifiLogger.log("EASYLINK", getClass().getSimpleName() + " enter");
    }

    /** The page is left by back without having gone elsewhere itself. */
    public void onLeave() {
        WifiLogger.log("EASYLINK", getClass().getSimpleName() + " leave");
    }

    /** Whether the page has a back button; the activity's back still calls the back hook. */
    protected boolean isBackEnabled() {
        return true;
    }

    protected boolean showsNavigation() {
        return isBackEnabled();
    }

    /** Ends the set-up (the "Cancel setup" links). */
    public void cancelSetup() {
        // finish ends the whole hosting activity, so every set-up page it holds goes with it; a
        // detached fragment does nothing here.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Styles the shown page's header again. */
    public void refreshPage() {
        // getView is null before onCreateView and after onDestroyView, when there is nothing to
        // restyle.
        if (getView() != null) {
            applySkin(getView());
        }
    }
}

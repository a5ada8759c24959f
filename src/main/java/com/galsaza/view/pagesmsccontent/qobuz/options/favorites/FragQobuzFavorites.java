/*
 * Builds the Qobuz favorites screen: a title bar with back and "more" buttons, a selection count,
 * and a three-tab radio group (Albums, Tracks, Artists) whose checked tab decides which child
 * fragment fills the favorites container. Views are looked up and set up once per inflated layout,
 * then listeners are bound, then theme styling is applied; that order matters because each step
 * uses fields set by the one before. Two static fields are shared beyond one instance: the
 * favorite item list that the count is computed from, and the number of the current tab.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import config.AppFlags;
import config.ThemeColors;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.utils.ResUtils;
import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.FavoriteItem;
import com.galsaza.model.qobuz.favorites.FavoriteDetail;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzGenresActivity;

import java.util.ArrayList;
import java.util.List;

public class FragQobuzFavorites extends FragQobuzBase {

    private Resources res = null;

    private TextView vTitle = null;
    private TextView vtCount = null;
    private Button vBack = null;
    private Button vMore = null;
    private RadioGroup vRG = null;
    private RadioButton tabOne = null;
    private RadioButton tabTwo = null;
    private RadioButton tabThree = null;

    /**
     * Each tab's child fragment is created on first use and kept here, so switching back to a tab
     * reuses the same instance.
     */
    private Fragment frag_tabOne = null;
    private Fragment frag_tabTwo = null;
    private Fragment frag_tabThree = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Shared, static list whose elements are each cast to FavoriteDetail when counted, so every
     * element must be of that type or the count throws a ClassCastException.
     */
    public static List<FavoriteItem> favoriteItems = new ArrayList<>();
    /**
     * Tab number 1, 2 or 3 for Albums, Tracks or Artists, kept in step with the child fragment
     * placed by switchTab and initView.
     */
    public static int selectedTab = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and set up only once; later calls return the cached view, so
        // listeners and styling are not applied twice.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_main_favorites, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on each resume so changes made to favoriteItems while the fragment was not in
        // front show up.
        updateFavoriteCount();
    }

    // Shows how many items are selected, hidden when none or all are
    private void updateFavoriteCount() {

        if (favoriteItems != null && favoriteItems.size() > 0) {
            int count = 0;
            for (int i = 0; i < favoriteItems.size(); i++) {
                FavoriteDetail item = (FavoriteDetail) favoriteItems.get(i);
                if (item.selected) count++;
            }

            // For example, with 5 items and 2 selected the badge shows "2"; with 0 or all 5
            // selected it is hidden, as it is for an empty or null list.
            if (count > 0 && count < favoriteItems.size()) {
                vtCount.setText("" + count);
                vtCount.setVisibility(View.VISIBLE);
            } else {
                vtCount.setText("");
                vtCount.setVisibility(View.INVISIBLE);
            }
        } else {
            vtCount.setText("");
            vtCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initView() {
        res = WAApplication.instance.getResources();

        vTitle = (TextView) cview.findViewById(R.id.vtitle);
        vBack = (Button) cview.findViewById(R.id.vback);
        vMore = (Button) cview.findViewById(R.id.vmore);
        vtCount = (TextView) cview.findViewById(R.id.vgenre_count);

        vRG = (RadioGroup) cview.findViewById(R.id.radiogroup);


        tabOne = (RadioButton) cview.findViewById(R.id.radio_one);
        tabTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        tabThree = (RadioButton) cview.findViewById(R.id.radio_three);

        tabOne.setText(ResUtils.getString("qobuz_Albums"));
        tabTwo.setText(ResUtils.getString("qobuz_Tracks"));
        tabThree.setText(ResUtils.getString("qobuz_Artists"));

        // These untinted selectors and the text colors below are replaced when initUtils calls
        // refreshStyles.
        tabOne.setBackgroundDrawable(res.getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
        tabTwo.setBackgroundDrawable(res.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
        tabThree.setBackgroundDrawable(res.getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));

        int COLOR_HIGH = ThemeColors.textHighlightColor;
        int COLOR_NORMAL = ThemeColors.textNormalColor;
        tabOne.setTextColor(ResUtils.createColorStateList(COLOR_HIGH, COLOR_NORMAL));
        tabTwo.setTextColor(ResUtils.createColorStateList(COLOR_HIGH, COLOR_NORMAL));
        tabThree.setTextColor(ResUtils.createColorStateList(COLOR_HIGH, COLOR_NORMAL));

        vTitle.setText(ResUtils.getString("qobuz_Favorites").toUpperCase());

        // Clears the shared selection before the first tab is shown, so the count starts hidden,
        // and marks Albums as the selected tab.
        if (favoriteItems != null) {
            favoriteItems.clear();
        }
        selectedTab = 1;

        // Runs after the clear and the tab reset above, so the first page is built with an empty
        // selection on the Albums tab.
        initPageView(cview);

        vMore.setVisibility(View.VISIBLE);
        vMore.setBackgroundResource(R.drawable.selector_icon_qobuz_more);
        if (frag_tabOne == null)
            frag_tabOne = new FragFavoriteAlbums();
        // Shows the Albums page directly, since the radio group's change listener is not bound
        // until bindSlots runs.
        ContentNavigator.replaceFragment(getActivity(), R.id.favorites_container, frag_tabOne, false);
    }

    @Override
    public void onActivityCreated(Bundle save) {
        super.onActivityCreated(save);
    }

    @Override
    public void bindSlots() {
        vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
                // The integer 1 is passed as the genre type for QobuzGenresActivity.
                intent.putExtra("QobuzGenresActivity genre type", 1);
                getActivity().startActivity(intent);
            }
        });
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNavigator.popBack(getActivity());
            }
        });
        // Each change of the checked radio button goes to switchTab, which swaps the child
        // fragment and updates selectedTab.
        vRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
            }
        });
    }

    private void applyTabColors() {

        int COLOR_HIGH = ThemeColors.textHighlightColor;
        // Unchecked text uses the default text color here, not the normal text color set in
        // initView.
        int COLOR_NORMAL = ThemeColors.textDefaultColor;
        // With alternate colors on, both values equal the default text color, so checked and
        // unchecked tabs get the same text color.
        if (AppFlags.useAltColors) {
            COLOR_HIGH = ThemeColors.textDefaultColor;
        }

        tabOne.setTextColor(ResUtils.createColorStateList(COLOR_HIGH, COLOR_NORMAL));
        tabTwo.setTextColor(ResUtils.createColorStateList(COLOR_HIGH, COLOR_NORMAL));
        tabThree.setTextColor(ResUtils.createColorStateList(COLOR_HIGH, COLOR_NORMAL));
    }

    Drawable leftBackground = null;

    Drawable midBackground = null;

    Drawable rightBackground = null;

    private void applyTabBackgrounds() {

        int NORMAL_COLOR = ThemeColors.themeColor;
        if (AppFlags.useAltColors) {
            NORMAL_COLOR = ThemeColors.textDefaultColor;
        }

        // Both states get the same color, so the tint applied to each background does not depend
        // on the tab's checked state.
        ColorStateList cl = ResUtils.createColorStateList(NORMAL_COLOR, NORMAL_COLOR);
        // Each tinted drawable is built only once and cached, so a later change to
        // AppFlags.useAltColors or ThemeColors.themeColor does not change backgrounds already
        // made.
        if (leftBackground == null) {
            leftBackground = ResUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
            leftBackground = ResUtils.tintDrawable(leftBackground, cl);
        }

        if (midBackground == null) {
            midBackground = ResUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
            midBackground = ResUtils.tintDrawable(midBackground, cl);
        }

        if (rightBackground == null) {
            rightBackground = ResUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));
            rightBackground = ResUtils.tintDrawable(rightBackground, cl);
        }

        tabOne.setBackground(null);
        tabTwo.setBackground(null);
        tabThree.setBackground(null);

        if (leftBackground != null) tabOne.setBackground(leftBackground);
        if (midBackground != null) tabTwo.setBackground(midBackground);
        if (rightBackground != null) tabThree.setBackground(rightBackground);
    }

    private void applyTabStyles() {
        applyTabColors();
        applyTabBackgrounds();
    }

    private void refreshStyles() {
        applyTabStyles();
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Runs after initView has set vtCount and before refreshStyles replaces the tab styling
        // set in initView.
        vtCount.setTextColor(ThemeColors.themeColor);
        refreshStyles();
    }

    private void switchTab(int id) {
        // Matches the checked id against the three buttons; an id that matches none changes
        // neither the page nor selectedTab, but the backgrounds are still reapplied below.
        if (tabOne.getId() == id) {
            selectedTab = 1;
            if (frag_tabOne == null)
                frag_tabOne = new FragFavoriteAlbums();
            ContentNavigator.replaceFragment(getActivity(), R.id.favorites_container, frag_tabOne, false);
        } else if (tabTwo.getId() == id) {
            selectedTab = 2;
            if (frag_tabTwo == null)
                frag_tabTwo = new FragFavoriteTracks();
            ContentNavigator.replaceFragment(getActivity(), R.id.favorites_container, frag_tabTwo, false);
        } else if (tabThree.getId() == id) {
            selectedTab = 3;
            if (frag_tabThree == null)
                frag_tabThree = new FragFavoriteArtists();
            ContentNavigator.replaceFragment(getActivity(), R.id.favorites_container, frag_tabThree, false);
        }
        // Backgrounds are reapplied after every tab switch, using the cached drawables made by the
        // first call.
        applyTabBackgrounds();
    }

}

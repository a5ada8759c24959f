/*
 * Shows the welcome screen that opens the EasyLink add-device flow. onCreateView inflates the
 * layout once, sets default texts, binds the start and help buttons to LinkDeviceAddActivity
 * steps, and then applies per-device styling. That styling picks the subtitle and picture from the
 * inherited deviceType (1 or 2), tints the start button and bottom panel, and sets the title style
 * according to AppFlags.useAlternateLayout. The casts in the listeners and in onNext require the
 * host activity to be a LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import config.AppFlags;
import config.ThemeColors;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.ResKeys;
import com.skin.ResUtils;
import com.skin.StateDrawableFactory;
import com.skin.Theme;
import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 *
 * 描述：进入EasyLink后的欢迎界面
 *
 */
public class FragFabriqEasyLinkAddDev extends FragEasyLinkBackBase {
    private View rootView = null;
    private ImageView iconView = null;
    TextView titleView;
    TextView subtitleView;
    TextView descriptionView;
    private Button startButton = null;

    TextView alreadySetupView;
    private Button helpButton = null;
    private RelativeLayout bottomLayout = null;
    private Resources resources = null;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept across onCreateView calls, so the views are looked up and rebound
        // on the same tree each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_adddev, null);
        }
        initViews();
        bindListeners();
        refreshContent();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleView = (TextView) rootView.findViewById(R.id.vtxt2);
        descriptionView = (TextView) rootView.findViewById(R.id.vtxt3);
        alreadySetupView = (TextView) rootView.findViewById(R.id.vtxt4);
        iconView = (ImageView) rootView.findViewById(R.id.vimg1);
        startButton = (Button) rootView.findViewById(R.id.vbtn1);
        helpButton = (Button) rootView.findViewById(R.id.vbtn2);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.vbtm_layout);

        // The title set here is always replaced in applyLinkStyles, by either branch of the
        // useAlternateLayout check.
        titleView.setText(ResUtils.getString("WELCOME!"));
        // The subtitle is replaced later only when deviceType is 1 or 2; for any other value this
        // text stays as set.
        subtitleView.setText(ResUtils.getString("Let's setup your %s speaker."));
        descriptionView.setText(ResUtils.getString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
        startButton.setText(ResUtils.getString("GET STARTED"));
        alreadySetupView.setText(ResUtils.getString("Already set up your speaker?"));
        helpButton.setText(ResUtils.getString("HELP"));
    }

    public void bindListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                // GET STARTED goes to LINK_DEVICES_ADD_STEP1, while onNext goes to
                // LINK_DEVICES_SEARCH.
                activity.showStep(LinkDeviceAddActivity.LinkStep.LINK_DEVICES_ADD_STEP1, true);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.showStep(LinkDeviceAddActivity.LinkStep.LINK_DEVICES_HELP, true);
            }
        });
    }

    @Override
    public void refreshPage() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onNext() {
        super.onNext();
        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        activity.showStep(LinkDeviceAddActivity.LinkStep.LINK_DEVICES_SEARCH, true);
    }

    public void refreshContent() {
        applyLinkStyles();
    }

    private void applyLinkStyles() {
        if (rootView != null) {
            Bitmap bitmap = null;
            // deviceType 1 uses the RIFF name and the first image key, and 2 uses the CHORUS name
            // and the "_1" image key. Each bitmap is taken from the shared cache by key or loaded
            // and cached on a miss.
            if (deviceType == 1) {
                subtitleView.setText(String.format(ResUtils.getString("fabriq_txt_004"), ResUtils.getString("RIFF")));
                bitmap = WAApplication.instance.getCachedBitmap("launchflow_devicesearchfail_fabriq_001");
                if (bitmap == null) {
                    bitmap = BitmapUtils.loadBitmap(WAApplication.instance.getResources(), ResKeys.getDrawableId("launchflow_devicesearchfail_fabriq_001"));
                    WAApplication.instance.cacheBitmap("launchflow_devicesearchfail_fabriq_001", bitmap);
                }
            } else if (deviceType == 2) {
                subtitleView.setText(String.format(ResUtils.getString("fabriq_txt_004"), ResUtils.getString("CHORUS")));
                bitmap = WAApplication.instance.getCachedBitmap("launchflow_devicesearchfail_fabriq_001_1");
                if (bitmap == null) {
                    bitmap = BitmapUtils.loadBitmap(WAApplication.instance.getResources(), ResKeys.getDrawableId("launchflow_devicesearchfail_fabriq_001_1"));
                    WAApplication.instance.cacheBitmap("launchflow_devicesearchfail_fabriq_001_1", bitmap);
                }
            }
            // With any other deviceType, or a failed load, no bitmap is set and the icon gets a
            // transparent background instead.
            if (bitmap != null)
                iconView.setImageBitmap(bitmap);
            else
                iconView.setBackgroundColor(resources.getColor(R.color.transparent));

            // The drawable is wrapped before tinting so normal and pressed colors can be applied
            // as a state list. If no color list is created, the wrapped drawable is used untinted.
            Drawable drawable = ResUtils.wrapDrawable(resources.getDrawable(R.drawable.alexa_button8));
            ColorStateList colors = ResUtils.createColorStateList(ThemeColors.BUTTON_NORMAL, ThemeColors.BUTTON_PRESSED);
            if (colors != null)
                drawable = ResUtils.tintDrawable(drawable, colors);
            if (drawable != null && startButton != null) {
                startButton.setBackgroundDrawable(drawable);
            }

            // Help button background is a default/highlighted state pair from the current theme; a
            // null result leaves the layout's background.
            StateDrawableFactory factory = StateDrawableFactory.from(getActivity());
            StateListDrawable d = factory.create(getResources(), Theme.current(),
                    "launchflow_devicesearchfail_fabriq_003_default",
                    "launchflow_devicesearchfail_fabriq_003_highlighted");
            if (helpButton != null && d != null) helpButton.setBackgroundDrawable(d);

            // The panel drawable is loaded by key and tinted with TINT_PRIMARY in the alternate
            // layout, or HIGHLIGHT otherwise. If the result is null, the panel falls back to a
            // transparent background.
            Drawable panelBackground =
                    ResUtils.loadDrawable(WAApplication.instance, 0, "launchflow_devicesearchfail_fabriq_002");
            if (AppFlags.useAlternateLayout) {
                panelBackground = ResUtils.tintWithColor(
                        WAApplication.instance, panelBackground, ThemeColors.TINT_PRIMARY);
            } else {
                panelBackground = ResUtils.tintWithColor(
                        WAApplication.instance, panelBackground, ThemeColors.HIGHLIGHT);
            }
            if (panelBackground != null) {
                bottomLayout.setBackgroundDrawable(panelBackground);
            } else {
                bottomLayout.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // The alternate layout gets the capitalized welcome title in the primary text color;
            // the other layout gets "CONGRATULATIONS" in the highlight color.
            if (AppFlags.useAlternateLayout) {
                applyWelcomeStyle();
            } else {
                titleView.setText(ResUtils.getString("CONGRATULATIONS"));
                titleView.setTextColor(ThemeColors.HIGHLIGHT);
            }
        }
    }

    private void applyWelcomeStyle() {
        titleView.setText(ResUtils.capitalize(
                ResUtils.getString("WELCOME!")));
        titleView.setTextColor(ThemeColors.TEXT_PRIMARY);
        // Typeface.NORMAL keeps the title's current family but drops any bold or italic style.
        titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL));
        subtitleView.setTextColor(ThemeColors.TEXT_SECONDARY);
        // getDimension returns pixels, so sizes are set in COMPLEX_UNIT_PX to avoid scaling the
        // dimension twice.
        subtitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.font_20)
        );
        descriptionView.setTextColor(ThemeColors.TEXT_SECONDARY);
        descriptionView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.font_16)
        );
        helpButton.setTextColor(ThemeColors.TEXT_SECONDARY);
    }
}

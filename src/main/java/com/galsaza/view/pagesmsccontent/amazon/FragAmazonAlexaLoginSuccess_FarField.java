/*
 * Shows the far-field version of the Alexa-ready screen: the device's name, an "Alexa is ready"
 * heading, sample requests in speech bubbles, a settings icon and a Next button. onCreateView
 * inflates the layout once and then runs initView to look up widgets and fill in the device name,
 * bindSlots to attach click handlers, and initUtils to set texts and colors. This order matters
 * because the later steps dereference the widgets found in initView. setupInfo and fromSetup, set
 * by the caller beforehand, choose the device shown and whether Next continues inside the setup
 * activity or through ContentNavigator.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import config.AppFlags;
import config.ThemeColors;
import com.skin.ResUtils;
import com.skin.ViewTextUtils;
import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragAmazonAlexaLoginSuccess_FarField extends FragAmazonBase {
    private View rootView = null;
    private Resources resources = null;
    private Button nextButton = null;
    private ImageView settingIcon;
    private ImageView waveImage;
    private TextView titleText, subtitleText, restaurantText, timerText, readyText, examplesText;
    private TextView deviceNameText = null;
    /**
     * Read by initView for the name label and by both click handlers. The settings handler and the
     * non-setup Next path need it to be non-null.
     */
    AlexaDeviceHolder setupInfo = null;
    private boolean fromSetup = false;

    public void setSetupInfo(AlexaDeviceHolder deviceHolder) {
        setupInfo = deviceHolder;
    }

    public void setFromSetup(boolean fromSetup) {
        this.fromSetup = fromSetup;
    }

    public boolean isFromSetup() {
        return fromSetup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the inflated view but still run the three setup steps on it again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success_far_filed, null);

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        nextButton = rootView.findViewById(R.id.vbtn1);

        settingIcon = rootView.findViewById(R.id.alexa_setting);
        deviceNameText = rootView.findViewById(R.id.device_name);
        waveImage = rootView.findViewById(R.id.vimg2);
        titleText = rootView.findViewById(R.id.vtxt1);
        subtitleText = rootView.findViewById(R.id.vtxt2);
        restaurantText = rootView.findViewById(R.id.vtxt3);
        timerText = rootView.findViewById(R.id.vtxt4);
        readyText = rootView.findViewById(R.id.vtxt5);
        examplesText = rootView.findViewById(R.id.vtxt6);
        initPageView(rootView);

        if (setupInfo != null && setupInfo.deviceItem != null) {
            String deviceName = setupInfo.deviceItem.friendlyName;
            // Falls back to the device's name when friendlyName is empty.
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = setupInfo.deviceItem.ssidName;
            }
            if (deviceNameText != null) {
                ViewTextUtils.setText(deviceNameText, deviceName, 0);
            }
        }
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From setup, the host must be a LinkDeviceAddActivity or the cast throws.
                // Otherwise setupInfo.containerId decides where ContentNavigator opens the option
                // page.
                if (isFromSetup()) {
                    FragAmazonAlexaOption_FraField frag = new FragAmazonAlexaOption_FraField();
                    frag.setDevice(setupInfo);
                    // Passes fromSetup on as the option page's finish-on-done flag, so the flag is
                    // true only on this path.
                    frag.setFinishOnDone(isFromSetup());
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    activity.showFragment(frag, false);
                } else {
                    FragAmazonAlexaOption_FraField frag = new FragAmazonAlexaOption_FraField();
                    frag.setDevice(setupInfo);
                    frag.setFinishOnDone(isFromSetup());
                    ContentNavigator.open(getActivity(), setupInfo.containerId, frag, false);
                }
            }
        });

        if (settingIcon != null) {
            settingIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Needs setupInfo.deviceItem to be non-null, and hands the device IP to the
                    // settings screen under the "ip" extra.
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip", setupInfo.deviceItem.ip));
                }
            });
        }
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * setupTexts runs first so the theme branches below can override its colors. For example,
     * readyText gets the primary text color there and then the accent color under the light theme.
     * readyText and examplesText are used here without null checks, so the layout must contain
     * them.
     */
    private void applyTheme() {
        setupTexts();
        readyText.setText(ResUtils.getTranslation("alexa_Alexa_is_ready"));
        examplesText.setText(ResUtils.getTranslation("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        // Under the light theme, the dot, device name and heading take the accent color, and the
        // wave image is tinted with it.
        if (AppFlags.lightTheme) {
            ImageView dot = rootView.findViewById(R.id.dot);
            dot.setBackgroundColor(ThemeColors.accentColor);
            deviceNameText.setTextColor(ThemeColors.accentColor);

            if (waveImage != null) {
                Drawable wave = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_008);
                waveImage.setImageDrawable(ResUtils.tintDrawable(WAApplication.instance, wave, ThemeColors.accentColor));
            }

            // When dark or alt theme is also set, setImageResource replaces the tinted wave with
            // the untinted drawable, and the examples text takes the accent color.
            if (AppFlags.darkTheme || AppFlags.altTheme) {
                examplesText.setTextColor(ThemeColors.accentColor);

                if (waveImage != null) {
                    waveImage.setImageResource(R.drawable.sourcemanage_amazon_alexa_008);
                }
            }
            readyText.setTextColor(ThemeColors.accentColor);
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
        } else if (AppFlags.classicTheme) {
            deviceNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            nextButton.setTextColor(ThemeColors.buttonText);
            rootView.setBackgroundColor(ThemeColors.fallbackBackground);
            readyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            examplesText.setTextColor(ThemeColors.secondaryText);
            examplesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            titleText.setTextColor(ThemeColors.tertiaryText);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            Drawable subtitleBubble = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_003);
            subtitleBubble = ResUtils.tintDrawable(WAApplication.instance, subtitleBubble, resources.getColor(R.color.enterzip_tranwhiteline));
            if (subtitleBubble != null)
                subtitleText.setBackground(subtitleBubble);
            subtitleText.setTextColor(ThemeColors.primaryText);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            restaurantText.setTextColor(ThemeColors.tertiaryText);
            restaurantText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            timerText.setTextColor(ThemeColors.primaryText);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
            Drawable timerBubble = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_003);
            timerBubble = ResUtils.tintDrawable(WAApplication.instance, timerBubble, resources.getColor(R.color.enterzip_tranwhiteline));
            if (timerBubble != null)
                timerText.setBackground(timerBubble);
        }
    }

    /**
     * Gives the Next button its gradient background, text color and translated label, then fills
     * the four sample requests. The title and restaurant texts get bubble backgrounds tinted with
     * the accent color, or with enterzip_tranwhiteline under the classic theme. The subtitle and
     * timer texts get only their text here.
     */
    private void setupTexts() {
        Drawable buttonBackground = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        buttonBackground = ResUtils.mutateDrawable(buttonBackground);
        buttonBackground = ResUtils.layerDrawables(buttonBackground, ResUtils.createGradient(ThemeColors.gradientStart, ThemeColors.gradientEnd));
        nextButton.setBackground(buttonBackground);
        nextButton.setTextColor(ThemeColors.buttonText);

        nextButton.setText(ResUtils.getTranslation("alexa_Next"));

        if (readyText != null) {
            readyText.setTextColor(ThemeColors.primaryText);
        }

        int color = ThemeColors.accentColor;
        if (AppFlags.classicTheme) {
            color = resources.getColor(R.color.enterzip_tranwhiteline);
        }

        if (titleText != null) {
            ViewTextUtils.setText(titleText, ResUtils.getTranslation("alexa_Alexa__what_s_the_weather_"), 0);
            Drawable bubble = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            bubble = ResUtils.tintDrawable(WAApplication.instance, bubble, color);
            if (bubble != null)
                titleText.setBackground(bubble);
        }

        if (subtitleText != null) {
            ViewTextUtils.setText(subtitleText, ResUtils.getTranslation("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }

        if (restaurantText != null) {
            ViewTextUtils.setText(restaurantText, ResUtils.getTranslation("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable bubble = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            bubble = ResUtils.tintDrawable(WAApplication.instance, bubble, color);
            if (bubble != null)
                restaurantText.setBackground(bubble);
        }

        if (timerText != null) {
            ViewTextUtils.setText(timerText, ResUtils.getTranslation("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }
    }
}

/*
 * Shows a page of example voice requests for one device, with the device name, a learn-more link
 * to a companion app and a Next button. onCreateView inflates the layout once, then runs
 * initViews, bindListeners and refresh in that order. refresh passes through refreshStyle and
 * refreshLayout to applySkinColors, which sets the hint texts, tints two hint backgrounds and
 * styles the button. The host sets deviceInfo and easyLinkFlow before the view is created. The
 * Next button then continues device setup, goes back in a pager host or finishes the host.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.NAXA.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.LinkTextBuilder;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.fragments.EasyLinkStepFragment;

import config.AppConfig;
import config.AppConfig2;

public class AlexaOptionFragment extends AlexaBaseFragment {
    private View rootView = null;
    private Resources resources = null;

    /**
     * Device whose name is shown; null leaves the name view untouched. It is read by initViews and
     * by the click listener.
     */
    DataInfo deviceInfo = null;

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * When true, Next continues the device-adding flow instead of leaving the page. It defaults to
     * false.
     */
    private boolean easyLinkFlow = false;

    public void setEasyLinkFlow(boolean easyLinkFlow) {
        this.easyLinkFlow = easyLinkFlow;
    }

    public boolean isEasyLinkFlow() {
        return easyLinkFlow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }


    private TextView labelView;
    private TextView firstHintView;
    private TextView secondHintView;
    private TextView thirdHintView;
    private TextView fourthHintView;

    private Button nextButton;
    private TextView deviceNameView;
    private ImageView settingsIcon;
    TextView learnMoreView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused if the view is created again. Lookups, listener binding and
        // styling still rerun each time.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option, null);
        }
        initViews();
        bindListeners();
        refresh();
        return rootView;
    }

    @Override
    public void initViews() {
        // labelView and nextButton are later used without null checks, so the layout must contain
        // them. The other views are checked where they are used.
        labelView = rootView.findViewById(R.id.vtxt_label);
        firstHintView = rootView.findViewById(R.id.vtxt1);
        secondHintView = rootView.findViewById(R.id.vtxt2);
        thirdHintView = rootView.findViewById(R.id.vtxt3);
        fourthHintView = rootView.findViewById(R.id.vtxt4);
        nextButton = rootView.findViewById(R.id.vbtn2);
        deviceNameView = rootView.findViewById(R.id.device_name);
        learnMoreView = rootView.findViewById(R.id.tv_learnMore);
        SkinViews.setSkinText(nextButton, SkinStrings.getString("alexa_Next"), 0);

        labelView.setText(SkinStrings.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));

        // The name is friendlyName, or ssidName when friendlyName is empty; for example, "" with
        // ssidName "Kitchen" shows "Kitchen".
        DataInfo info = deviceInfo;
        String devName = "";
        if (info != null && info.deviceItem != null) {
            devName = info.deviceItem.friendlyName;
            if (StringUtils.isEmpty(devName))
                devName = info.deviceItem.ssidName;
            if (deviceNameView != null)
                SkinViews.setSkinText(deviceNameView, devName, 0);
        }

        // settingsIcon must be found before bindListeners runs, because bindListeners attaches the
        // click listener to it.
        settingsIcon = rootView.findViewById(R.id.alexa_setting);
        initPageView(rootView);
        setupLearnMoreText();
    }

    @Override
    public void bindListeners() {
        if (null != nextButton) {
            nextButton.setOnClickListener(clickListener);
        }

        if (null != settingsIcon) {
            settingsIcon.setOnClickListener(clickListener);
        }

    }

    //Builds the learn-more text with a link that opens or downloads the Alexa app
    private void setupLearnMoreText() {
        // The period sits inside the format string, so it ends up in the built text instead of
        // being appended to the view afterwards. Nothing is built when learnMoreView is missing.
        String accentColor = ColorUtils.toHexColor(AppConfig2.accentColor);
        String amazonAlexaApp = SkinStrings.getString("alexa__Amazon_Alexa_App");
        if (learnMoreView != null) {
            CharSequence descriptionText;
            if (isAlexaAppInstalled(false)) {
                descriptionText = Html.fromHtml(String.format("%s %s.", SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinStrings.getString("alexa__features__open_the").trim() + " ", "<font color=" + accentColor + ">" + amazonAlexaApp + "</font>"));
            } else {
                descriptionText = Html.fromHtml(String.format("%s %s.", SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinStrings.getString("alexa__features__download_the").trim() + " ", "<font color=" + accentColor + ">" + amazonAlexaApp + "</font>"));
            }
            LinkTextBuilder builder = new LinkTextBuilder();
            // toString drops the colour span that fromHtml produced, so the link colour comes only
            // from addLink.
            builder.setText(descriptionText.toString());
            builder.addLink(amazonAlexaApp, AppConfig2.accentColor);
            builder.setUnderlined(false);
            builder.setOnLinkClickListener(new LinkTextBuilder.LinkClickListener() {
                @Override
                public void onLinkClick() {
                    // Installation is checked again at click time, so the action matches the
                    // current state even if the wording was chosen earlier.
                    if (isAlexaAppInstalled(false)) {
                        isAlexaAppInstalled(true);
                    } else {
                        openPlayStore();
                    }
                }
            });
            SkinViews.setSkinText(learnMoreView, builder.build(), -1);

            learnMoreView.setHighlightColor(Color.TRANSPARENT);
            learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    /**
     * Returns true when a launch intent exists for the package, meaning the app is installed with
     * a launcher entry. With launch true, it also opens that intent.
     */
    private boolean isAlexaAppInstalled(boolean launch) {
        PackageManager manager = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent appIntent = manager.getLaunchIntentForPackage("com.amazon.dee.app");
        if (appIntent != null) {
            if (launch)
                startActivity(appIntent);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        refreshStyle();
    }

    /**
     * Shared listener for Next and the settings icon, told apart by identity. Next is ignored once
     * the fragment is detached.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                if (getActivity() == null)
                    return;

                if (AlexaOptionFragment.this.isEasyLinkFlow()) {
                    // A logged-in user in the device-adding flow always leaves the page. The login
                    // screen opens first only when MQTT is enabled app-wide, the device reports
                    // mqtt_support "1" and no IoT access token is stored. This check assumes
                    // deviceItem.devStatus is not null.
                    if (WAApplication.instance.isLoggedIn) {
                            /*
                              Check if the Alexa supports MQTT protocol
                             */
                        if (deviceInfo != null && deviceInfo.deviceItem != null && AppConfig.mqttSupported && (TextUtils.equals(deviceInfo.deviceItem.devStatus.mqtt_support, "1")) && (StringUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken()))) {
                            Intent intent = new Intent(AlexaOptionFragment.this.getActivity(), AccountLoginActivity.class);
                            intent.putExtra("IOT_CURRENT_DEVICE", deviceInfo.deviceItem);
                            intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                            intent.putExtra("iot from easylink", AlexaOptionFragment.this.isEasyLinkFlow());
                            startActivity(intent);
                        }
                        getActivity().finish();
                        // After the host is finished, album info is refreshed through the
                        // AlbumInfoManager singleton.
                        AlbumInfoManager.getInstance().refresh();
                    } else {
                        // For a user who is not logged in, the host is cast to
                        // LinkDeviceAddActivity without a check and shows the next setup step.
                        EasyLinkStepFragment frag = new EasyLinkStepFragment();
                        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
                    }
                } else if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                } else {
                    // Outside the setup flow, every host other than a MusicContentPagersActivity
                    // is finished.
                    getActivity().finish();
                }
            } else if (v == settingsIcon) {
                // The device is passed through a static setter before the activity starts, so the
                // settings screen can read it; null is passed when no device is known.
                AlexaSettingsActivity.setDeviceItem(deviceInfo != null ? deviceInfo.deviceItem : null);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
            }
        }
    };

    private void refreshStyle() {
        refreshLayout();
    }

    private void refreshLayout() {
        applySkinColors();
    }

    /**
     * Sets texts as well as colours, so each refresh rewrites all four hints. Only the first and
     * third hints get a background, tinted with the accent colour, and the background is left
     * unchanged if tinting returns null.
     */
    private void applySkinColors() {
        if (labelView != null) {
            labelView.setTextColor(AppConfig2.labelTextColor);
        }

        //Apply the default theme color for button
        Drawable buttonDrawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        Drawable tintedButton = SkinStrings.tintDrawable(buttonDrawable, SkinStrings.createColorStates(AppConfig2.buttonColorStart, AppConfig2.buttonColorEnd));
        nextButton.setBackground(tintedButton);
        nextButton.setTextColor(AppConfig2.buttonTextColor);

        if (firstHintView != null) {
            SkinViews.setSkinText(firstHintView, SkinStrings.getString("alexa_What_s_the_weather_"), 0);
            Drawable drawableInput = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            Drawable alexa_image = SkinStrings.tintDrawableWithColor(WAApplication.instance, drawableInput, AppConfig2.accentColor);
            if (alexa_image != null) {
                firstHintView.setBackground(alexa_image);
            }
        }

        if (secondHintView != null) {
            SkinViews.setSkinText(secondHintView, SkinStrings.getString("alexa_Play_my_Flash_Briefing_"), 0);
        }

        if (thirdHintView != null) {
            SkinViews.setSkinText(thirdHintView, SkinStrings.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable drawableInput = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            Drawable alexa_image = SkinStrings.tintDrawableWithColor(WAApplication.instance, drawableInput, AppConfig2.accentColor);
            if (alexa_image != null) {
                thirdHintView.setBackground(alexa_image);
            }
        }

        if (fourthHintView != null) {
            SkinViews.setSkinText(fourthHintView, SkinStrings.getString("alexa_Set_a_timer_for_20_mins_"), 0);
        }

    }
}

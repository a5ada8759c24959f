/*
 * Shows a far-field voice-assistant setup page for one device, with the device name, a privacy
 * hint, a learn-more link that opens or downloads a companion app, and an illustration.
 * onCreateView inflates the layout once, then runs initViews to look up views and fill texts,
 * bindListeners to attach one shared click listener, and refresh to pick the illustration and
 * style the button. The illustration is a GIF when a matching resource id is found; otherwise it
 * is a looping chain of three view animations whose listeners start each other. The host sets
 * deviceInfo and easyLinkFlow before the view is created. The Next button then finishes the host,
 * navigates back or moves to the next setup step, depending on those values and on the host
 * activity type.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.NAXA.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.LinkTextBuilder;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.fragments.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FabriqDevSettingActivity;

import config.AppConfig;
import config.AppConfig2;

public class AlexaFarFieldFragment extends AlexaBaseFragment {
    private View rootView = null;
    private Resources resources = null;

    /**
     * Device shown on the page. It may be null, in which case the name stays blank and no
     * illustration is chosen. It must be set through setDeviceInfo before onCreateView, because
     * initViews and refresh read it only there.
     */
    DataInfo deviceInfo = null;

    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * When true, the Next button continues the device-adding flow instead of leaving the page. It
     * defaults to false.
     */
    private boolean easyLinkFlow = false;

    public void setEasyLinkFlow(boolean easyLinkFlow) {
        this.easyLinkFlow = easyLinkFlow;
    }

    public boolean isEasyLinkFlow() {
        return easyLinkFlow;
    }

    private Button nextButton;
    private TextView deviceNameView;
    private ImageView settingsIcon;
    private TextView learnMoreView = null;
    private TextView privacyHintView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused if the fragment's view is created
        // again. initViews, bindListeners and refresh still run each time, so views are looked up
        // again and listeners are re-bound.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_option_far_field, null);
        }
        // The order matters: initViews must fill the view fields before bindListeners and refresh
        // use them, because applyStyle and showGif dereference those fields without null checks.
        initViews();
        bindListeners();
        refresh();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initViews() {
        nextButton = rootView.findViewById(R.id.vbtn1);
        deviceNameView = rootView.findViewById(R.id.device_name);
        learnMoreView = rootView.findViewById(R.id.tv_learnMore);
        privacyHintView = rootView.findViewById(R.id.vtxt1);
        settingsIcon = rootView.findViewById(R.id.alexa_setting);

        // These three image views are declared with the animation fields further down. showGif
        // hides them, and startAnimations animates them.
        primaryImage = rootView.findViewById(R.id.vimg1);
        fadeImage = rootView.findViewById(R.id.vimg3);
        secondaryImage = rootView.findViewById(R.id.vimg2);

        privacyHintView.setText(SkinStrings.getString("alexa_We_value_your_privacy__so_you_can_disable_your_microphone_as_shown_in_the_image_above_"));
        SkinViews.setSkinText(nextButton, SkinStrings.getString("alexa_Next"), 0);

        // The name falls back to ssidName when friendlyName is empty; for example, friendlyName ""
        // with ssidName "Kitchen" shows "Kitchen". Without deviceInfo or its deviceItem, the name
        // view is left untouched.
        String devName = "";
        DataInfo info = deviceInfo;
        if (info != null && info.deviceItem != null) {
            devName = info.deviceItem.friendlyName;
            if (StringUtils.isEmpty(devName))
                devName = info.deviceItem.ssidName;
            if (deviceNameView != null)
                SkinViews.setSkinText(deviceNameView, devName, 0);
        }


        initPageView(rootView);
        setupLearnMoreText();
    }

    /**
     * The installed check at build time only picks between the "open" and "download" wording.
     * Html.fromHtml turns the font markup into a colour span, but toString() drops it, so the
     * builder gets plain text and colours the app name itself through addLink.
     */
    private void setupLearnMoreText() {
        if (null == learnMoreView)
            return;
        String accentColor = ColorUtils.toHexColor(AppConfig2.accentColor);
        String amazonAlexaApp = SkinStrings.getString("alexa__Amazon_Alexa_App");
        CharSequence descriptionText;
        if (isAlexaAppInstalled(false)) {
            descriptionText = Html.fromHtml(String.format("%s %s", SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinStrings.getString("alexa__features__open_the").trim() + " ", "<font color=" + accentColor + ">" + amazonAlexaApp + "</font>"));
        } else {
            descriptionText = Html.fromHtml(String.format("%s %s", SkinStrings.getString("alexa_To_learn_more_and_access_additional").trim() + " " + SkinStrings.getString("alexa__features__download_the").trim() + " ", "<font color=" + accentColor + ">" + amazonAlexaApp + "</font>"));
        }

        LinkTextBuilder builder = new LinkTextBuilder();
        builder.setText(descriptionText.toString());
        builder.addLink(amazonAlexaApp, AppConfig2.accentColor);
        builder.setUnderlined(false);
        // Installation is checked again at click time, so the click launches the app through
        // isAlexaAppInstalled(true) or opens the store page according to the current state, even
        // if the wording was chosen earlier.
        builder.setOnLinkClickListener(new LinkTextBuilder.LinkClickListener() {
            @Override
            public void onLinkClick() {
                if (isAlexaAppInstalled(false)) {
                    isAlexaAppInstalled(true);
                } else {
                    openPlayStore();
                }
            }
        });
        SkinViews.setSkinText(learnMoreView, builder.build(), -1);
        // The closing period is appended after the built text, so it is not part of the link span.
        learnMoreView.append(".");
        // A transparent highlight hides the tap highlight on the link. LinkMovementMethod is what
        // lets the link span receive clicks.
        learnMoreView.setHighlightColor(Color.TRANSPARENT);
        learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindListeners() {
        // Both views share clickListener, which tells them apart by identity. A view missing from
        // the layout is simply not bound.
        if (null != nextButton) {
            nextButton.setOnClickListener(clickListener);
        }

        if (null != settingsIcon) {
            settingsIcon.setOnClickListener(clickListener);
        }
    }

    @Override
    public void refresh() {
        // showStartImage runs before applyStyle, and both expect initViews to have filled the view
        // fields.
        showStartImage();
        applyStyle();
    }

    /**
     * Picks the illustration in a fixed order of preference: a drawable named alexa_anim_far, then
     * one named amazon_alexa_001, then a per-device GIF id from DeviceConfigureLoader. Only when
     * all three give 0 does it start the animated image chain. getIdentifier returns 0 when no
     * resource of that name exists in the app package. Without deviceInfo, nothing is shown.
     */
    private void showStartImage() {
        if (deviceInfo == null)
            return;

        int detailGifId = WAApplication.instance
                .getResources().getIdentifier("alexa_anim_far", "drawable",
                        WAApplication.instance.getPackageName());
        if (detailGifId != 0) {
            showGif(detailGifId);
            return;
        }

        int amazonGifId = WAApplication.instance
                .getResources().getIdentifier("amazon_alexa_001", "drawable",
                        WAApplication.instance.getPackageName());
        if (amazonGifId != 0) {
            showGif(amazonGifId);
            return;
        }

        if (deviceInfo != null) {
            int gifId = DeviceConfigureLoader.getGifResId(deviceInfo.deviceItem);
            if (gifId != 0) {
                showGif(gifId);
                return;
            }
        }

        if (deviceInfo != null) {
            startAnimations();
        }
    }

    private void applyStyle() {
        // Assumes privacyHintView and nextButton exist in the layout; unlike bindListeners, this
        // method does not check them for null.
        privacyHintView.setTextColor(AppConfig2.labelTextColor);
        //Apply the default theme color for button
        Drawable buttonDrawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        Drawable tintedButton = SkinStrings.tintDrawable(buttonDrawable, SkinStrings.createColorStates(AppConfig2.buttonColorStart, AppConfig2.buttonColorEnd));
        nextButton.setBackground(tintedButton);
        nextButton.setTextColor(AppConfig2.buttonTextColor);

    }

    /**
     * Hides all three animation views so only the GIF is visible. The GifView is looked up here
     * rather than in initViews, and it receives the resource id found by showStartImage.
     */
    private void showGif(int id) {
        primaryImage.setVisibility(View.GONE);
        secondaryImage.setVisibility(View.GONE);
        fadeImage.setVisibility(View.GONE);
        GifView gifView = rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(id);
    }

    /**
     * One listener serves both the Next button and the settings icon, telling them apart by
     * identity. Next does nothing once the fragment is detached, that is, when getActivity()
     * returns null.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                if (getActivity() == null)
                    return;

                if (AlexaFarFieldFragment.this.isEasyLinkFlow()) {
                    // In the device-adding flow, a logged-in user always leaves the page. The
                    // login screen opens first only when MQTT is enabled app-wide, the device
                    // reports mqtt_support "1" and no IoT access token is stored. This check
                    // assumes deviceItem.devStatus is not null.
                    if (WAApplication.instance.isLoggedIn) {
                            /*
                              Check if the Alexa supports MQTT protocol
                             */
                        if (deviceInfo != null && deviceInfo.deviceItem != null && AppConfig.mqttSupported && (TextUtils.equals(deviceInfo.deviceItem.devStatus.mqtt_support, "1")) && (StringUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken()))) {
                            Intent intent = new Intent(AlexaFarFieldFragment.this.getActivity(), AccountLoginActivity.class);
                            intent.putExtra("IOT_CURRENT_DEVICE", deviceInfo.deviceItem);
                            intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                            intent.putExtra("iot from easylink", AlexaFarFieldFragment.this.isEasyLinkFlow());
                            startActivity(intent);
                        }
                        // finish runs after startActivity, so when the login screen was started it
                        // takes the host's place.
                        getActivity().finish();
                    } else {
                        // For a user who is not logged in, the host is cast to
                        // LinkDeviceAddActivity without a check, so it must be that type; the next
                        // setup step is then shown there.
                        EasyLinkStepFragment frag = new EasyLinkStepFragment();
                        ((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
                    }
                } else if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                } else if ((getActivity() instanceof FabriqDevSettingActivity)) {
                    // Outside the setup flow, FabriqDevSettingActivity and LinkDeviceAddActivity
                    // hosts close. Any other host that is not a MusicContentPagersActivity gets no
                    // action.
                    getActivity().finish();
                } else if (getActivity() instanceof LinkDeviceAddActivity) {
                    getActivity().finish();
                }
            } else if (v == settingsIcon) {
                // The device is handed over through a static setter before the activity starts, so
                // AlexaSettingsActivity can read it when it opens. Null is passed when no device
                // is known.
                AlexaSettingsActivity.setDeviceItem(deviceInfo != null ? deviceInfo.deviceItem : null);
                startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
            }
        }
    };
    /**
     * Views and animations of the fallback illustration. primaryImage shows currentDrawable,
     * secondaryImage plays the move and back animations, and fadeImage plays the fade. The views
     * are assigned in initViews; the animations are loaded in startAnimations.
     */
    ImageView primaryImage = null;
    ImageView fadeImage = null;
    ImageView secondaryImage = null;
    Animation fingerMoveAnimation = null;
    Animation fingerBackAnimation = null;
    Animation fadeAnimation = null;
    /**
     * Flipped each time currentDrawable is applied to primaryImage.
     */
    boolean toggleState = true;
    private Drawable currentDrawable;
    /**
     * Runs the delayed redraw of primaryImage on the looper of the thread that constructed the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Chooses setImageDrawable over setBackgroundDrawable for the delayed redraw. It starts false.
     */
    private boolean useImageDrawable = false;
    /**
     * Attached to fingerMoveAnimation. When the move ends, it starts the fade on fadeImage and,
     * 500 ms later, applies currentDrawable to primaryImage again if it is not null.
     */
    private Animation.AnimationListener firstAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            fadeImage.startAnimation(fadeAnimation);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = currentDrawable;
                    if (drawable != null) {
                        if (useImageDrawable) {
                            primaryImage.setImageDrawable(drawable);
                        } else {
                            primaryImage.setBackgroundDrawable(drawable);
                        }
                        toggleState = !toggleState;
                    }
                }
            }, 500L);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    };
    /**
     * Attached to fingerBackAnimation. When the back motion ends, it restarts fingerMoveAnimation
     * on secondaryImage, which closes the loop.
     */
    private Animation.AnimationListener fingerMoveListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondaryImage.startAnimation(fingerMoveAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    };
    /**
     * Attached to fadeAnimation. When the fade ends, secondaryImage plays fingerBackAnimation.
     */
    private Animation.AnimationListener fingerBackListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondaryImage.startAnimation(fingerBackAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Builds the fallback loop: move on secondaryImage, then fade on fadeImage together with the
     * delayed redraw of primaryImage, then back on secondaryImage, then move again. Nothing in
     * this class ends the loop. It only starts when drawable_second is found, and it requires
     * deviceInfo.deviceItem.devStatus to be non-null.
     */
    private void startAnimations() {
        fingerMoveAnimation = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger_to);
        fingerBackAnimation = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger_back);
        fadeAnimation = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_alpha_naxa);
        Drawable drawable_final = null;
        Drawable drawable_second = null;
        Drawable drawable_fade = null;
        // The device project selects one of three drawable sets. Both 5003 checks use the same
        // set, and any unmatched project falls back to the 5001 set. Each name may resolve to
        // null, which skips the matching step below.
        if (DeviceProperty.Companion.isFar5001Project(deviceInfo.deviceItem.devStatus.project)) {
            drawable_final = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5001_001");
            drawable_second = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5001_002");
            drawable_fade = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5001_003");
        } else if (DeviceProperty.Companion.isFar5002Project(deviceInfo.deviceItem.devStatus.project)) {
            drawable_final = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5002_001");
            drawable_second = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5002_002");
            drawable_fade = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5002_003");
        } else if (DeviceProperty.Companion.isFar5003Project(deviceInfo.deviceItem.devStatus.project)) {
            drawable_final = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5003_001");
            drawable_second = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5003_002");
            drawable_fade = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5003_003");
        } else if (DeviceProperty.Companion.isFar5003AltProject(deviceInfo.deviceItem.devStatus.project)) {
            drawable_final = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5003_001");
            drawable_second = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5003_002");
            drawable_fade = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5003_003");
        } else {
            drawable_final = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5001_001");
            drawable_second = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5001_002");
            drawable_fade = SkinStrings.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_far5001_003");
        }
        if (toggleState)
            currentDrawable = drawable_final;
        else
            currentDrawable = drawable_final;

        // Here primaryImage always gets a background drawable, whatever useImageDrawable holds.
        if (currentDrawable != null) {
            primaryImage.setBackgroundDrawable(currentDrawable);
            toggleState = !toggleState;
        }

        if (null != secondaryImage) {
            if (drawable_second != null) {
                secondaryImage.setBackgroundDrawable(drawable_second);
                fingerMoveAnimation.setAnimationListener(firstAnimationListener);
                fingerBackAnimation.setAnimationListener(fingerMoveListener);
                secondaryImage.startAnimation(fingerMoveAnimation);
            }
        }

        if (fadeImage != null) {
            fadeImage.setVisibility(View.INVISIBLE);
            if (drawable_fade != null) {
                fadeImage.setBackgroundDrawable(drawable_fade);
            }
            if (fadeAnimation != null) {
                // The fade listener is attached before this method returns, so it is in place
                // before the first move animation can end and start the fade.
                fadeAnimation.setAnimationListener(fingerBackListener);
            }
        }
    }

    /**
     * Opens the store page for the same package id that isAlexaAppInstalled checks, using a plain
     * ACTION_VIEW intent. If no app handles the link, startActivity throws
     * ActivityNotFoundException.
     */
    private void openPlayStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(intent);
    }

    /**
     * Returns true when the package manager gives a launch intent for the package, meaning the app
     * is installed and has a launcher entry. With launch true, it also starts that intent, so the
     * same method serves as a check and as check-and-open.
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
}

/*
 * Shows the screen that confirms Alexa sign-in on a device: a title, the device's name, a prompt
 * to press the Alexa button, and either a GIF or a looping three-image wave animation.
 * onCreateView inflates the layout once and then runs initView, bindSlots and initUtils in that
 * order, so widgets are looked up before listeners and colors are applied to them. The caller sets
 * setupInfo and fromSetup before the view is built. Together they decide the device name shown,
 * the image chosen and where the Next button leads. Animation listeners chain the wave images into
 * a repeating cycle, and onResume reveals the third wave after a delay.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import config.AppFlags;
import config.ThemeColors;
import com.skin.ResUtils;
import com.skin.ViewTextUtils;
import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.player.PlayerManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FragAmazonAlexaLoginSuccess extends FragAmazonBase {
    private static HashMap<Integer, Integer> resourceIdMap = null;
    public static WeakReference<Object> instanceRef = null;
    private View rootView = null;
    private Resources resources = null;
    private ImageView settingIcon;
    private ImageView wave1View;
    private ImageView wave2View;
    private ImageView extraImage = null;
    private Button nextButton = null;
    private Button closeButton = null;
    private TextView deviceNameText = null;
    /**
     * Loaded in setupAnimations. The three listeners below hand play from one of these animations
     * to the next, so the waves run as an endless cycle.
     */
    Animation fingerToAnim = null;
    Animation fingerBackAnim = null;
    Animation alphaAnim = null;
    private ImageView wave3View;
    private Drawable nearDrawable;
    private TextView titleText = null;
    /**
     * Device and container chosen by the caller. The settings handler and the non-setup Next path
     * dereference it, so it must be set before those buttons are pressed.
     */
    AlexaDeviceHolder setupInfo = null;
    private boolean fromSetup = false;
    private final int firstStep = 1;
    private final int secondStep = 2;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards, yet initView,
        // bindSlots and initUtils run on every call, so listeners are rebound and text and colors
        // are reapplied to the same widgets.
        if (rootView == null) {
            viewCreated = true;
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success, null);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the third wave 2000 ms after every resume; setupAnimations hides it at first. A
        // GIF shown in its place (showGif sets it GONE) keeps it hidden. The runnable runs on the
        // looper delayHandler was created on, then switches to the UI thread. If the fragment is
        // detached by then, nothing happens.
        if (delayHandler != null) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (wave3View != null && wave3View.getVisibility() != View.GONE) {
                                    wave3View.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        titleText = rootView.findViewById(R.id.vtxt1);

        wave1View = rootView.findViewById(R.id.vimg1);
        wave2View = rootView.findViewById(R.id.vimg2);
        wave3View = rootView.findViewById(R.id.vimg3);
        subtitleText = rootView.findViewById(R.id.vtxt2);
        settingIcon = rootView.findViewById(R.id.alexa_setting);
        extraImage = rootView.findViewById(R.id.vimg4);
        deviceNameText = rootView.findViewById(R.id.device_name);
        // Falls back to the device's name when friendlyName is empty. With no device, the label
        // keeps its layout text.
        if (setupInfo != null && setupInfo.deviceItem != null) {
            String deviceName = setupInfo.deviceItem.friendlyName;
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = setupInfo.deviceItem.ssidName;
            }
            if (deviceNameText != null) {
                ViewTextUtils.setText(deviceNameText, deviceName, 0);
            }
        }

        titleText.setText(ResUtils.getTranslation("alexa_Alexa_is_ready"));

        nextButton = rootView.findViewById(R.id.vbtn1);
        ViewTextUtils.setText(nextButton, ResUtils.getTranslation("alexa_Next"), 0);

        if (subtitleText != null)
            ViewTextUtils.setText(subtitleText, ResUtils.getTranslation("alexa_Please_press_the_Alexa_button_to_start_talking_to_Alexa_"), 0);
        initPageView(rootView);

        // Picks the first image that exists: a drawable named alexa_anim_near, then one named
        // amazon_alexa_001, then the device-specific image from AlexaImageHelper. getIdentifier
        // returns 0 when a name is absent. For example, if only amazon_alexa_001 exists, the first
        // lookup yields 0 and the second is shown as a GIF. Only when all three give 0, or
        // setupInfo is null after the two lookups fail, does setupAnimations run.
        int gifId = WAApplication.instance.getResources().getIdentifier("alexa_anim_near", "drawable", WAApplication.instance.getPackageName());
        if (gifId != 0 && viewCreated) {
            showGif(gifId);
        } else {
            gifId = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
            if (gifId != 0 && viewCreated) {
                showGif(gifId);
            } else {
                if (setupInfo != null) {
                    gifId = AlexaImageHelper.getImageResId(setupInfo.deviceItem);
                    if (gifId != 0) {
                        showGif(gifId);
                        // Returning here skips setupAnimations, so the wave views stay hidden and
                        // no animation listeners are attached.
                        return;
                    }
                }
                setupAnimations();
            }
        }
    }

    /**
     * Hides the three wave images and plays the given drawable in the GifView instead. The GONE
     * state also keeps onResume's delayed runnable from showing the third wave again.
     */
    private void showGif(int gifId) {
        rootView.findViewById(R.id.vimg1).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg2).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg3).setVisibility(View.GONE);
        GifView view = rootView.findViewById(R.id.gif);
        view.setVisibility(View.VISIBLE);
        view.setMovieResource(gifId);
    }

    @Override
    public void bindSlots() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From setup, the host must be a LinkDeviceAddActivity or the cast throws.
                // Otherwise ContentNavigator opens the option page using setupInfo.containerId, so
                // setupInfo must be set. In both cases the option page is told whether to finish
                // when done.
                if (isFromSetup()) {
                    AlexaOptionFragment frag = new AlexaOptionFragment();
                    frag.setDeviceInfo(setupInfo);
                    frag.setEasyLinkFlow(isFromSetup());
                    LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                    activity.showFragment(frag, false);
                } else {
                    AlexaOptionFragment frag = new AlexaOptionFragment();
                    frag.setDeviceInfo(setupInfo);
                    frag.setEasyLinkFlow(isFromSetup());
                    ContentNavigator.open(getActivity(), setupInfo.containerId, frag, false);
                }
            }
        });
        // From setup, ends the host activity and stops playback through PlayerManager. Otherwise a
        // MusicContentPagersActivity host is switched back to its music content, and any other
        // host is finished.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isFromSetup()) {
                        getActivity().finish();
                        PlayerManager.getInstance().stop();
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showMusicContent(true);
                        } else
                            getActivity().finish();
                    }
                }
            });
        }
        if (settingIcon != null) {
            settingIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Needs setupInfo and its deviceItem to be non-null, and passes the device's
                    // IP to the settings screen as the "ip" extra.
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
     * Colors the title and subtitle with the theme's primary text color. The Next button gets a
     * background built from the alexa_button1 drawable combined with a gradient between the
     * theme's gradientStart and gradientEnd colors.
     */
    private void applyColors() {
        if (subtitleText != null)
            subtitleText.setTextColor(ThemeColors.primaryText);
        if (titleText != null)
            titleText.setTextColor(ThemeColors.primaryText);
        Drawable buttonBackground = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        buttonBackground = ResUtils.mutateDrawable(buttonBackground);
        buttonBackground = ResUtils.layerDrawables(buttonBackground, ResUtils.createGradient(ThemeColors.gradientStart, ThemeColors.gradientEnd));
        nextButton.setBackground(buttonBackground);
        nextButton.setTextColor(ThemeColors.buttonText);
    }

    private void applyTheme() {
        applyColors();
        // Only the light theme overrides the root background; other themes keep the layout's
        // background.
        if (AppFlags.lightTheme) {
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    /**
     * Set when onCreateView inflates the layout and not cleared in this class, so initView's GIF
     * branches are open whenever it runs from onCreateView.
     */
    private boolean viewCreated = false;

    /**
     * Builds the fallback wave animation. The chain runs like this: wave2 plays fingerToAnim; its
     * end starts alphaAnim on wave3; alphaAnim's end starts fingerBackAnim on wave2; and that end
     * restarts fingerToAnim, so the cycle repeats. A wave image whose drawable is not found keeps
     * its layout background.
     */
    private void setupAnimations() {
        fingerToAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger_to);
        fingerBackAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_finger_back);
        alphaAnim = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), R.anim.anim_img_alpha_naxa);
        Drawable draw1 = ResUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_near5000_001");
        Drawable draw2 = ResUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_near5000_002");
        Drawable draw3 = ResUtils.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_near5000_003");
        nearDrawable = draw1;
        if (nearDrawable != null) {
            wave1View.setBackgroundDrawable(draw1);
        }
        if (wave2View != null) {
            if (draw2 != null) {
                wave2View.setBackgroundDrawable(draw2);
            }
            fingerToAnim.setAnimationListener(nearFadeListener);
            fingerBackAnim.setAnimationListener(fingerToListener);
            wave2View.startAnimation(fingerToAnim);
        }

        if (wave3View != null) {
            wave3View.setVisibility(View.INVISIBLE);
            if (draw3 != null) {
                wave3View.setBackgroundDrawable(draw3);
            }
            // alphaAnim gets its listener only when wave3View exists, and that listener is what
            // closes the loop back to wave2.
            if (alphaAnim != null)
                alphaAnim.setAnimationListener(fingerBackListener);
        }
    }

    // Starts the fade animation on the third wave.
    Animation.AnimationListener nearFadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            wave3View.startAnimation(alphaAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    // Starts the finger-to animation on the second wave.
    Animation.AnimationListener fingerToListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            wave2View.startAnimation(fingerToAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    // Starts the finger-back animation on the second wave.
    Animation.AnimationListener fingerBackListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            wave2View.startAnimation(fingerBackAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    TextView subtitleText;

    /**
     * Created when the fragment is constructed, and used by onResume only to post a delayed
     * Runnable. handleMessage, which also reveals the third wave, runs only for Message objects
     * sent to this handler, not for posted Runnables.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (wave3View != null) {
                wave3View.setVisibility(View.VISIBLE);
            }
        }
    };
}

/*
 * Guides the user to join the speaker's own Wi-Fi and waits until the app sees that device. Each
 * onResume checks for a direct link: if present, it records a new current DeviceItem and the
 * normalized current SSID as setupSsid, then starts WiFiWaitThread. The thread polls DeviceManager
 * every 2 seconds for up to 30 seconds, looking for a device whose normalized SSID matches, and
 * then moves the activity to the connect-network step; on timeout it shows a toast instead.
 * onPause stops the thread, so one waits at a time. Without a direct link a button opens the
 * system Wi-Fi settings, and AppFlags choose which texts, images and layout tweaks applyTheme
 * uses.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import config.AppFlags;
import config.ThemeColors;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.ResUtils;
import com.galsaza.NAXA.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.Iterator;

public class FragEasyLinkNewDeviceWiFiSetting extends FragEasyLinkBackBase {
    private View rootView = null;
    TextView statusText;
    private ImageView statusImage;
    private ImageView wifiImageOne;
    private ImageView wifiImageTwo;
    private TextView hintText;
    private Button settingButton = null;
    private RelativeLayout contentLayout;
    private TextView cancelText;
    /**
     * The next three fields are parallel arrays filled only in applyTheme's default branch; while
     * they stay null, updateDeviceInfo changes nothing.
     */
    int[] speakerModes = null;
    String[] tips = null;
    String[] stepTexts = null;
    /**
     * Polling thread for the current resume; it is set by onPageShown and cleared in onPause.
     */
    private WiFiWaitThread waitThread;

    public FragEasyLinkNewDeviceWiFiSetting() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            // The layout is chosen once, when the root view is first inflated; later calls reuse
            // it even if the flag changes.
            if(AppFlags.useAltLayout){
                this.rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_voxx, null);
            }else {
                this.rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
            }
        }

        this.initViews();
        this.setListeners();
        this.setupView();
        // The next button starts hidden and is shown again below only for the alternate setup
        // flow.
        this.setNextVisible(this.rootView, false);
        this.initHeader(this.rootView);
        if(AppFlags.useAltSetupFlow){
            this.setNextVisible(this.rootView, true);
        }
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        if (WifiUtils.isDirectLink()) {
            com.galsaza.action.log.debug.DebugLog.print("MUZO-UI", "Device WiFi Setting");
            // The current device is replaced by a new item holding the MAC that NetUtils reports
            // for this activity and the current SSID as both its SSID and friendly name.
            WAApplication.instance.currentDevice = new DeviceItem();
            WAApplication.instance.currentDevice.mac = NetUtils.getMacAddress(this.getActivity());
            String currSSID = WAApplication.normalizeSsid(WifiUtils.getConnectionInfo().getSSID());
            WAApplication.instance.currentDevice.ssidName = currSSID;
            WAApplication.instance.currentDevice.friendlyName = currSSID;
            // setupSsid is stored normalized, because WiFiWaitThread compares it with each device's
            // normalized SSID.
            LinkDeviceAddActivity.setupSsid = currSSID;
            LinkDeviceAddActivity.setupName = currSSID;
            com.galsaza.action.log.debug.DebugLog.print("MUZO-UI", "direct curr wifi " + currSSID);
            // This starts the polling thread; onPause stops it, so one runs at a time.
            this.onPageShown();
        } else {
            this.setDoneVisible(this.rootView, false);
            // Without a direct link, the user is shown the button that opens Wi-Fi settings.
            this.settingButton.setVisibility(View.VISIBLE);
        }

    }

    public void onPause() {
        super.onPause();
        // The wait stops here and starts again in onResume while the phone is on the direct link.
        if (this.waitThread != null) {
            // stopped is set before the interrupt, so when the interrupted sleep returns to the
            // loop it exits at once.
            this.waitThread.stopped = true;
            this.waitThread.interrupt();
            this.waitThread = null;
            // Hides the progress dialog that the thread showed when it started.
            WAApplication.instance.showProgressDialog(this.getActivity(), false, null);
        }
    }

    public void initViews() {
        WifiInfo info = WifiUtils.getConnectionInfo();
        // With no connection info or SSID the saved SSID name is left as it is; the views are
        // looked up all the same.
        if (info != null) {
            String currSSid = info.getSSID();
            if (currSSid != null) {
                // This path saves the SSID through trimSsid, while onResume uses normalizeSsid.
                String ssid = WifiUtils.trimSsid(currSSid);
                if (ssid != null) {
                    WAApplication.instance.deviceSsidName = ssid;
                }
            }
        }

        this.settingButton = (Button)this.rootView.findViewById(R.id.btn_dev_wifi_setting);
        this.wifiImageOne = (ImageView)this.rootView.findViewById(R.id.img1);
        this.wifiImageTwo = (ImageView)this.rootView.findViewById(R.id.img2);
        this.hintText = (TextView)this.rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        this.contentLayout = (RelativeLayout)this.rootView.findViewById(R.id.content);
        this.cancelText = (TextView)this.rootView.findViewById(R.id.cancel_all);
        this.statusImage = (ImageView)this.rootView.findViewById(R.id.img_network_status);
        this.statusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        this.statusText = (TextView)this.rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (this.cancelText != null) {
            this.cancelText.setText(ResUtils.getString("adddevice_Cancel_setup"));
        }

        this.settingButton.setText(ResUtils.getString("adddevice_Settings"));
        if (this.hintText != null) {
            this.hintText.setText(ResUtils.getString("adddevice_Then__come_back_to_this_App_"));
        }

        // The string's format placeholder takes the device header name; Html.fromHtml renders any
        // markup in it as styled text.
        String stepStr = ResUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
        String shortName = ResUtils.getString("Device_name_header");
        stepStr = String.format(stepStr, shortName);
        // applyTheme runs after this in onCreateView and sets the same view's text again, so its
        // choice is what the user sees.
        this.statusText.setText(Html.fromHtml(stepStr));
        this.setHeaderTitle(this.rootView, ResUtils.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        this.setDoneVisible(this.rootView, false);
    }

    private void updateDeviceInfo() {
        // Needs all three arrays non-empty and a selected item from the mode step.
        if (this.speakerModes != null && this.tips != null && this.stepTexts != null && LinkDeviceAddActivity.selectedItem != null && this.speakerModes.length != 0 && this.tips.length != 0 && this.stepTexts.length != 0) {
            for (int i = 0; i < this.speakerModes.length; ++i) {
                // The first index whose mode equals the selected item's mode is used; for example,
                // with speakerModes {3, 5} and mode 5, index 1 picks tips[1] and stepTexts[1]. The
                // tips and stepTexts arrays must reach that index.
                if (LinkDeviceAddActivity.selectedItem.mode == this.speakerModes[i]) {
                    Drawable drawable = ResUtils.getDrawable(WAApplication.instance, 0, this.tips[i]);
                    // The image is replaced only if the named drawable is found; the text is
                    // always replaced. If no mode matches, both views keep their current content.
                    if (drawable != null) {
                        this.statusImage.setImageDrawable(drawable);
                    }

                    this.statusText.setText(Html.fromHtml(ResUtils.getString(this.stepTexts[i])));
                    return;
                }
            }

        }
    }

    public void setListeners() {
        this.settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen so the user can join the speaker's
                // network.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // The cancel text is looked up with a null check and is only wired when the layout has it.
        if (this.cancelText != null) {
            this.cancelText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelSetup();
                }
            });
        }

    }

    public void setupView() {
        applyTheme();
    }

    private void applyTheme() {
        this.applySkin(this.rootView);
        // This is the same view as statusText, looked up again by id.
        TextView stepText = (TextView)this.rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        String stepStr;
        if (stepText != null) {
            stepText.setTextColor(ThemeColors.textColor);
            stepStr = ResUtils.getString("Device_name_header");
            stepStr = String.format(ResUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),  stepStr);
            stepText.setText(Html.fromHtml(stepStr));
        }

        if(this.hintText != null) {
            this.hintText.setTextColor(ThemeColors.textColor);
        }

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        // The button background is wrapped and then tinted with normal and pressed theme colours;
        // without a colour list the wrapped drawable is used untinted.
        Drawable background = ResUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = ResUtils.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (colorStateList != null) {
            background = ResUtils.applyTintList(background, colorStateList);
        }

        // The background and text colour are applied only when both the base drawable and the
        // button exist.
        if (drawable != null && this.settingButton != null) {
            this.settingButton.setBackground(background);
            this.settingButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // Each Wi-Fi image gets the same named drawable, tinted with the theme icon colour.
        drawable = ResUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (this.wifiImageOne != null && drawable != null) {
            this.wifiImageOne.setImageDrawable(ResUtils.applyTint(WAApplication.instance, drawable, ThemeColors.iconTint));
        }

        drawable = ResUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if (this.wifiImageTwo != null && drawable != null) {
            this.wifiImageTwo.setImageDrawable(ResUtils.applyTint(WAApplication.instance, drawable, ThemeColors.iconTint));
        }

        if (this.cancelText != null) {
            this.cancelText.setTextColor(ThemeColors.cancelColor);
        }

        TextView hintTextTwo;
        String deviceName;
        String[] speakers;
        // Exactly one of three branches runs: the alternate layout, the alternate setup flow, or
        // the default flow driven by the mode arrays.
        if (AppFlags.useAltLayout) {
            hintTextTwo = (TextView)this.rootView.findViewById(R.id.txt_dev_setting_img_hint);
            if (hintTextTwo != null) {
                hintTextTwo.setText(ResUtils.getString("adddevice_then_enter_Password____password808_"));
                hintTextTwo.setTextColor(ThemeColors.textColor);
                deviceName = "";
                // The name put into the step text is either the device header string or the entry
                // at speakerIndex in the speaker array; speakerIndex must lie within that array.
                if(AppFlags.showDeviceHeaderName){
                    deviceName = ResUtils.getString("Device_name_header");
                }else{
                    speakers = ResUtils.getStringArray("voxx_speaker_array");
                    if(speakers != null){
                        deviceName = speakers[LinkDeviceAddActivity.speakerIndex];
                    }

                    // speakerIndex 1 picks the _sl tip image, and any other index picks _xl.
                    if(LinkDeviceAddActivity.speakerIndex == 1){
                        drawable = ResUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_sl");
                        this.statusImage.setImageDrawable(drawable);
                    }else {
                        drawable = ResUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_xl");
                        this.statusImage.setImageDrawable(drawable);
                    }
                }

                stepStr = ResUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");
                stepStr = String.format(stepStr, deviceName);
                stepText.setText(Html.fromHtml(stepStr));
                // The second hint gets its text and colour but is then hidden.
                hintTextTwo.setVisibility(View.GONE);
            }
        }else if (AppFlags.useAltSetupFlow) {
            this.setHeaderTitle(this.rootView, ResUtils.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());
            this.settingButton.setText(ResUtils.getString("adddevice_Alternate_Way_to_Setup"));
            this.statusImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // getDimension already returns pixels.
            this.cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_18));
            this.settingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_18));
            // Unlike the two pixel sizes above, the step text uses 18 density-independent pixels.
            stepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            // For speakerIndex 1, a plus sign is added after the product name and the halo2 tip
            // image is used; every other index gets the plain name and image.
            if (LinkDeviceAddActivity.speakerIndex == 1) {
                stepText.setText(String.format(ResUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResUtils.getString("devicelist_PRODUCT_DEVICE_NAME") + "+"));
                drawable = ResUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an_halo2");
                this.statusImage.setImageDrawable(drawable);
            } else {
                stepText.setText(String.format(ResUtils.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), ResUtils.getString("devicelist_PRODUCT_DEVICE_NAME")));
                drawable = ResUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_directlyconnecttips_002_an");
                this.statusImage.setImageDrawable(drawable);
            }

            // The dp value is turned into pixels and rounded by adding 0.5 before truncation; at
            // density 2.0, 30 dp gives 60.5, which becomes 60 px.
            this.contentLayout.setPadding(0, (int)(30.0F * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5F), 0, 0);
            if (this.wifiImageOne != null) {
                // The new params carry only the wrap-content size and a left margin, so any
                // RelativeLayout rules the XML gave this image are dropped.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((int)(20.0F * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5F), 0, 0, 0);
                this.wifiImageOne.setLayoutParams(params);
                this.wifiImageOne.setImageResource(R.drawable.deviceaddflow_passwordinput_001_an);
            }

            if (this.wifiImageTwo != null) {
                this.wifiImageTwo.setVisibility(View.GONE);
            }

            if (this.hintText != null) {
                this.hintText.setVisibility(View.GONE);
            }

            // Unlike wifiImageOne, statusImage keeps its existing params and only its margins are
            // set, with a 40 dp top; at density 3.0 that is 120 px.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.statusImage.getLayoutParams();
            layoutParams.setMargins(0, (int)(this.getResources().getDisplayMetrics().density * 40.0F + 0.5F), 0, 0);
            this.statusImage.setLayoutParams(layoutParams);
        } else {
            // Only this branch loads the mode, tip-image and step-text arrays that
            // updateDeviceInfo matches against the selected item.
            this.speakerModes = ResUtils.getIntArray("naxa_speaker_selectmode_array");
            this.tips = ResUtils.getStringArray("naxa_speaker_directly_connecttips_array");
            this.stepTexts = ResUtils.getStringArray("naxa_speaker_wifi_step_array");
            this.updateDeviceInfo();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both pop branches go back one fragment; when neither applies, back sends the flow to the
        // failed step.
        if (AppFlags.useAltSetupFlow && this.getActivity() != null) {
            this.getActivity().getSupportFragmentManager().popBackStack();
        } else if (config.AppConfig.directBackPopsStack) {
            this.getActivity().getSupportFragmentManager().popBackStack();
        } else {
            ((LinkDeviceAddActivity)this.getActivity()).gotoStep(LinkDeviceAddActivity.LinkStep.LINK_FAILED);
        }

    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Each call starts a new thread; onPause must run before this is called again, or a second
        // thread would poll alongside the first.
        this.waitThread = new WiFiWaitThread();
        this.waitThread.start();
    }

    @Override
    protected boolean showsNavigation() {
        return false;
    }

    // Polls the known devices until one reports the current SSID or the timeout runs out.
    class WiFiWaitThread extends Thread {
        /**
         * Set by onPause or by the thread itself, and checked at the top of each pass of the loop.
         */
        boolean stopped = false;
        /**
         * With 30000 ms and 2000 ms steps, the 15th sleep brings remainingTime to 0, so the thread
         * scans the devices at most 14 times before it times out.
         */
        int remainingTime = 30000;
        int pollInterval = 2000;

        WiFiWaitThread() {
        }

        public void run() {
            super.run();
            // The progress dialog is shown from this worker thread, and hidden on match, timeout
            // or onPause.
            WAApplication.instance.showProgressDialog(getActivity(), true, ResUtils.getString("adddevice_Please_wait"));

            while(true) {
                if (!this.stopped) {
                    try {
                        Thread.sleep(this.pollInterval);
                    } catch (InterruptedException e1) {
                        // onPause interrupts the wait after setting stopped, so the loop ends.
                        continue;
                    }

                    // Time is counted in sleep steps only, so the time spent scanning devices is
                    // not subtracted.
                    this.remainingTime -= this.pollInterval;
                    if(this.remainingTime <= 0) {
                        com.galsaza.action.log.debug.DebugLog.print("MUZO-UI", "direct \u8bbe\u5907\u8fde\u63a5\u5931\u8d25");
                        this.stopped = true;
                        WAApplication.instance.showProgressDialog(getActivity(), false, null);
                        // On timeout the dialog is hidden and a toast is shown, and the thread
                        // stays on this step.
                        WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("adddevice_Wi_Fi_Setup_Timeout"));
                        break;
                    }

                    // The device list is read again on every pass, so devices found after the wait
                    // began are seen.
                    Iterator<DeviceItem> iterator = DeviceManager.getInstance().getDevices().iterator();

                    while(iterator.hasNext()) {
                        DeviceItem deviceInfo = iterator.next();
                        // Both sides are normalized SSIDs, because onResume stored setupSsid
                        // through normalizeSsid.
                        if(WAApplication.normalizeSsid(deviceInfo.ssidName).equals(LinkDeviceAddActivity.setupSsid)) {
                            WAApplication.instance.currentDevice = deviceInfo;
                            // If the fragment is no longer attached, the thread ends here without
                            // changing steps.
                            if(getActivity() == null) {
                                return;
                            }

                            // This worker thread gets its own Looper so UI helpers that create
                            // Handlers here can run. The looper quits once what they queued has
                            // run, so Looper.loop returns and the wait ends.
                            Looper.prepare();
                            WAApplication.instance.showProgressDialog(getActivity(), false, null);
                            ((LinkDeviceAddActivity)getActivity()).gotoStep(LinkDeviceAddActivity.LinkStep.LINK_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                            this.stopped = true;
                            break;
                        }
                    }

                    // Jumps back to the stopped check, whether or not this pass found a match.
                    continue;
                }

                // Reached once stopped is set, whether by onPause or by a match.
                return;
            }

        }
    }
}

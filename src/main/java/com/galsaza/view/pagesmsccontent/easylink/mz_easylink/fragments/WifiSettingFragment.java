/*
 * Guides the user to join the speaker's own Wi-Fi hotspot from the system settings, then waits for
 * the speaker to appear. Views are built and styled on each onCreateView. The styling step also
 * loads the mode arrays and, when a speaker was selected, swaps in the image and instruction text
 * for its mode. Each onResume checks the phone's connection. On the hotspot it records a fresh
 * current device, its IP and the formatted SSID in shared fields, then starts WifiPollThread;
 * otherwise it shows the settings button. The poll scans DeviceService's list until an SSID
 * matches or time runs out, and onPause stops it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.NAXA.R;
import com.galsaza.action.log.LogUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

import config.AppConfig;
import config.AppConfig2;

/**
 * USAGE: 设备wifi设置界面
 */
public class WifiSettingFragment extends EasyLinkBaseFragment {
    private View rootView = null;
    private Button settingsButton = null;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView tipText;
    private TextView cancelButton;
    private ImageView statusImage;
    TextView descText;
    private RelativeLayout contentLayout;

    /**
     * modes, directTips and stepTexts are parallel arrays: index i of each belongs to the same
     * speaker mode. applyStyle loads them.
     */
    int[] modes = null;
    String[] directTips = null;
    String[] stepTexts = null;
    /**
     * The running poll, or null when none is running. onNext sets it and onPause clears it.
     */
    private WifiPollThread pollThread;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
        }

        initViews();
        setListeners();
        // refreshViews runs after initViews so the generic text it writes, and any mode-specific
        // text, land on views that have already been found.
        refreshViews();
        setBackVisible(rootView, false);     // 隐藏返回按钮
        initTitleBar(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is made on every resume, so returning from the system Wi-Fi settings while on
        // the hotspot moves the flow on without a tap.
        if (WifiUtils.isDeviceHotspotConnected()) {
            LogUtil.AppLog.log("EZLINK", "WifiSettingFragment Device WiFi Setting");
            // A new DeviceItem replaces any earlier current device. The poll thread later puts the
            // matching entry from the device list in its place.
            WAApplication.instance.currentDevice = new DeviceItem();

            WAApplication.instance.currentDevice.ip = NetworkUtils.getDeviceIp(getActivity());

            String deviceName = WAApplication.formatSsid(WifiUtils.getConnectionInfo().getSSID());
            WAApplication.instance.currentDevice.ssidName = deviceName;
            WAApplication.instance.currentDevice.friendlyName = deviceName;
            // setupSsid is the key the poll thread matches against. Both sides go through
            // formatSsid, so they compare in the same form.
            LinkDeviceAddActivity.setupSsid = deviceName;

            LinkDeviceAddActivity.setupName = deviceName;

            LogUtil.AppLog.log("MUZO-UI", "WifiSettingFragment direct curr wifi " + deviceName);

            // A new poll starts on each such resume and onPause ends it, so only one poll runs
            // while the screen is in front.
            onNext();
        } else {
            setHelpVisible(rootView, false);
            // Off the hotspot, the settings button is shown so the user can switch networks.
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poll stops here and starts again in onResume while the phone is on the hotspot.
        if (pollThread != null) {
            pollThread.finished = true;
            pollThread.interrupt();
            pollThread = null;
            // The progress shown by the poll is hidden here, because the stopped thread exits its
            // loop without reaching its own hide call.
            WAApplication.instance.showProgress(getActivity(), false, null);
        }
    }

    public void initViews() {
        WifiInfo info = WifiUtils.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();

        // 配置设备名称
        String deviceName = WifiUtils.extractDeviceName(ssid);
        // deviceSsidName keeps its previous value when no name can be extracted (also with no
        // connection info or SSID); the views are looked up all the same.
        if (deviceName != null)
            WAApplication.instance.deviceSsidName = deviceName;
        settingsButton = (Button) rootView
                .findViewById(R.id.btn_dev_wifi_setting);
        leftImage = (ImageView) rootView.findViewById(R.id.img1);
        rightImage = (ImageView) rootView.findViewById(R.id.img2);
        tipText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);
        statusImage = (ImageView) rootView.findViewById(R.id.img_network_status);
        // A default image is set first. updateStepText replaces it with the tip image for the
        // selected mode when one matches.
        statusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        descText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);

        if(cancelButton != null){
            cancelButton.setText(SkinStrings.getString("adddevice_Cancel_setup"));
        }
        settingsButton.setText(SkinStrings.getString("adddevice_Settings"));
        if(tipText != null){
            tipText.setText(SkinStrings.getString("adddevice_Then__come_back_to_this_App_"));
        }

        // The generic instruction puts Device_name_header into the format string and is parsed as
        // HTML. applyStyle later writes the same text again on this view.
        String text = String.format(SkinStrings.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinStrings.getString("Device_name_header"));
        descText.setText(Html.fromHtml(text));

        setTitleText(rootView, SkinStrings.getString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        setHelpVisible(rootView, false);
    }

    private void updateStepText(){
        // Runs only when a speaker was selected and all three arrays are present and non-empty.
        if(modes == null || directTips == null || stepTexts == null || LinkDeviceAddActivity.selectedItem == null){
            return;
        }

        if(modes.length == 0 || directTips.length == 0 || stepTexts.length == 0 ){
            return;
        }

        // The first mode equal to the selected item's mode picks index i in all three arrays. For
        // example, with modes {3, 5, 7} and mode 5, directTips[1] and stepTexts[1] are used. Those
        // two arrays need at least as many entries as that index. With no match, the generic text
        // and default image stay.
        for (int i = 0; i <modes.length ; i++) {
            if (LinkDeviceAddActivity.selectedItem.mode == modes[i]){
                // A missing tip drawable keeps the current image, but the step text is still
                // replaced.
                Drawable drawable = SkinStrings.getDrawable(WAApplication.instance, 0, directTips[i]);
                if(drawable != null) {
                    statusImage.setImageDrawable(drawable);
                }

                descText.setText(Html.fromHtml(SkinStrings.getString(stepTexts[i])));
                break;
            }
        }
    }

    public void setListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system Wi-Fi settings open on top. On return, onResume runs and checks for
                // the hotspot.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        if(cancelButton != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelSetup();
                }
            });
        }
    }

    public void refreshViews() {
        applyStyle();
    }

    private void applyStyle(){
        applyTitleBarStyle(rootView);

        // This looks up the same view as descText, so the generic instruction is written again
        // before updateStepText may replace it.
        TextView header1 = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if(header1 != null){
            header1.setTextColor(AppConfig2.textColor);
            String nameHeader = SkinStrings.getString("Device_name_header");
            String text = String.format(SkinStrings.getString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), nameHeader);
            header1.setText(Html.fromHtml(text));
        }

        if(tipText != null){
            tipText.setTextColor(AppConfig2.textColor);
        }
        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable tintedDrawable = SkinStrings.wrapDrawable(backDrawable);
        ColorStateList csl = SkinStrings.createColorStateList(AppConfig2.buttonNormalColor,AppConfig2.buttonPressedColor);
        if(csl != null){
            tintedDrawable = SkinStrings.tintDrawable(tintedDrawable, csl);
        }

        if(backDrawable != null && settingsButton != null){
            settingsButton.setBackground(tintedDrawable);
            settingsButton.setTextColor(AppConfig2.buttonTextColor);
        }

        Drawable tick = SkinStrings.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if(leftImage != null && tick != null)
            leftImage.setImageDrawable(SkinStrings.tintDrawableColor(WAApplication.instance, tick, AppConfig2.iconTintColor));

        tick = SkinStrings.getDrawable(WAApplication.instance, 0, "devicemanage_devicerename_002_selected");
        if(rightImage != null && tick != null)
            rightImage.setImageDrawable(SkinStrings.tintDrawableColor(WAApplication.instance, tick, AppConfig2.iconTintColor));

        if(cancelButton != null){
            cancelButton.setTextColor(AppConfig2.linkTextColor);
        }

        // The arrays are loaded again on every styling pass so that updateStepText, called just
        // below, sees them.
        modes = SkinStrings.getIntArray("naxa_speaker_selectmode_array");
        directTips = SkinStrings.getStringArray("naxa_speaker_directly_connecttips_array");
        stepTexts = SkinStrings.getStringArray("naxa_speaker_wifi_step_array");

        updateStepText();
    }

    /**
     * Description: 重写返回BACK按钮事件
     **/
    @Override
    public void onBack() {
        super.onBack();
        // A config flag picks what back does: pop the fragment back stack, or move the host to its
        // failure step.
        if (AppConfig.directBackPopsStack)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        } else
        {
            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_FAILED);
        }
    }

    @Override
    public void onNext() {
        super.onNext();

        // 启动一个任务轮询设备列表，等待设备出现
        pollThread = new WifiPollThread();
        // The field keeps the thread so onPause can stop it.
        pollThread.start();
    }

    /**
     * Polls the device list every 2 s until a device whose SSID matches
     * LinkDeviceAddActivity.setupSsid appears, or until about 30 s have passed.
     */
    class WifiPollThread extends Thread {

        /**
         * The loop sets this itself on a match or a timeout, and onPause sets it to stop the poll.
         * The loop checks it only after each sleep.
         */
        boolean finished = false;
        /**
         * Both values are in milliseconds: the remaining time budget and the pause between scans.
         */
        int total = 30000;
        int period = 2000;

        public void run() {
            super.run();

            // The progress indicator is shown when the poll starts, and hidden on a match, a
            // timeout or onPause.
            WAApplication.instance.showProgress(getActivity(),true,SkinStrings.getString("adddevice_Please_wait"));

            while (!finished) {
                try {
                    Thread.sleep(period);
                } catch (InterruptedException e) {
                    // onPause interrupts the poll after setting finished, so the loop ends.
                    continue;
                }

                // The budget is reduced before the check. With 30000 and 2000 the list is scanned
                // 14 times, and on the 15th wake total reaches 0 and the timeout branch runs.
                total = total - period;
                if (total > 0) {
                    // The list is read fresh on every scan, so a device that joins between wakes
                    // is seen on the next scan.
                    for (DeviceItem device : DeviceService.getInstance().getDeviceList()) {
                        String ssidName = WAApplication.formatSsid(device.ssidName);

                        if (ssidName.equals(LinkDeviceAddActivity.setupSsid)) {
                            // The matched entry becomes the current device, in place of the one
                            // created in onResume.
                            WAApplication.instance.currentDevice = device;
                            // If the fragment is detached, the thread ends here without changing
                            // the step.
                            if (getActivity() == null) {
                                return;
                            }

                            // Looper.prepare gives this worker thread a message queue, so the
                            // calls below can create handlers on it. The looper quits once what
                            // they queued has run, so Looper.loop returns and the poll ends.
                            Looper.prepare();
                            WAApplication.instance.showProgress(getActivity(),false,null);
                            ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_SET_CONNECT_NETWORK);
                            Looper.myLooper().quitSafely();
                            Looper.loop();

                            // This stops the outer loop, and break leaves the scan, so no later
                            // devices are checked.
                            finished = true;
                            break;
                        }
                    }
                } else {
                    LogUtil.AppLog.log("MUZO-UI", "WifiSettingFragment direct device connection failed");
                    // On timeout the loop is ended first, then progress is hidden and a timeout
                    // toast is shown. The step is not changed.
                    finished = true;

                    WAApplication.instance.showProgress(getActivity(),false,null);
                    WAApplication.instance.showToast(getActivity(),true,SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout"));

                }
            }
        }

    }

    @Override
    protected boolean isBackEnabled() {
        // Returns false for this screen; onCreateView also hides the back button.
        return false;
    }
}

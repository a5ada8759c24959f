/*
 * Shows the screen for a failed direct Wi-Fi setup. It inflates its layout once and keeps it,
 * fills in skinned texts and colours, and writes a failure message naming the selected network
 * into one label. After the views are built it asks the current device for its status. Either
 * reply, or a missing device or IP, goes through showError, which rewrites the same label when an
 * activity is attached and the message is not empty. Three buttons leave the screen: retry
 * restarts LinkDeviceAddActivity, help switches the host to its help step, and cancel closes the
 * host.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.NAXA.R;
import com.galsaza.action.DeviceAction;
import com.galsaza.action.log.LogUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NameUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResultCallback;
import com.galsaza.utils.http.ResultData;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.EasyLinkBaseFragment;

import config.AppConfig2;

/**
 * USAGE: 设备直连配置失败界面
 */
public class DirectFailedFragment extends EasyLinkBaseFragment {

    private Resources resources = null;
    private View rootView = null;
    private ImageView imageFailed = null;
    private TextView failedText = null;
    private TextView retryButton = null;
    private TextView helpButton;
    private TextView cancelButton;


    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The application's resources are kept for applyStyle, which loads the failure icon from
        // them. onCreate runs before onCreateView, so the field is set by the time it is used.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated view is kept in the field, so a second onCreateView reuses it. The steps
        // below still run each time, finding the views again and attaching their listeners again.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_direct_failed, null);
        }

        LogUtil.AppLog.log("MUZO-UI", "DirectFailedFragment direct link failed");

        // initViews must run first: setListeners uses retryButton without a null check, and
        // showFailure and applyStyle work on the views it finds.
        initViews();
        setListeners();
        showFailure();
        initTitleBar(rootView);
        // The status request is sent last, after the label has its first text. Its reply may
        // overwrite that text through showError.
        checkConnection();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void checkConnection(){
        DeviceItem dev = WAApplication.instance.currentDevice;
        // With no current device or no IP there is nothing to query, so the label is refreshed
        // with the network failure message and no request is sent.
        if(dev == null || dev.ip == null){
            showError("error");
            return;
        }

        DeviceAction.requestStatus(dev, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                if(result == null){
                    // A null result is handled as a failure: onFailure builds "error: " plus
                    // "error", giving "error: error", which is not empty, so the label is written
                    // again.
                    this.onFailure(new Exception("error"));
                    return;
                }

                ResultData data = (ResultData) result;
                if(data == null){
                    this.onFailure(new Exception("error"));
                    return;
                }

                LogUtil.AppLog.log("DIRECT-LINK", "DirectFailedFragment onSuccess = " + data.body);
                // The reply body only decides whether the label is rewritten. showError does not
                // display its content; when it is not empty, showError writes the network failure
                // message again.
                showError(data.body);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                showError("error: " + e.getMessage());
            }
        });

    }

    public void initViews()
    {
        setHelpVisible(rootView, false);
        setBackVisible(rootView, false);     // Hide Back and Help button from TitleBar

        imageFailed = (ImageView) rootView.findViewById(R.id.img_failed);
        failedText = (TextView) rootView.findViewById(R.id.tvfailed);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);
        helpButton = (TextView) rootView.findViewById(R.id.help);
        // applyText ends by calling showError, so the label first gets its text here, before
        // showFailure sets it again.
        applyText();
    }


    private void applyText(){
        setTitleText(rootView,SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());

        if(retryButton != null){
            retryButton.setText(SkinStrings.getString("adddevice_Try_Again"));
        }
        if(helpButton != null){
            helpButton.setText(SkinStrings.getString("adddevice_Help"));
            // The underline is added to the paint's flags, which keep anti-aliasing.
            helpButton.getPaint().setFlags(helpButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if(cancelButton != null){
            cancelButton.setText(SkinStrings.styleText(SkinStrings.getString("adddevice_Cancel_setup")));
        }

        showError("error");
    }

    public void setListeners()
    {
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Retry starts a new LinkDeviceAddActivity with the EASY_RETRY extra and finishes
                // the current host, so setup begins again in a fresh activity.
                Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
                intent.putExtra("EASY_RETRY", "zolo retry");
                startActivity(intent);
                getActivity().finish();
            }
        });

        if (helpButton != null) {
            // The host is cast to LinkDeviceAddActivity, so this fragment must only be shown
            // inside that activity.
            helpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.LinkStep.LINK_HELP);
                }
            });
        }

        if(cancelButton != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the host activity with no retry.
                    getActivity().finish();
                }
            });
        }
    }


    private void showError(String error){
        if (getActivity() == null) {
            return;
        }

        // An empty error leaves the label unchanged. A non-empty one only lets the update go
        // ahead, and its text is never shown.
        if(StringUtils.isEmpty(error)){
            return;
        }

        // Unlike showFailure, nothing is written when no network was selected, so the earlier text
        // stays.
        if (LinkDeviceAddActivity.selectedNetwork != null)
        {
            String deviceName = NameUtils.toDisplayName(LinkDeviceAddActivity.selectedNetwork.ssid);
            if (deviceName != null && failedText != null)
            {
                failedText.setText(String.format(SkinStrings.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), deviceName));
            }
        }
    }


    public void showFailure() {
        // The name starts as an empty string, so with no selected network the message is still
        // written, with an empty name in its format slot.
        String deviceName = "";
        if (LinkDeviceAddActivity.selectedNetwork != null)
        {
            deviceName = NameUtils.toDisplayName(LinkDeviceAddActivity.selectedNetwork.ssid);
        }
        if (deviceName != null && failedText != null) {
            failedText.setText(String.format(SkinStrings.getString("adddevice_Failed_to_connect_to_Wi_Fi_network____please_try_again_"), deviceName));
        }
        // Styling runs through this call on every onCreateView.
        applyStyle();
    }

    private void applyStyle(){
        applyTitleBarStyle(rootView);
        if(failedText != null){
            failedText.setTextColor(AppConfig2.textColor);
        }
        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        // The button background is wrapped, then tinted with a state list built from the normal
        // and pressed colours. If no state list is made, the untinted wrap is used.
        Drawable tintedDrawable = SkinStrings.wrapDrawable(backDrawable);
        ColorStateList csl = SkinStrings.createColorStateList(AppConfig2.buttonNormalColor,AppConfig2.buttonPressedColor);
        if(csl != null){
            tintedDrawable = SkinStrings.tintDrawable(tintedDrawable, csl);
        }
        // The check is made on the raw drawable, so the wrapped one is applied whenever the
        // resource loaded.
        if(backDrawable != null && retryButton != null){
            retryButton.setBackground(tintedDrawable);
            retryButton.setTextColor(AppConfig2.buttonTextColor);
        }
        if(cancelButton != null){
            cancelButton.setTextColor(AppConfig2.linkTextColor);
        }

        if(helpButton != null){
            helpButton.setTextColor(AppConfig2.linkTextColor);
        }


        Drawable drawFailed = resources.getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
        // The failure icon is tinted with the link colour, the same colour given to the cancel and
        // help texts.
        drawFailed = SkinStrings.tintDrawableColor(WAApplication.instance, drawFailed, AppConfig2.linkTextColor);
        if(drawFailed != null && imageFailed != null){
            imageFailed.setImageDrawable(drawFailed);
        }
    }
}

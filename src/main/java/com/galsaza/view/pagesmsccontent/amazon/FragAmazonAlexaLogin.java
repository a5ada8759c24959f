/*
 * Runs the Alexa sign-in page for one speaker. onCreateView inflates the layout once, then calls
 * initView, bindSlots and initUtils in that order, as FragAmazonBase expects. The button passes a
 * code to signIn, which shows a loading dialog and sends the code to the speaker through
 * AlexaApi.login. On success, showSignedIn picks the far-field or near-field success page from the
 * project code and swaps it in within whichever host holds this page.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.NAXA.R;
import com.galsaza.action.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.ContentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.skin.ResUtils;

import java.util.UUID;

import config.ThemeColors;

/**
 * Signs the holder's speaker into Alexa: the user signs in with Amazon, the page hands what that
 * gives (an authorization code) to the speaker, and then shows the signed-in page, the far-field
 * one for a far-field speaker, in the same host: the set-up activity, or the holder's container.
 * Amazon's sign-in is a plain stand-in: the button signs the user in and yields a fresh code.
 */
public class FragAmazonAlexaLogin extends FragAmazonBase {
    /**
     * Inflated on the first onCreateView only; later calls return the same tree.
     */
    private View rootView = null;
    private TextView deviceNameText;
    private TextView hintText;
    private Button loginButton;
    /**
     * Must be set through setHolder before the view is created, because initView and the sign-in
     * read holder.deviceItem without a null check.
     */
    private AlexaDeviceHolder holder = null;
    private boolean fromSetup = false;

    /** The speaker (deviceItem) and, outside the set-up, the container the pages show in. */
    public void setHolder(AlexaDeviceHolder holder) {
        this.holder = holder;
    }

    /** Whether the pages after this one belong to the set-up (passed on to the signed-in page). */
    public void setFromSetup(boolean fromSetup) {
        this.fromSetup = fromSetup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_speaker_action, null);
        }
        // The order matters: bindSlots and initUtils use the views that initView finds.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        deviceNameText = rootView.findViewById(R.id.device_name);
        hintText = rootView.findViewById(R.id.vtxt1);
        loginButton = rootView.findViewById(R.id.vbtn1);
        String name = holder.deviceItem.friendlyName;
        deviceNameText.setText(StringUtils.isEmpty(name) ? holder.deviceItem.ssidName : name);
        hintText.setText(ResUtils.getString("alexa_Sign_in_hint"));
        loginButton.setText(ResUtils.getString("alexa_Sign_in_with_Amazon"));
        // Turns off the music-content menu when this page is shown inside
        // MusicContentPagersActivity.
        initPageView(rootView);
    }

    @Override
    public void bindSlots() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amazon's sign-in (stand-in): the user is in; the code is for the speaker to redeem.
                signIn(UUID.randomUUID().toString());
            }
        });
    }

    @Override
    public void initUtils() {
        deviceNameText.setTextColor(ThemeColors.accentColor);
        hintText.setTextColor(ThemeColors.primaryText);
        loginButton.setTextColor(ThemeColors.buttonText);
    }

    private void signIn(String authorizationCode) {
        // The loading dialog is closed first on both outcomes of the login call.
        WAApplication.instance.showLoading(getActivity(), true, ResUtils.getString("content_Please_wait"));
        AlexaApi.login(holder.deviceItem, authorizationCode, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The page may have left its activity while the speaker answered; with no activity
                // there is nowhere to show the next page.
                if (getActivity() != null) {
                    showSignedIn();
                }
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showMessage(getActivity(), true, ResUtils.getString("alexa_Sign_in_failed"));
            }
        });
    }

    private void showSignedIn() {
        String project = holder.deviceItem.devStatus.project;
        DeviceProperty.Companion models = DeviceProperty.Companion;
        Fragment page;
        // Any of the four far-field project families gets the far-field success page; every other
        // project gets the near-field page. Both carry the same holder and fromSetup flag.
        if (models.isFar5001Project(project) || models.isFar5002Project(project)
                || models.isFar5003Project(project) || models.isFar5003AltProject(project)) {
            FragAmazonAlexaLoginSuccess_FarField farField = new FragAmazonAlexaLoginSuccess_FarField();
            farField.setSetupInfo(holder);
            farField.setFromSetup(fromSetup);
            page = farField;
        } else {
            FragAmazonAlexaLoginSuccess nearField = new FragAmazonAlexaLoginSuccess();
            nearField.setSetupInfo(holder);
            nearField.setFromSetup(fromSetup);
            page = nearField;
        }
        // During set-up the page lives in LinkDeviceAddActivity's window and is swapped there.
        // There, showFragment with false also empties the back stack, so back cannot return to the
        // sign-in or earlier steps. Elsewhere the page goes into holder.containerId.
        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).showFragment(page, false);
        } else {
            ContentNavigator.open(getActivity(), holder.containerId, page, false);
        }
    }
}

/*
 * Shows one speaker's Alexa sign-in state and lets the user sign it out. onCreate resolves the
 * speaker, fills in its name and disables the button, then showState asks the speaker; only a
 * "login" answer enables the button. signOut shows a loading dialog and calls AlexaApi.logout. On
 * success it asks for the state again, so the text and button follow the speaker's reply rather
 * than an assumed result.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.action.alexa.AlexaApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaStatusResponse;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.skin.ResUtils;

/**
 * The Alexa settings of one speaker: its name, whether it is signed into Alexa, and signing it
 * out. The speaker is the one setDeviceItem gave before the start (taken once), else the listed
 * speaker whose address is the "ip" extra; with neither, the page closes.
 */
public class AlexaSettingsActivity extends Activity {
    /**
     * Static hand-off from the caller. It is cleared in onCreate, so a later start without
     * setDeviceItem cannot pick up an old speaker.
     */
    private static DeviceItem nextDevice;
    private DeviceItem device;
    private TextView stateText;
    private Button signOutButton;

    public static void setDeviceItem(DeviceItem deviceItem) {
        nextDevice = deviceItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = nextDevice;
        nextDevice = null;
        String ip = getIntent().getStringExtra("ip");
        if (device == null) {
            // Without a handed-over device, the "ip" extra is matched against DeviceService's
            // list. The loop does not stop at a match, so with duplicates the last listed one
            // wins. A missing extra gives a null ip, which equals never matches.
            for (DeviceItem listed : DeviceService.getInstance().getDeviceList()) {
                if (listed.ip.equals(ip)) {
                    device = listed;
                }
            }
        }
        if (device == null) {
            finish();
            return;
        }
        setContentView(R.layout.page_speaker_action);
        String name = device.friendlyName;
        ((TextView) findViewById(R.id.device_name)).setText(StringUtils.isEmpty(name) ? device.ssidName : name);
        stateText = findViewById(R.id.vtxt1);
        signOutButton = findViewById(R.id.vbtn1);
        signOutButton.setText(ResUtils.getString("alexa_Sign_Out"));
        // Stays disabled until showState hears the speaker report that it is signed in.
        signOutButton.setEnabled(false);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        showState();
    }

    /** Asks the speaker whether it is signed in; sign-out is offered only while it is. */
    private void showState() {
        AlexaApi.getStatus(device, "ALEXA", new AlexaApi.StatusListener() {
            @Override
            public void onStatus(AlexaStatusResponse response) {
                // Any status other than exactly "login", including null, counts as not signed in.
                boolean signedIn = "login".equals(response.status);
                stateText.setText(ResUtils.getString(signedIn ? "You_have_logged_into_Amazon_Alexa" : "alexa_Not_signed_in"));
                signOutButton.setEnabled(signedIn);
            }

            @Override
            public void onError(int errorCode, Exception e) {
                // Only the text changes here; the button's enabled state stays as it was.
                stateText.setText(ResUtils.getString("alexa_Speaker_not_reached"));
            }
        });
    }

    private void signOut() {
        WAApplication.instance.showLoading(this, true, ResUtils.getString("alexa_Logging_out___"));
        AlexaApi.logout(device, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                // Asks again instead of assuming, so the page shows what the speaker reports after
                // logout.
                showState();
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                WAApplication.instance.showMessage(AlexaSettingsActivity.this, true, ResUtils.getString("alexa_Speaker_not_reached"));
            }
        });
    }
}

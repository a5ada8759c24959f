/*
 * Shows the speaker's name and a sign-in prompt on the page_speaker_action layout. Tapping the
 * button saves a freshly generated random UUID as the access token through IOTLocalPreference and
 * closes the page.
 */
package com.galsaza.view.iotaccountcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.model.DeviceItem;
import com.skin.ResUtils;

import java.util.UUID;

/**
 * The IoT account sign-in (a plain stand-in for the account service): the button signs the user
 * in, stores the access token the service gives, and closes the page. The "IOT_CURRENT_DEVICE"
 * extra names the speaker the account is for.
 */
public class AccountLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_speaker_action);
        // Without the extra, device is null and the name line is left blank.
        DeviceItem device = (DeviceItem) getIntent().getSerializableExtra("IOT_CURRENT_DEVICE");
        ((TextView) findViewById(R.id.device_name)).setText(device == null ? "" : device.friendlyName);
        ((TextView) findViewById(R.id.vtxt1)).setText(ResUtils.getString("iot_Sign_in_hint"));
        TextView signIn = findViewById(R.id.vbtn1);
        signIn.setText(ResUtils.getString("iot_Sign_in"));
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new random token is made on each tap, and finish returns to the page that
                // opened this one.
                IOTLocalPreference.Companion.setAccessToken(UUID.randomUUID().toString());
                finish();
            }
        });
    }
}

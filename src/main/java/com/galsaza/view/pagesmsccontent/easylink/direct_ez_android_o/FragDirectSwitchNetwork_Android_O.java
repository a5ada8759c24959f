/*
 * Builds the final step's screen: a note, a button to the system Wi-Fi settings, and a header
 * whose right-hand button reads Done and finishes the hosting activity. All header work goes
 * through the base class's setters, which take the root view.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.skin.ResUtils;

/**
 * The last set-up step (EasyLinkStepFragment is this page under its other name): the app cannot
 * take the phone off the speaker's hotspot itself, so the page asks the user to put it back on the
 * home Wi-Fi and opens the Wi-Fi settings; the header's Done ends the set-up.
 */
public class FragDirectSwitchNetwork_Android_O extends FragEasyLinkBackBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_link_switch_network, container, false);
        ((TextView) root.findViewById(R.id.vtxt1)).setText(ResUtils.getString("adddevice_Switch_back_to_your_home_Wi_Fi"));
        TextView settings = (TextView) root.findViewById(R.id.btn_dev_wifi_setting);
        settings.setText(ResUtils.getString("adddevice_Settings"));
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // toUpperCase with no locale argument uses the device's default locale for the title.
        setHeaderTitle(root, ResUtils.getString("adddevice_Wi_Fi_network").toUpperCase());
        ((TextView) root.findViewById(R.id.easylink_next)).setText(ResUtils.getString("devicelist_Done"));
        // initHeader only ever hides the back button and never shows it, so hiding it here first
        // still holds afterwards.
        setBackVisible(root, false);
        applySkin(root);
        initHeader(root);
        return root;
    }

    /** Done: the set-up is over. */
    @Override
    public void onNext() {
        // Does not call super, so the base onNext and its onPageShown log never run for this page.
        cancelSetup();
    }
}

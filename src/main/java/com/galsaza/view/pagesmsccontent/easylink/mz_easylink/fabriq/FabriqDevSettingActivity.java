/*
 * Puts a single FragFabriqDevSetting in the window's content area and does nothing else.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The speaker settings' activity: hosts FragFabriqDevSetting, which shows
 * WAApplication.selectedDevice. The far-field Alexa pages shown in it close it on Next.
 */
public class FabriqDevSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start: after recreation the fragment manager restores the
        // earlier fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragFabriqDevSetting()).commitNow();
        }
    }
}

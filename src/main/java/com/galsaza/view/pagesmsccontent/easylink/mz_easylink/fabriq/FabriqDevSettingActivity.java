package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import androidx.fragment.app.FragmentActivity;

/**
 * The speaker settings' activity. The far-field Alexa pages shown in it close it on Next; the
 * settings page it hosts is not in the build yet.
 */
public class FabriqDevSettingActivity extends FragmentActivity {
}

package com.galsaza.view.pagesmsccontent.easylink.fragments;

import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

/** The set-up's last step under the name the older Alexa pages use. */
public class EasyLinkStepFragment extends FragDirectSwitchNetwork_Android_O {
}

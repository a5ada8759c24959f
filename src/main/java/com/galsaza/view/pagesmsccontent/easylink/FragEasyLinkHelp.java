/*
 * Builds the set-up help page: one help text, an upper-cased title and no Next control. It then
 * applies the skin and sets up the header through FragEasyLinkBackBase.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.NAXA.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.skin.ResUtils;

/** The help steps (LINK_HELP, LINK_DEVICES_HELP): how to get a speaker ready for the set-up. */
public class FragEasyLinkHelp extends FragEasyLinkBackBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_link_help, container, false);
        ((TextView) root.findViewById(R.id.vtxt1)).setText(ResUtils.getString("adddevice_Help_text"));
        // toUpperCase without a locale follows the device's default locale.
        setHeaderTitle(root, ResUtils.getString("adddevice_Help").toUpperCase());
        setNextVisible(root, false);
        applySkin(root);
        initHeader(root);
        return root;
    }
}

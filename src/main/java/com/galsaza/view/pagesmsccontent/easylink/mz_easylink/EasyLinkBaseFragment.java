package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/** FragEasyLinkBackBase under the name the older set-up pages use. */
public class EasyLinkBaseFragment extends FragEasyLinkBackBase {
}

package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

/** The set-up pages' base (mz_easylink.FragEasyLinkBackBase) for the fabriq pages. */
public class FragEasyLinkBackBase extends com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase {
}

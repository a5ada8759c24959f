package com.galsaza.view.pagesmsccontent.amazon;

/** DataInfo under the name the sign-in pages use, so one holder travels through all of them. */
public class AlexaDeviceHolder extends DataInfo {
}

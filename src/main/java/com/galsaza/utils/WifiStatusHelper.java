/*
 * Keeps only the application context, so holding a helper keeps no activity alive.
 */
package com.galsaza.utils;

import android.content.Context;

/** Holds the set-up page's application context for its Wi-Fi status checks. */
public class WifiStatusHelper {

    private final Context context;

    public WifiStatusHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}

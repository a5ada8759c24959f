/*
 * Static holder for the application context. getContext returns null until init runs, and
 * ImageUtils' blur, ResUtils and ToastUtils all read it.
 */
package com.jaltalor.platform.util;

import android.content.Context;

/**
 * The application Context for the platform's helpers that have none of their own. The platform's
 * entry points (its pages, the local player) set it.
 */
public class ContextHolder {

    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

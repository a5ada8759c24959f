/*
 * Shows short toasts with the application context from ContextHolder. They are posted through
 * ContentClient.runOnMain, so any thread may call it.
 */
package com.jaltalor.platform.utils;

import android.widget.Toast;

import com.jaltalor.platform.sdk.ContentClient;
import com.jaltalor.platform.util.ContextHolder;

public class ToastUtils {

    /** A short toast, shown on the main thread whichever thread calls. */
    public static void showToast(final String text) {
        ContentClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

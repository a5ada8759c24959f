/*
 * Gives DeviceModeAdapter the adapter and listener names the older model page uses.
 */
package com.galsaza.adapter.easylink;

import android.content.Context;

/** DeviceModeAdapter under the names the older model page uses. */
public class SpeakerModeAdapter extends DeviceModeAdapter {

    /**
     * Extends the base listener, so it can be passed to setOnItemClickListener.
     */
    public interface OnItemClickListener extends OnModeClickListener {
    }

    public SpeakerModeAdapter(Context context) {
        super(context);
    }
}

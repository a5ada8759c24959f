/*
 * Sends a factory reset and, when it succeeds, forgets the speaker's name before telling the
 * caller.
 */
package com.galsaza.action;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.store.DeviceStore;
import com.galsaza.service.DeviceConnection;
import com.galsaza.utils.callback.ResultCallback;

/** Restores a speaker to its factory settings. */
public class DeviceResetter {

    /**
     * Sends the factory reset in the background; once the speaker takes it, the name the app kept
     * for it goes too. The callback runs on the main thread.
     */
    public static void reset(final DeviceItem device, final ResultCallback callback) {
        // Wraps the caller's callback so local clean-up runs between the speaker's answer and the
        // caller's onSuccess.
        new DeviceConnection(device).send(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Cleared and saved only on success; the order means the caller already sees the
                // emptied name.
                device.friendlyName = "";
                DeviceStore.getInstance().save();
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the stored name is left as it was.
                callback.onFailure(e);
            }
        }, DeviceConnection.FACTORY_RESET);
    }
}

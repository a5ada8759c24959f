/*
 * Sends the stop command to the current speaker through DeviceConnection, which queues it on the
 * shared command thread.
 */
package com.galsaza.model.player;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.utils.callback.ResultCallback;

/** Controls the playback of the current speaker. */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** Stops what the current speaker plays, in the background; nothing without a speaker. */
    public void stop() {
        // Read at the time of the call; no speaker or no address means no command is sent.
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null && device.ip != null) {
            // The answer goes to a bare ResultCallback on the main thread; nothing here waits for
            // it.
            new DeviceConnection(device).send(new ResultCallback(), DeviceConnection.STOP);
        }
    }
}

/*
 * Sends speaker commands through a fresh DeviceConnection per call, passing extra arguments as key
 * and value pairs after the command. Each method hands the caller's callback straight to send, so
 * success and failure reach the caller unchanged; only rename changes local state first.
 */
package com.galsaza.action;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.utils.callback.ResultCallback;

/**
 * Commands to a speaker. Each runs in the background and calls back on the main thread with a
 * ResultData holding the speaker's answer, or with the failure.
 */
public class DeviceAction {

    /** The speaker's status (a JSON object) in ResultData.body. */
    public static void requestStatus(DeviceItem device, ResultCallback callback) {
        new DeviceConnection(device).send(callback, DeviceConnection.STATUS);
    }

    /** Gives the speaker the home network to join. */
    public static void joinNetwork(DeviceItem device, String ssid, String password, ResultCallback callback) {
        // The password goes under the key "pwd" and the network name under "ssid".
        new DeviceConnection(device).send(callback, DeviceConnection.JOIN_NETWORK,
                "ssid", ssid, "pwd", password);
    }

    /** The SSID of the network the speaker has joined in ResultData.body, "" while none. */
    public static void requestJoinedNetwork(DeviceItem device, ResultCallback callback) {
        new DeviceConnection(device).send(callback, DeviceConnection.JOINED_NETWORK);
    }

    /** Names the speaker: the device shows the name at once; DeviceStore.save() keeps it. */
    public static void rename(DeviceItem device, String name, ResultCallback callback) {
        // Set before the command is sent, so the local name changes even when the speaker rejects
        // the rename.
        device.friendlyName = name;
        new DeviceConnection(device).send(callback, DeviceConnection.RENAME, "name", name);
    }
}

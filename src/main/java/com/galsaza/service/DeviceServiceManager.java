/*
 * Builds connections to listed speakers, found by id in DeviceService.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

/** Hands out connections to the listed speakers. */
public class DeviceServiceManager {

    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    /** A connection to the listed speaker with this id, or null when none is listed. */
    public DeviceConnection getConnection(String id) {
        DeviceItem device = DeviceService.getInstance().find(id);
        // A new connection on each call; it shares the listed DeviceItem, so address updates from
        // the search reach it. A new connection brings its own PlayService.
        return device == null ? null : new DeviceConnection(device);
    }
}

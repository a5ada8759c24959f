/*
 * Returns DeviceService's device list under the name the set-up pages call.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.List;

/** The device registry under the name the set-up pages use: DeviceService answers. */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a copy and starts a throttled background search as a side effect.
     */
    public List<DeviceItem> getDevices() {
        return DeviceService.getInstance().getDeviceList();
    }
}

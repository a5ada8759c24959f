/*
 * Holds one speaker's names, address, id and the status it reported; DeviceService fills it from
 * the status answer and DeviceStore keeps part of it.
 */
package com.galsaza.model;

import java.io.Serializable;

/**
 * A speaker: its names, addresses and the status it reports. The sub-objects are never null, so
 * the screens read them without checks.
 */
public class DeviceItem implements Serializable {

    /** The name the user gave the speaker; empty until it has one (screens then show ssidName). */
    public String friendlyName;
    /** The speaker's hotspot SSID, its default name. */
    public String ssidName;
    /**
     * Read by each DeviceConnection at every command, so an address the search updates is used by
     * the next command.
     */
    public String ip;
    public String mac;
    /** The name the Wi-Fi set-up helper gives the device. */
    public String deviceName;
    /**
     * Key of the device list and of DeviceStore; listed speakers always have a non-empty id.
     */
    public String id;
    /**
     * Built here and reused, so an update from the search shows in every holder of this object.
     */
    public Status devStatus = new Status();
    public Details details = new Details();
    public DeviceInfoExt devInfoExt = new DeviceInfoExt();

    public static class Status implements Serializable {
        /** The model's project code (see DeviceProperty). */
        public String project;
        /** "1" when the speaker talks to the IoT cloud over MQTT. */
        public String mqtt_support;
    }

    public static class Details implements Serializable {
        public String firmwareVersion;
    }
}

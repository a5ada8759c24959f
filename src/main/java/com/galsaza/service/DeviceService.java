/*
 * Keeps the list of known speakers and fills it by probing addresses on one background thread.
 * getDeviceList starts a throttled search and returns a snapshot; the search gathers addresses and
 * probes each one. probe asks for the speaker's status, adds or updates the entry by id and fills
 * an empty name from DeviceStore. reconnect probes one listed speaker again and drops it when it
 * does not answer. The list is guarded by its own monitor; entries are shared objects that probe
 * updates in place.
 */
package com.galsaza.service;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.store.DeviceStore;
import com.galsaza.utils.NetworkUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The speakers the app knows (WAApplication.deviceService). A speaker gets on the list by
 * answering the status command at an address the app asks: the Wi-Fi gateway (the speaker itself
 * while the phone is on its hotspot), the addresses of the listed speakers and those DeviceStore
 * keeps. The list may be read from any thread.
 */
public class DeviceService {

    /**
     * One thread, so a search and a reconnect never probe at the same time.
     */
    private static final ExecutorService SEARCH = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "device-search");
        t.setDaemon(true);
        return t;
    });

    /**
     * Guarded by its own monitor; every entry has a non-empty id.
     */
    private final List<DeviceItem> devices = new ArrayList<>();
    /**
     * True from the moment a search is queued until it ends, so only one is queued at a time.
     */
    private final AtomicBoolean searching = new AtomicBoolean();
    /**
     * When the last search ended; volatile because the search thread writes it and callers read
     * it.
     */
    private volatile long lastSearch;

    public static DeviceService getInstance() {
        // The single instance lives in WAApplication, not in this class.
        return WAApplication.deviceService;
    }

    /**
     * A copy of the list. Starts a search in the background unless one ran in the last second;
     * what it finds shows in a later call.
     */
    public List<DeviceItem> getDeviceList() {
        // The search only starts here, so this snapshot does not hold what it will find.
        search();
        synchronized (devices) {
            // A copy, so callers iterate without the lock; the entries are still the shared
            // objects.
            return new ArrayList<>(devices);
        }
    }

    /** The listed speaker with this id, or null. */
    public DeviceItem find(String id) {
        synchronized (devices) {
            for (DeviceItem device : devices) {
                // Listed ids are never null, so find(null) returns null rather than throwing.
                if (device.id.equals(id)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Asks the listed speaker with this id for its status again, in the background: an answer
     * refreshes it, none takes it off the list.
     */
    public void reconnect(String id) {
        final DeviceItem device = find(id);
        if (device == null) {
            return;
        }
        SEARCH.execute(new Runnable() {
            @Override
            public void run() {
                // DeviceItem keeps Object's equals, so remove drops this very entry; an answer
                // updates the entry with the id that answered.
                if (!probe(device.ip)) {
                    synchronized (devices) {
                        devices.remove(device);
                    }
                }
            }
        });
    }

    private void search() {
        // Skips when a search ended less than 1000 ms ago or one is pending; if the last ended at
        // t=5000, a call at 5600 returns and one at 6100 starts. The compare-and-set claims the
        // flag for one caller only.
        if (System.currentTimeMillis() - lastSearch < 1000 || !searching.compareAndSet(false, true)) {
            return;
        }
        SEARCH.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String ip : addresses()) {
                        probe(ip);
                    }
                } finally {
                    // In finally, so the flag is cleared even after an exception; otherwise no
                    // search would start again.
                    lastSearch = System.currentTimeMillis();
                    searching.set(false);
                }
            }
        });
    }

    /**
     * Insertion order probes the gateway first, then listed and then stored addresses; an address
     * found twice is probed once.
     */
    private Set<String> addresses() {
        Set<String> ips = new LinkedHashSet<>();
        String gateway = NetworkUtils.getDeviceIp(WAApplication.instance);
        if (gateway != null) {
            ips.add(gateway);
        }
        for (DeviceItem device : getListed()) {
            ips.add(device.ip);
        }
        for (DeviceItem device : DeviceStore.getInstance().load()) {
            ips.add(device.ip);
        }
        // Listed or stored speakers without an address add null, which is removed here.
        ips.remove(null);
        return ips;
    }

    private List<DeviceItem> getListed() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    /**
     * Asks ip for a speaker's status and lists (or refreshes) the speaker that answers. A speaker
     * that reports no name keeps the one DeviceStore has for it.
     */
    private boolean probe(String ip) {
        // Target of the status command, and it becomes the list entry if no speaker with the
        // answered id is listed.
        DeviceItem asked = new DeviceItem();
        asked.ip = ip;
        JSONObject status;
        try {
            // Any failure (no answer, non-200 status or a body that is not JSON) counts as no
            // speaker.
            status = new JSONObject(new DeviceConnection(asked).request(DeviceConnection.STATUS));
        } catch (Exception e) {
            return false;
        }
        String id = status.optString("id");
        // An answer without an id is not treated as a speaker.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String name = status.optString("name");
        if (TextUtils.isEmpty(name)) {
            // No break: the last stored entry with this id gives the name, and save keeps at most
            // one per id.
            for (DeviceItem stored : DeviceStore.getInstance().load()) {
                if (id.equals(stored.id)) {
                    name = stored.friendlyName;
                }
            }
        }
        synchronized (devices) {
            // find takes the same monitor again, which Java allows for the holding thread.
            DeviceItem device = find(id);
            if (device == null) {
                // A listed speaker is updated in place, so code holding its object sees the new
                // values.
                device = asked;
                device.id = id;
                devices.add(device);
            }
            // Taken from the address that answered, so a speaker that moved is reached there next
            // time.
            device.ip = ip;
            device.friendlyName = name;
            // optString gives "" for an absent field.
            device.ssidName = status.optString("ssid");
            device.mac = status.optString("mac");
            device.devStatus.project = status.optString("project");
            device.devStatus.mqtt_support = status.optString("mqtt");
            device.details.firmwareVersion = status.optString("firmware");
        }
        return true;
    }
}

/*
 * Keeps the remembered speakers as a JSON array string in a private SharedPreferences file. save
 * merges the stored entries with the current device list by id, the list's entry winning, and
 * writes them back; load parses the string into bare DeviceItem objects holding only id, ip and
 * the two names. DeviceService reads load for addresses to probe and for names a speaker does not
 * report. Both methods are synchronized, so one save's read, merge and write is not interleaved
 * with another.
 */
package com.galsaza.model.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the speakers across runs: id, address and names, in the app's preferences. The device
 * search asks the remembered addresses again and takes a remembered name for a speaker that
 * reports none.
 */
public class DeviceStore {

    private static final DeviceStore INSTANCE = new DeviceStore();
    private static final String PREFS = "device_store";
    private static final String KEY = "devices";

    public static DeviceStore getInstance() {
        return INSTANCE;
    }

    /** Writes the listed speakers over what is kept for them; others kept stay. */
    public synchronized void save() {
        // A LinkedHashMap keeps first-seen order; putting an id again keeps its place but replaces
        // the entry.
        Map<String, DeviceItem> kept = new LinkedHashMap<>();
        for (DeviceItem device : load()) {
            kept.put(device.id, device);
        }
        // Listed speakers go in second, so their current address and names replace the stored
        // ones. This call also starts a background search.
        for (DeviceItem device : DeviceService.getInstance().getDeviceList()) {
            kept.put(device.id, device);
        }
        JSONArray array = new JSONArray();
        try {
            for (DeviceItem device : kept.values()) {
                // org.json drops a key whose value is null, and load reads a missing key back as
                // null.
                array.put(new JSONObject().put("id", device.id).put("ip", device.ip)
                        .put("friendlyName", device.friendlyName).put("ssidName", device.ssidName));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background; the new string is readable at once.
        prefs().edit().putString(KEY, array.toString()).apply();
    }

    /** The kept speakers (id, ip, friendlyName, ssidName). */
    public synchronized List<DeviceItem> load() {
        List<DeviceItem> list = new ArrayList<>();
        try {
            // "[]" is used when nothing has been saved yet, giving an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                DeviceItem device = new DeviceItem();
                // getString throws when an entry has no id, which ends the read at that entry.
                device.id = o.getString("id");
                device.ip = o.optString("ip", null);
                device.friendlyName = o.optString("friendlyName", null);
                device.ssidName = o.optString("ssidName", null);
                list.add(device);
            }
        } catch (JSONException e) {
            // On bad data, the entries read before it are still returned.
            return list;
        }
        return list;
    }

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * Fetches what the current speaker plays and tells observers about it. refresh sends the
 * now-playing command, and its callback, run on the main thread, parses the JSON answer into the
 * device's albumInfo and then notifies. A failed command or an unreadable answer is only logged,
 * and then observers hear nothing.
 */
package com.galsaza.model.albuminfo;

import com.galsaza.action.log.LogUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResultData;

import org.json.JSONObject;

import java.util.Observable;

/**
 * What the current speaker plays. refresh() asks the speaker, writes the answer into
 * currentDevice.devInfoExt.albumInfo and notifies the observers with an AlbumInfoMessage of
 * TYPE_UPDATE_ALBUMINFO, on the main thread.
 */
public class AlbumInfoManager extends Observable {

    private static final AlbumInfoManager INSTANCE = new AlbumInfoManager();

    public static AlbumInfoManager getInstance() {
        return INSTANCE;
    }

    /** Does nothing while there is no current speaker. */
    public void refresh() {
        // The device is captured now, so the answer is written into this speaker even if another
        // becomes current before it arrives.
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null || device.ip == null) {
            return;
        }
        // send runs the callback on the main thread, so both the write and the notification happen
        // there.
        new DeviceConnection(device).send(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject now = new JSONObject(((ResultData) result).body);
                    AlbumInfo info = device.devInfoExt.albumInfo;
                    // optString gives "" for a missing field, so a partial answer blanks the
                    // fields it lacks.
                    info.title = now.optString("title");
                    info.artist = now.optString("artist");
                    info.album = now.optString("album");
                } catch (Exception e) {
                    // A body that is not JSON goes the failure path: logged, no notification.
                    onFailure(e);
                    return;
                }
                // Without setChanged, Observable.notifyObservers calls no observer.
                setChanged();
                notifyObservers(new AlbumInfoMessage(MessageAlbumType.TYPE_UPDATE_ALBUMINFO));
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.AppLog.d("AlbumInfoManager", "now playing unknown: " + e);
            }
        }, DeviceConnection.NOW_PLAYING);
    }
}

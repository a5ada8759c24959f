/*
 * Sends play queues to one speaker through its DeviceConnection's command thread; a failure is
 * only logged.
 */
package com.galsaza.service;

import com.galsaza.action.log.LogUtil;
import com.galsaza.utils.callback.ResultCallback;

/** Plays on one speaker: hands it play queues. WAApplication.getPlayService() gives the current one. */
public class PlayService {

    private final DeviceConnection connection;

    PlayService(DeviceConnection connection) {
        this.connection = connection;
    }

    /**
     * Sends a queue to the speaker in the background: firstXml holds the tracks to start with,
     * restXml the rest (both PlayList documents), name is the queue's name and index the track of
     * the whole queue to play first.
     */
    public void playQueue(String firstXml, String restXml, String name, int index) {
        // Only failure is handled; success needs no action here.
        connection.send(new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                LogUtil.AppLog.d("PlayService", "queue not played: " + e);
            }
        }, DeviceConnection.PLAY_QUEUE, "first", firstXml, "rest", restXml, "name", name,
                "index", String.valueOf(index));
    }
}

/*
 * Passes the far-field GIF lookup on to AlexaImageHelper, so both names return the same id, or 0
 * when there is none.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

/** The far-field page's per-model configuration under its older name: AlexaImageHelper answers. */
public class DeviceConfigureLoader {

    public static int getGifResId(DeviceItem device) {
        return AlexaImageHelper.getFarFieldGifRes(device);
    }
}

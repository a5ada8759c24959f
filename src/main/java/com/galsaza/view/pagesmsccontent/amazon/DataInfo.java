/*
 * Carries the speaker and the target container id from one Alexa page to the next in a single
 * object.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

/** What the Alexa pages are opened for: the speaker, and the container they show pages in. */
public class DataInfo {

    public DeviceItem deviceItem;
    /** Id of the view the following Alexa pages are shown in. */
    public int containerId;
}

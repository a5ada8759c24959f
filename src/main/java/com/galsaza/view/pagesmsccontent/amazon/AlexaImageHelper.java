/*
 * Picks the Alexa pages' speaker pictures from the device's project code: an animated drawable
 * looked up by name at run time, and a set of three still images for each far-field model family.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.view.View;
import android.widget.ImageView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.skin.ResUtils;

import java.util.Locale;

/** The Alexa pages' pictures of a speaker model, found by resource name. */
public class AlexaImageHelper {

    /** The GIF of device's model (drawable "alexa_anim_" + its project code), 0 when it has none. */
    public static int getImageResId(DeviceItem device) {
        if (device == null || device.devStatus.project == null) return 0;
        WAApplication app = WAApplication.instance;
        // getIdentifier returns 0 when no drawable of that name exists, so an unknown project also
        // yields 0. Locale.ROOT keeps the lower-casing the same under every device locale; project
        // "ABC" looks up alexa_anim_abc.
        return app.getResources().getIdentifier("alexa_anim_" + device.devStatus.project.toLowerCase(Locale.ROOT),
                "drawable", app.getPackageName());
    }

    public static int getFarFieldGifRes(DeviceItem device) {
        return getImageResId(device);
    }

    /**
     * Shows the still pictures of device's far-field model: the speaker, the finger on its
     * microphone button and the muted light. FAR5003A has the FAR5003 pictures; other models the
     * FAR5001 ones.
     */
    public static void showFarFieldImages(DeviceItem device, ImageView base, ImageView finger, ImageView overlay) {
        String project = device == null ? null : device.devStatus.project;
        String set = "far5001";
        // Projects matching isFar5002Project get their own far5002 set, checked before the FAR5003
        // checks. A null device or null project keeps the far5001 default.
        if (DeviceProperty.Companion.isFar5002Project(project)) {
            set = "far5002";
        } else if (DeviceProperty.Companion.isFar5003Project(project) || DeviceProperty.Companion.isFar5003AltProject(project)) {
            set = "far5003";
        }
        ImageView[] views = {base, finger, overlay};
        for (int i = 0; i < views.length; i++) {
            // The index picks the image number, so base, finger and overlay get names ending _001,
            // _002 and _003, for example sourcemanage_alexa_far5003_002 for a FAR5003 finger.
            views[i].setImageDrawable(ResUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_alexa_" + set + "_00" + (i + 1)));
            views[i].setVisibility(View.VISIBLE);
        }
    }
}

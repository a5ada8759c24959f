package com.galsaza.model.easylink;

import com.galsaza.model.mode.ModeItem;

/** ModeItem under the name the older model page uses. */
public class SpeakerSelectModeItem extends ModeItem {
}

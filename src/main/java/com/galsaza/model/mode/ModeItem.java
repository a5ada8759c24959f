/*
 * Holds one row of the set-up model list; fields start at 0 or null.
 */
package com.galsaza.model.mode;

/** A speaker model in the set-up's model list: its icon, name, row colour and set-up mode. */
public class ModeItem {

    /** Drawable id of the model's icon, 0 for none. */
    public int image;
    public String name;
    public int bgColor;
    public int mode;
}

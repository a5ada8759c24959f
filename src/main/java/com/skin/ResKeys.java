/*
 * Finds drawable ids by resource name through the skin ResUtils.id lookup.
 */
package com.skin;

/** Resource ids by name. */
public class ResKeys {

    /** The id of the drawable named name, 0 when there is none. */
    public static int getDrawableId(String name) {
        return ResUtils.id(name, "drawable");
    }
}

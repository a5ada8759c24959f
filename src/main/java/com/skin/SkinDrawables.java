/*
 * Looks up drawable ids by name for the set-up screens through ResKeys.
 */
package com.skin;

/** Drawable ids by name for the set-up screens. */
public class SkinDrawables {

    public static int find(String name) {
        return ResKeys.getDrawableId(name);
    }
}

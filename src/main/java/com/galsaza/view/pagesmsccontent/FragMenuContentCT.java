/*
 * A static flag, false at start, which ContentNavigator reads from the same package on each
 * transaction.
 */
package com.galsaza.view.pagesmsccontent;

/**
 * The menu's content switch: while slide is enabled, pages put into a container through
 * ContentNavigator slide in and out instead of appearing at once.
 */
public class FragMenuContentCT {

    static boolean slideEnabled;

    public static void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }
}

/*
 * One emptiness test for the app, passed on to Android's TextUtils.
 */
package com.galsaza.utils;

import android.text.TextUtils;

public class StringUtils {

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}

/*
 * Formats counts into short text with Chinese large-number units.
 */
package com.jaltalor.platform.utils;

/** Counts as the pages show them. */
public class NumberFormatUtils {

    /**
     * Up to 9999 as is; then in 万 (10 000) or 亿 (100 000 000) with one decimal, which is left out
     * when it is 0: 1234567 gives "123.5万", 20000 gives "2万".
     */
    public static String formatCount(long count) {
        // Negative counts are also below the limit and come back unchanged.
        if (count < 10000L) {
            return String.valueOf(count);
        }
        boolean yi = count >= 100000000L;
        // Tenths of the unit, rounded: 99999999 gives 100000 tenths and so "10000万", because the 亿
        // test looks at the raw count.
        long tenths = Math.round(count / (yi ? 10000000.0 : 1000.0));
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return number + (yi ? "亿" : "万");
    }
}

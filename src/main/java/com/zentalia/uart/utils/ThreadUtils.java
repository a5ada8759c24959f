/*
 * A sleep that spares callers from catching InterruptedException; a caller that must stop on an
 * interrupt has to check isInterrupted itself.
 */
package com.zentalia.uart.utils;

public class ThreadUtils {

    /** Sleeps for ms milliseconds; an interrupt ends the sleep early and is kept set. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

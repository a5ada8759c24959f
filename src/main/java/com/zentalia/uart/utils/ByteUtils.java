/*
 * Turns signed ints into unsigned values and little-endian bytes.
 */
package com.zentalia.uart.utils;

/**
 * Byte helpers for the speaker's packet header. Integers go on the wire little-endian.
 */
public class ByteUtils {

    /** The int's value read as unsigned. */
    public static long toLong(int value) {
        // toLong(-1) gives 4294967295.
        return value & 0xFFFFFFFFL;
    }

    /** Writes value into buf[offset..offset+3], lowest byte first. */
    public static void writeInt(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // writeInt(buf, 0, 0x01020304) leaves 04 03 02 01 in buf[0..3]; buf needs at least
            // offset + 4 bytes.
            buf[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}

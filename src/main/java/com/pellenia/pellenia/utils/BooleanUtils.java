/*
 * Encodes booleans as single bytes for parcels and decodes them back.
 */
package com.pellenia.pellenia.utils;

public class BooleanUtils {
    private BooleanUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }
    public static byte asParcelableValue(Boolean booleanValue) {
        // A null Boolean is written as false, so null does not survive the round trip.
        return asParcelableValue(booleanValue != null ? booleanValue: false);
    }
    public static byte asParcelableValue(boolean booleanValue) {
        return (byte) (booleanValue ? 1 : 0);
    }
    public static boolean fromParcelableValue(byte parcelableValue) {
        // Any non-zero byte reads as true, not only 1.
        return parcelableValue != 0;
    }
}

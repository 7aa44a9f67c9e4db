/*
 * Gives the straight-line distance between two locations as a string of whole kilometers.
 */
package com.pellenia.pellenia.utils;

import android.location.Location;

public class LocationUtils {
    private LocationUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static String readableKilometersDistance(Location locationA, Location locationB) {
        int distanceInMeters = (int) locationA.distanceTo(locationB);
        // The meters are first truncated to an int and then rounded half up: 1499 m gives "1",
        // 1500 m gives "2" and 499 m gives "0".
        int distanceInKm = (int) Math.round(distanceInMeters / 1000.0);

        return Integer.toString(distanceInKm);
    }

}

/*
 * Computes a camera move that keeps the currently visible map area and widens it to also show a
 * given point.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
    public static final float DEFAULT_LAT_LNG_ZOOM = 15;
    private MapUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    @NonNull
    public static CameraUpdate getCameraUpdateIncludingNewPointIfNeeded(@NonNull GoogleMap map, int width, int height, @NonNull LatLng newPoint) {
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        boundsBuilder.include(bounds.northeast);
        boundsBuilder.include(bounds.southwest);

        boundsBuilder.include(newPoint);

        LatLngBounds newBounds = boundsBuilder.build();

        // True when the point lies on an edge of the combined bounds. That happens when the point
        // was outside the old visible region and widened it, or when it sat exactly on its border.
        // Example: with visible latitudes from -35 to -34 and a point at -33, northeast.latitude
        // becomes -33, so padding applies.
        boolean didNewBoundsChange = newBounds.northeast.latitude == newPoint.latitude
                                  || newBounds.southwest.latitude == newPoint.latitude
                                  || newBounds.northeast.longitude == newPoint.longitude
                                  || newBounds.southwest.longitude == newPoint.longitude;

        // When the point widened the bounds, 60 pixels of padding keep it off the screen edge. A
        // point already inside keeps a padding of 0, so the view does not shrink.
        int padding = didNewBoundsChange ? 60 : 0;

        // width and height give the map view size in pixels, which lets this overload be used
        // before the map has been laid out.
        return CameraUpdateFactory.newLatLngBounds(newBounds, width, height, padding);
    }

}

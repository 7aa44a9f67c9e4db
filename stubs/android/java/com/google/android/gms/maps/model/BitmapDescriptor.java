package com.google.android.gms.maps.model;

// Stand-in for Google Play services' BitmapDescriptor (not served here): remembers the drawable
// resource id of a marker icon.

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Stand-in only, for tests: the drawable resource the icon was made from.
     */
    public int getResourceId() {
        return mResourceId;
    }
}

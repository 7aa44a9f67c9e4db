package com.google.android.gms.maps.model;

// Stand-in for Google Play services' VisibleRegion (not served here): only the bounds.

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

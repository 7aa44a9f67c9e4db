package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

// Stand-in for Google Play services' Projection (not served here): only the visible region,
// taken from the map's camera when the projection was asked for.

public final class Projection {
    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}

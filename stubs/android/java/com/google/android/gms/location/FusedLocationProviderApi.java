package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

// Stand-in for Google Play services' fused location (not served here): answers with the
// platform LocationManager's last known location.

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    FusedLocationProviderApi() {
    }

    /**
     * The first last known location among GPS, network and passive, in that order; null if none.
     * Like the platform call, it needs a location permission.
     */
    public Location getLastLocation(GoogleApiClient client) {
        // Does not check that the client is connected, unlike the real API, which throws when it
        // is not.
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}

package com.google.android.gms.maps;

// Stand-in for Google Play services' UiSettings (not served here): keeps the zoom controls flag.

public final class UiSettings {
    private boolean mZoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}

package com.google.android.gms.maps;

// Stand-in for Google Play services' UiSettings (not served here): takes the zoom controls flag;
// the stand-in map draws no controls.

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}

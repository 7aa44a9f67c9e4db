package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for Google Play services' SupportMapFragment (not served here): shows an empty view
// and hands its single stand-in GoogleMap to getMapAsync callers.

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Like the real one, the callback runs later on the main thread, never inside this call: once
     * the fragment's view is attached to its window (a view not yet attached holds the call until
     * its first layout pass), or at once if the fragment has no view yet.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        };
        if (getView() != null) {
            getView().post(ready);
        } else {
            new Handler(Looper.getMainLooper()).post(ready);
        }
    }
}

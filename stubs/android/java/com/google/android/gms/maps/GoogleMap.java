package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for Google Play services' map (not served here): keeps markers, camera, padding and
// listeners; draws nothing. The camera uses a flat projection: 256 px span 360 degrees at zoom 0.

public final class GoogleMap {
    private static final float MAX_ZOOM = 21;
    /**
     * Map size in pixels used while the fragment's view is not laid out yet.
     */
    private static final int DEFAULT_SIZE = 256;

    private final SupportMapFragment mFragment;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mNextMarkerId;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Removes every marker. Marker ids keep counting, so a new marker never reuses an old id.
     */
    public void clear() {
        mMarkers.clear();
    }

    /**
     * Stand-in only, for tests: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mBounds == null) {
            mTarget = update.mTarget;
            // Zoom is kept as given; the real map clamps it to its minimum and maximum zoom
            // levels.
            mZoom = update.mZoom;
        } else {
            LatLngBounds bounds = update.mBounds;
            // A view with no size yet falls back to DEFAULT_SIZE here, while the real map throws
            // IllegalStateException when its size is still zero.
            int width = update.mWidth > 0 ? update.mWidth : getWidth();
            int height = update.mHeight > 0 ? update.mHeight : getHeight();
            mTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            // The largest zoom at which the bounds fit inside the size less both paddings.
            double fitWidth = Math.max(1, width - 2 * update.mPadding - mPaddingLeft - mPaddingRight);
            double fitHeight = Math.max(1, height - 2 * update.mPadding - mPaddingTop - mPaddingBottom);
            double pixelsPerDegree = Math.min(fitWidth / (bounds.northeast.longitude - bounds.southwest.longitude),
                    fitHeight / (bounds.northeast.latitude - bounds.southwest.latitude));
            mZoom = (float) Math.min(MAX_ZOOM, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        }
    }

    /**
     * There is nothing to animate: the camera moves at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    /**
     * The visible bounds follow from the camera and the size of the fragment's view.
     */
    public Projection getProjection() {
        double degreesPerPixel = 360 / (256 * Math.pow(2, mZoom));
        double halfWidth = getWidth() * degreesPerPixel / 2;
        double halfHeight = getHeight() * degreesPerPixel / 2;
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(mTarget.latitude - halfHeight, mTarget.longitude - halfWidth),
                new LatLng(mTarget.latitude + halfHeight, mTarget.longitude + halfWidth));
        return new Projection(new VisibleRegion(bounds));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; the real map throws SecurityException without a location
        // permission and draws the location dot.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * Stand-in only, for tests: lets a test tap a marker.
     */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    /**
     * Calls back once, on the main thread, after the fragment's view is attached to a window (a
     * view not yet attached holds the call until its first layout pass).
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mFragment.getView().post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /**
     * Hands over a drawing of the fragment's (empty) view, or a 1x1 blank bitmap before layout.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        View view = mFragment.getView();
        Bitmap bitmap;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        callback.onSnapshotReady(bitmap);
    }

    private int getWidth() {
        View view = mFragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
    }

    private int getHeight() {
        View view = mFragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
    }
}

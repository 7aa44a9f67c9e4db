/*
 * Shows stores as markers on a map and keeps the camera on the user's place, a chosen store, or
 * the store nearest the user. Two async paths meet here: the map fragment calls onMapReady, which
 * starts the store load, and the location client calls onConnected, which reads the last known
 * location once and then lets the client go. Both paths share mGoogleMap and mLastLocation, and
 * each camera move checks that whatever it needs has already arrived. The search screen gets the
 * loaded stores and the location, and returns a picked store that is then highlighted by id. Until
 * stores load, the search menu item stays hidden.
 */
package com.pellenia.pellenia.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.Store;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;
import com.pellenia.pellenia.repository.StoresRepository;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores information. It may show a system dialog for asking for permissions to use fine location.
 */

public class StoresActivity extends RootActivity implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    private static final String LOG_TAG = "StoresActivity";
    /**
     * Camera target used from the moment the map is ready until a real location is known.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(-34.603722, -58.381592); // Buenos Aires
    /**
     * Value in density-independent pixels; it is multiplied by the screen density before use, so
     * at density 2.0 it becomes 128 px.
     */
    private static final int MAP_PADDING = 64;
    private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 1;
    /**
     * Request code for the result of the search screen. It is matched only in onActivityResult, so
     * it does not clash with the permission request code of the same value.
     */
    private static final int STORE_PICK_REQUEST = 1;
    private GoogleMap mGoogleMap;
    /**
     * Stays null until the first successful load. Kept as an ArrayList so it can be put into the
     * search intent as a parcelable list.
     */
    private ArrayList<Store> mStores;
    /**
     * Map from marker id to store, used to find the tapped store in onMarkerClick. It is created
     * anew on each successful load.
     */
    private Map<String, Store> mMarkerIdStoreMap;
    /**
     * Map from store id to marker, used to find a store picked in search, since the returned
     * parcel is a different object from the one in mStores.
     */
    private Map<String, Marker> mStoreIdMarkerMap;
    private StoresRepository mStoresRepository;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last known location, read once from the location client. It stays null when the permission
     * is missing or the provider has no fix.
     */
    private Location mLastLocation;
    private View mMapLayout;
    /**
     * Store picked in search that is still waiting to be shown. It is cleared after the post-load
     * camera update uses it.
     */
    private Store mStoreToShow;
    private static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setUpMapFragment starts both async paths, the map and the location client. The error
        // image and texts set after it are used by the base class's error view when loading fails.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        mMapLayout = findViewById(R.id.map);
        setUpMapFragment();
        super.setErrorImage(R.drawable.service_error_maps);
        super.setErrorTitle(R.string.service_error_stores_title);
        super.setErrorDescription(R.string.service_error_stores_message);
    }

    @Override
    protected void onDestroy() {
        // Stops any store request still in flight, so no callback reaches a destroyed screen.
        safeStop(mStoresRepository);
        // The client may still be connected (no permission or no location yet); it is let go
        // with the screen.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stores, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Before the load this is false, so the item is hidden. onLoadStoresSuccess calls
        // invalidateOptionsMenu so this runs again and shows the item.
        searchItem.setVisible(CollectionUtils.isNotEmpty(mStores));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Passes the stores and the possibly null location so the search screen can work
            // without loading again. The pick comes back through onActivityResult.
            Intent intent = new Intent(this, StoreSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(StoreSearchActivity.EXTRA_STORES, mStores);
            bundle.putParcelable(StoreSearchActivity.EXTRA_USER_LOCATION, mLastLocation);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
            startActivityForResult(intent, STORE_PICK_REQUEST);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STORE_PICK_REQUEST && resultCode == RESULT_OK) {
            mStoreToShow = data.getParcelableExtra(StoreSearchActivity.EXTRA_SELECTED_STORE);
            // Redraws every marker unselected first, then highlights the picked store by id. A
            // recreated screen may get the result before its map is ready; the store then waits in
            // mStoreToShow until the stores load.
            if (mGoogleMap != null) {
                putMarkersIntoMap(null);
                showStoreIfNeeded();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                // An empty results array means the permission dialog was cancelled, so nothing is
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onFineLocationPermissionGranted();
                }
                return;
            }
        }
    }

    private void onFineLocationPermissionGranted() {
        // Rechecks the permission before calling setMyLocationEnabled, which needs it to be held.
        if (ActivityCompat.checkSelfPermission(this, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (this.mGoogleMap != null) {
                this.mGoogleMap.setMyLocationEnabled(true);
            }
            // The location can only be read from a connected client. One not connected yet reads it
            // in onConnected; one disconnected by a suspend or failure leaves it as it was.
            if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
                FusedLocationProviderApi locator = LocationServices.FusedLocationApi;
                this.mLastLocation = locator.getLastLocation(mGoogleApiClient);
                if (this.mLastLocation != null) {
                    moveMapCameraToLastLocationIfReady();
                    mGoogleApiClient.disconnect();
                }
            }
        }
    }

    private void showStoreIfNeeded() {
        // Both must be set: a pick has to be waiting, and markers must already have been drawn. A
        // store with no marker, for example one without a position, is ignored.
        if (mStoreToShow != null && mStoreIdMarkerMap != null) {
            Marker marker = mStoreIdMarkerMap.get(mStoreToShow.getId());
            if (marker != null) {
                // Swaps the plain store icon for the selected one on this marker only, matching
                // what putMarkerIntoMap does for a selected store.
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                marker.showInfoWindow();
                moveMapCamera(marker.getPosition());
            }
        }
    }

    private void setUpMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);

            // The activity serves as both connection listener and failure listener. connect() is
            // async, and the result arrives in onConnected or onConnectionFailed.
            this.mGoogleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(LocationServices.API).build();
            this.mGoogleApiClient.connect();
        }
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "Stores";
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Zoom controls are the only UI setting changed here.
        this.mGoogleMap = map;
        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        if (ActivityCompat.checkSelfPermission(this, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mGoogleMap.setMyLocationEnabled(true);
        } else {
            requestFineLocation();
        }

        this.mGoogleMap.setOnMarkerClickListener(this);
        // Clears anything drawn before, so markers are only ever those added by putMarkersIntoMap.
        this.mGoogleMap.clear();

        // Puts the camera on the default spot first, then moves it to the user if a location is
        // already known. loadStores comes last because its success handler draws on this map.
        moveMapCamera(DEFAULT_LOCATION);
        moveMapCameraToLastLocationIfReady();
        loadStores();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-tap handling.
        boolean result = false;

        // A marker not in the map gives null. In that case every marker is redrawn as unselected
        // and nothing is tracked.
        Store store = mMarkerIdStoreMap.get(marker.getId());
        putMarkersIntoMap(store);
        if (store != null) {
            trackEvent(new TrackingEvent(getTrackingScreenName(), "MapPinTap", store.getName()));
        }

        return result;
    }

    private void loadStores() {

        // A new repository is made on each call. retryLoadStores stops the previous one before
        // calling this.
        showLoadingContentView();

        String baseURL = AppPreferences.getBaseServiceUrl(this);
        this.mStoresRepository = new StoresRepository(this, baseURL);
        this.mStoresRepository.getStores(new RepositoryCallback<List<Store>>() {
            @Override
            public void onSuccess(List<Store> resultList) {
                StoresActivity.this.mStores = new ArrayList<>(resultList);
                onLoadStoresSuccess();
            }

            @Override
            public void onFailure(@NonNull RepositoryErrorType type, @Nullable String message) {
                StoresActivity.this.showErrorView();
            }
        });
    }

    private void onLoadStoresSuccess() {

        // Both lookup maps are made before drawing, because putMarkerIntoMap writes into them.
        mMarkerIdStoreMap = new HashMap<>();
        mStoreIdMarkerMap = new HashMap<>();

        putMarkersIntoMap(null);
        showContentView();
        showContentView();
        invalidateOptionsMenu();
        updateMapCameraOnLoadStoresSuccess();
    }

    @Override
    protected void onErrorButtonClick() {
        retryLoadStores();
    }

    private void putMarkersIntoMap(@Nullable Store selectedStore) {
        // Each redraw clears the map and adds one marker per store that has a position.
        mGoogleMap.clear();
        for (Store store : CollectionUtils.safeIterable(mStores)) {
            if (store.getPosition() != null) {
                putMarkerIntoMap(selectedStore, store);
            } else {
                Logger.exception(LOG_TAG, "Store " + store.getId() + " (" + store.getName() + ") has missing lat/lng.");
            }
        }
    }

    private void putMarkerIntoMap(@Nullable Store selectedStore, @NonNull Store store) {
        int resourceId = R.drawable.ic_marker_market;
        // Compares references rather than ids. This works for taps, where the store comes from
        // mStores, but not for a parcel returned by search, which is why that path highlights by
        // id instead.
        if (selectedStore == store) {
            resourceId = R.drawable.ic_marker;
        }
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(store.getPosition()).snippet(store.getAddress()).icon(BitmapDescriptorFactory.fromResource(resourceId)).title(store.getName()));
        if (selectedStore == store) {
            marker.showInfoWindow();
        }
        mMarkerIdStoreMap.put(marker.getId(), store);
        mStoreIdMarkerMap.put(store.getId(), marker);
    }

    private void updateMapCameraOnLoadStoresSuccess() {

        // A store picked in search takes priority over the nearest-store view. It is shown once,
        // then dropped.
        if (mStoreToShow != null) {
            // Show the store picked from the search activity
            showStoreIfNeeded();
            mStoreToShow = null;

        } else {
            // Show latest location closest store on screen
            Store closestStore = getClosestStore();
            centerCurrentLocationWithClosestStoreOnScreen(closestStore);
        }
    }

    private void centerCurrentLocationWithClosestStoreOnScreen(@Nullable Store store) {

        if (mLastLocation != null && mGoogleMap != null && store != null && store.getLatitude() != null && store.getLongitude() != null) {
            // Reflects the store through the user's location, so the bounds are centered on the
            // user with the store at one edge. For example, user (0, 0) and store (1, 2) give a
            // reflected point (-1, -2), and the center of the bounds is (0, 0).
            LatLng reflectPosition = new LatLng(mLastLocation.getLatitude() * 2 - store.getLatitude(), mLastLocation.getLongitude() * 2 - store.getLongitude());
            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(store.getLatitude(), store.getLongitude())).include(reflectPosition).build();
            float fixedDensity = getApplicationContext().getResources().getDisplayMetrics().density;
            // Converts the padding from dp to pixels with the screen density.
            int padding = (int) (fixedDensity * MAP_PADDING);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            // newLatLngBounds without an explicit size needs the map view to have been laid out
            // already. When it has no width yet, the camera is left where it was.
            if (mMapLayout != null && mMapLayout.getWidth() > 0) {
                this.mGoogleMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Returns null when the location is unknown or no stores are loaded. It also returns null when
     * no store has both coordinates.
     */
    public Store getClosestStore() {

        Store closest = null;
        if (this.mLastLocation != null && ! CollectionUtils.isNullOrEmpty(this.mStores)) {
            float[] results = new float[1];
            float minimumDistance = Float.MAX_VALUE;
            double latitude = this.mLastLocation.getLatitude();
            double longitude = this.mLastLocation.getLongitude();
            for (Store store : this.mStores) {
                if (store.getLatitude() != null && store.getLongitude() != null) {
                    // distanceBetween writes the distance in meters into results[0], so a single
                    // array is reused for every store.
                    Location.distanceBetween(store.getLatitude(), store.getLongitude(), latitude, longitude, results);
                    // A strict comparison means the first store in list order wins a tie.
                    if (minimumDistance > results[0]) {
                        minimumDistance = results[0];
                        closest = store;
                    }
                }
            }
        }
        return closest;
    }

    private void retryLoadStores() {
        // Cancels the failed request before a new one starts, and leaves the error view for the
        // content view.
        safeStop(this.mStoresRepository);
        showContentView();
        loadStores();
    }

    private void moveMapCamera(LatLng latLng) {
        // A fixed zoom of 15 is used for both the user's location and a picked store. Callers must
        // make sure mGoogleMap is not null.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);

        this.mGoogleMap.animateCamera(update);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation needs the fine location permission. Without it, the request goes out,
        // and onFineLocationPermissionGranted reads the location after it is granted.
        if (ActivityCompat.checkSelfPermission(this, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderApi locator = LocationServices.FusedLocationApi;
            this.mLastLocation = locator.getLastLocation(mGoogleApiClient);
            if (this.mLastLocation != null) {
                moveMapCameraToLastLocationIfReady();
                // One location is enough, so the client is disconnected once a fix is read. With
                // no fix, it stays connected until onDestroy.
                mGoogleApiClient.disconnect();
            }
        } else {
            requestFineLocation();
        }
    }

    private void requestFineLocation() {
        // The system may show the rationale hint, but the request below is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_LOCATION)) {
            // Todo: Show rationale
        }
        ActivityCompat.requestPermissions(this, new String[]{ PERMISSION_LOCATION }, PERMISSIONS_REQUEST_FINE_LOCATION);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.e(LOG_TAG, "onConnectionSuspended");
        // A suspended client is not reconnected, so only a location already read stays usable.
        this.mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.e(LOG_TAG, "onConnectionFailed");
        this.mGoogleApiClient.disconnect();
    }

    private void moveMapCameraToLastLocationIfReady() {
        // Covers both arrival orders: the map may be ready before the location or after it.
        // Whichever comes second moves the camera.
        if (this.mGoogleMap != null && this.mLastLocation != null) {
            moveMapCamera(new LatLng(this.mLastLocation.getLatitude(), this.mLastLocation.getLongitude()));
        }
    }
}

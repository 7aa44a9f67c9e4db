/*
 * Exercises the store locator: the map screen with its markers and camera, store search, location
 * permission handling and the fallback when the store server cannot be reached. deviceAt sets the
 * device's last known location, and optionally the permission, before a screen opens. openStores
 * then waits until either markers or the error view appear. map fetches the GoogleMap through
 * getMapAsync and idles the looper so the callback has run, and marker, markers and visible read
 * its state. Search is reached through a for-result intent, and its result comes back via
 * receiveResult or callOnActivityResult; the final helpers drive StoreSearchActivity directly with
 * chosen stores and locations.
 */
package com.pellenia.pellenia.browse;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.StoreSearchActivity;
import com.pellenia.pellenia.activities.StoresActivity;
import com.pellenia.pellenia.models.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 stores on the map, J29 store search. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * The application whose permissions and location service the shadows change.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private static Location at(double latitude, double longitude) {
        // The GPS provider matches the one deviceAt registers the location under.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The device knows where it is, and the app may ask (allowed) or not. */
    private void deviceAt(double latitude, double longitude, boolean allowed) {
        // Permission is only ever granted here, never revoked, so a test that needs it denied must
        // call this before any grant.
        if (allowed) {
            shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The screen gets this location without any fix arriving, and it is set whether or not the
        // app may read it.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(latitude, longitude));
    }

    private static GoogleMap map(StoresActivity stores) {
        // A one-element array lets the lambda hand the map out; if the callback has not run after
        // idling, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) stores.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private static StoresActivity openStores() throws Exception {
        ShopFixture.server();
        StoresActivity stores = Robolectric.buildActivity(StoresActivity.class).setup().get();
        // Either outcome ends the wait, markers on success or the error container on failure, so
        // the caller must check which one happened.
        ShopFixture.waitFor(() -> !map(stores).getMarkers().isEmpty() || stores.findViewById(R.id.rootErrorContainer).isShown());
        return stores;
    }

    private static List<String> markers(GoogleMap map) {
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Each entry is "title / snippet", the store name and its address, in the order the
            // map returns its markers.
            markers.add(marker.getTitle() + " / " + marker.getSnippet());
        }
        return markers;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        // Failing with the title as the message makes a missing store easy to spot.
        throw new AssertionError(title);
    }

    private static boolean visible(GoogleMap map, Marker marker) {
        LatLngBounds region = map.getProjection().getVisibleRegion().latLngBounds;
        LatLng p = marker.getPosition();
        // A point counts as inside when both its latitude and its longitude lie between the
        // southwest and northeast corners of the visible bounds.
        return p.latitude >= region.southwest.latitude && p.latitude <= region.northeast.latitude
                && p.longitude >= region.southwest.longitude && p.longitude <= region.northeast.longitude;
    }

    /**
     * Expected markers for every map test, in the order the map holds them.
     */
    private static final List<String> ALL = Arrays.asList("Sucursal Centro / Florida 100, San Nicolás", "Sucursal Palermo / Av. Santa Fe 3253, Palermo",
            "Sucursal Plaza Italia / Av. Las Heras 3900, Palermo", "Sucursal Córdoba Centro / San Martín 50, Córdoba",
            "Sucursal Nueva Córdoba / Obispo Trejo 900, Córdoba");

    @Test
    public void storesShowOnTheMapWithTheNearestFramed() throws Exception {
        // The first visit asks for the location; once allowed, the map goes to the user.
        deviceAt(-31.4201, -64.1888, false);
        // Without permission the camera starts at latitude -34.603722 and the screen asks for fine
        // location.
        StoresActivity first = openStores();
        assertEquals(ALL, markers(map(first)));
        assertEquals("Sucursales", first.getSupportActionBar().getTitle().toString());
        assertEquals(-34.603722, map(first).getCameraPosition().target.latitude, 1e-6);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow, then calling onRequestPermissionsResult with the recorded
        // request code, stands for the user allowing access. The camera then moves to the device
        // at -31.4201 and my-location turns on.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        first.onRequestPermissionsResult(shadowOf(first).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(-31.4201, map(first).getCameraPosition().target.latitude, 1e-6);
        assertTrue(map(first).isMyLocationEnabled());

        // With permission from the start, the camera centers on the device and frames the nearest
        // store, while a farther store in the same city stays outside the view.
        deviceAt(-34.5889, -58.4306, true);
        StoresActivity stores = openStores();
        GoogleMap map = map(stores);
        assertEquals(ALL, markers(map));
        assertEquals(-34.5889, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-58.4306, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(visible(map, marker(map, "Sucursal Plaza Italia")));
        assertFalse(visible(map, marker(map, "Sucursal Palermo")));
        assertTrue(map.isMyLocationEnabled());

        // Clicking a marker selects it: it gets ic_marker and its info window, while the other
        // markers keep ic_marker_market.
        map.getOnMarkerClickListener().onMarkerClick(marker(map, "Sucursal Centro"));
        assertEquals(R.drawable.ic_marker, marker(map, "Sucursal Centro").getIcon().getResourceId());
        assertTrue(marker(map, "Sucursal Centro").isInfoWindowShown());
        assertEquals(R.drawable.ic_marker_market, marker(map, "Sucursal Palermo").getIcon().getResourceId());
    }

    @Test
    public void storesComeFromTheSavedListWhenTheServerFails() throws Exception {
        // Pointing the shop.host property elsewhere is what makes loading fail here; the working
        // address is saved so it can be put back.
        String host = ShopFixture.server().getAddress();
        try {
            System.setProperty("shop.host", "127.0.0.1:1");
            // With the server unreachable and nothing loaded before, the screen shows the error
            // text and a retry button.
            StoresActivity stores = openStores();
            assertEquals(Arrays.asList("No pudimos cargar las sucursales", "Intentá nuevamente en unos minutos.", "Reintentar"),
                    ShopFixture.shownTexts(stores.findViewById(R.id.rootErrorContainer)));
            // Restoring the host before Retry lets the same screen load and show every marker.
            System.setProperty("shop.host", host);
            stores.findViewById(R.id.childRetry).performClick();
            ShopFixture.waitFor(() -> !map(stores).getMarkers().isEmpty());
            assertEquals(ALL, markers(map(stores)));

            // After one successful load, a new screen opened with the server unreachable again
            // shows the stores already loaded and no error.
            System.setProperty("shop.host", "127.0.0.1:1");
            StoresActivity offline = openStores();
            assertEquals(ALL, markers(map(offline)));
            assertFalse(offline.findViewById(R.id.rootErrorContainer).isShown());
        } finally {
            // Restored in finally so a failed assertion cannot leave the property pointing
            // elsewhere for later tests.
            System.setProperty("shop.host", host);
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated fresh via getView; the address text carries the distance suffix
            // when a user location is known.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvStoreName)).getText() + " / " + ((TextView) row.findViewById(R.id.tvStoreAddress)).getText());
        }
        return rows;
    }

    /**
     * Depth-first walk over the view tree that returns the first SearchView found, or null when
     * there is none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(StoreSearchActivity search, String text, List<String> expected) throws Exception {
        ListView list = (ListView) search.findViewById(R.id.lvStores);
        // Passing false sets the query without submitting it, so the list filters as it would
        // while the user types.
        searchView(search.getWindow().getDecorView()).setQuery(text, false);
        // The adapter filters on a worker thread.
        ShopFixture.waitFor(() -> rows(list).equals(expected));
    }

    @Test
    public void storeSearchSortsByDistanceFiltersAndHighlightsTheChoice() throws Exception {
        deviceAt(-34.9214, -57.9545, true);
        StoresActivity stores = openStores();
        RoboMenu menu = new RoboMenu(stores);
        stores.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        stores.onOptionsItemSelected(menu.findItem(R.id.action_search));
        ShadowActivity.IntentForResult request = shadowOf(stores).getNextStartedActivityForResult();
        StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class, request.intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.lvStores);
        // Rows are sorted by exact distance: both Córdoba stores read 699 km, yet Nueva Córdoba
        // comes first, unlike its place in ALL, so rounding is only for display.
        assertEquals(Arrays.asList("Sucursal Centro / Florida 100, San Nicolás (a 52 km)", "Sucursal Palermo / Av. Santa Fe 3253, Palermo (a 56 km)",
                "Sucursal Plaza Italia / Av. Las Heras 3900, Palermo (a 57 km)", "Sucursal Nueva Córdoba / Obispo Trejo 900, Córdoba (a 699 km)",
                "Sucursal Córdoba Centro / San Martín 50, Córdoba (a 699 km)"), rows(list));
        // The query matches the accented "ó" and checks addresses as well as names; "palermo"
        // later finds Plaza Italia through its address.
        type(search, "córdoba", Arrays.asList("Sucursal Nueva Córdoba / Obispo Trejo 900, Córdoba (a 699 km)",
                "Sucursal Córdoba Centro / San Martín 50, Córdoba (a 699 km)"));
        // With no match the list is empty, and a message quotes the query.
        type(search, "xyz", new ArrayList<>());
        assertTrue(ShopFixture.shownTexts(search.getWindow().getDecorView()).contains("No encontramos resultados para \"xyz\""));
        type(search, "palermo", Arrays.asList("Sucursal Palermo / Av. Santa Fe 3253, Palermo (a 56 km)",
                "Sucursal Plaza Italia / Av. Las Heras 3900, Palermo (a 57 km)"));
        // Position 1 of the filtered list is Plaza Italia, and choosing it finishes the search
        // screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(search.isFinishing());
        // The result goes back with the original request intent so the pending request is found;
        // the chosen marker is then selected and the camera centered on it.
        shadowOf(stores).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        GoogleMap map = map(stores);
        Marker chosen = marker(map, "Sucursal Plaza Italia");
        assertEquals(R.drawable.ic_marker, chosen.getIcon().getResourceId());
        assertTrue(chosen.isInfoWindowShown());
        assertEquals(R.drawable.ic_marker_market, marker(map, "Sucursal Palermo").getIcon().getResourceId());
        assertEquals(chosen.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(chosen.getPosition().longitude, map.getCameraPosition().target.longitude, 1e-6);

        // A screen recreated while the search was open gets the choice before its map is ready.
        ActivityController<StoresActivity> recreated = Robolectric.buildActivity(StoresActivity.class).create().start();
        // This screen is only created and started, so its map is not ready when the result
        // arrives; the choice must be kept and applied once the markers exist.
        shadowOf(recreated.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        StoresActivity again = recreated.resume().visible().get();
        ShopFixture.waitFor(() -> !map(again).getMarkers().isEmpty());
        assertEquals(R.drawable.ic_marker, marker(map(again), "Sucursal Plaza Italia").getIcon().getResourceId());
    }

    @Test
    public void locationClientIsLetGoWithTheScreen() throws Exception {
        // Without the permission the client stays connected while the screen is up.
        ActivityController<StoresActivity> screen = Robolectric.buildActivity(StoresActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The private mGoogleApiClient field is read by reflection, so renaming that field breaks
        // this test.
        GoogleApiClient client = ReflectionHelpers.getField(screen.get(), "mGoogleApiClient");
        assertTrue(client.isConnected());
        // Pausing, stopping and destroying the screen must disconnect the client.
        screen.pause().stop().destroy();
        assertFalse(client.isConnected());
    }

    private static Store store(String name, Double latitude, Double longitude) {
        // The name fills the first two fields, and the row later shows the address as "Calle
        // <name> 1"; latitude and longitude may be null for a store with no location.
        return new Store(name, name, "Calle " + name, "1", null, null, null, latitude, longitude, null, null);
    }

    private static ListView searchList(ArrayList<Store> stores, Location userLocation) {
        // The stores are copied into a new list for the extra, and a null user location is passed
        // through as is.
        Intent intent = new Intent().putParcelableArrayListExtra(StoreSearchActivity.EXTRA_STORES, new ArrayList<>(stores))
                .putExtra(StoreSearchActivity.EXTRA_USER_LOCATION, userLocation);
        return (ListView) Robolectric.buildActivity(StoreSearchActivity.class, intent).setup().get().findViewById(R.id.lvStores);
    }

    @Test
    public void storesSortNearestFirstAndThoseWithoutLocationLast() {
        // With the user at -34.6, -58.37, stores sort nearest first with rounded kilometres: Cerca
        // 1, Medio 52, Lejos 648. Sin mapa has no location, so it goes last with no distance.
        ArrayList<Store> stores = new ArrayList<>(Arrays.asList(store("Lejos", -31.42, -64.19), store("Sin mapa", null, null),
                store("Cerca", -34.60, -58.38), store("Medio", -34.92, -57.95)));
        assertEquals(Arrays.asList("Cerca / Calle Cerca 1 (a 1 km)", "Medio / Calle Medio 1 (a 52 km)", "Lejos / Calle Lejos 1 (a 648 km)",
                "Sin mapa / Calle Sin mapa 1"), rows(searchList(stores, at(-34.6, -58.37))));
        // Without a user location no distances are shown and the input order is kept.
        assertEquals(Arrays.asList("Lejos / Calle Lejos 1", "Sin mapa / Calle Sin mapa 1", "Cerca / Calle Cerca 1", "Medio / Calle Medio 1"),
                rows(searchList(stores, null)));

        // A store without a location can't be shown on the map.
        ListView list = searchList(stores, at(-34.6, -58.37));
        // Choosing the store without coordinates keeps the search open and shows a location error
        // instead of returning the store.
        list.performItemClick(list.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        Activity search = (Activity) list.getContext();
        assertFalse(search.isFinishing());
        assertTrue(ShopFixture.shownTexts(search.getWindow().getDecorView()).contains("No pudimos obtener tu ubicación."));
    }
}

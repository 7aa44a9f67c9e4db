/*
 * Lets the user choose a pickup store during checkout by showing the stores passed in the
 * launching intent as map markers, as pages of a horizontal pager and in a searchable list. The
 * current choice is held in mSelectedPickup and matched to list entries by store id, ignoring
 * case. Marker taps, pager swipes, previous/next requests from the page fragments and picks from
 * the search list all update it, then redraw markers and re-sync the pager and camera. Map work
 * waits for the asynchronous onMapReady callback. The map and search panels swap visibility based
 * on the query and focus, and on validation the chosen store is copied into the checkout form
 * before payment opens.
 */
package com.pellenia.pellenia.activities.checkout.delivery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.adapters.checkout.MapPickupStoreAdapter;
import com.pellenia.pellenia.external.validator.AbstractValidate;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.delivery.MapPickupStoreFragment;
import com.pellenia.pellenia.models.MarkersMapper;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.MapUtils;
import com.pellenia.pellenia.utils.ScreenUtils;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.ViewPagerContainer;
import com.pellenia.pellenia.views.checkout.PickupSearchDrawable;
import com.pellenia.pellenia.views.checkout.PickupSearchDrawer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class PickupMapSelectionActivity extends StepActivity implements OnMapReadyCallback, MapPickupStoreFragment.MapPickupStorePagerFragmentListener, MapPickupStoreFragment.MapPickupStoreOpenerFragmentListener, SearchView.OnQueryTextListener {

    /**
     * Intent key for the list of Pickup parcelables, read into mPickups by restoreInstance.
     */
    public static final String EXTRA_PICKUPS = "EXTRA_PICKUPS";
    /**
     * Serves two roles: the intent extra with the initially selected pickup, and the saved-state
     * key that keeps the user's choice across recreation.
     */
    public static final String EXTRA_SELECTED_PICKUP = "EXTRA_SELECTED_PICKUP";

    private static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 1;
    private List<Pickup> mPickups;

    @NonNull
    private final MarkersMapper<Pickup> mMarkers = new MarkersMapper<>();

    @Nullable
    private ViewHolder mViewHolder;

    private MapPickupStoreAdapter mPickupAdapter;
    /**
     * May be an object from the intent or saved state that is not itself in mPickups, which is why
     * lookups go by store id and never by identity.
     */
    private Pickup mSelectedPickup;

    @Nullable
    private PickupSearchDrawable mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar lToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(lToolbar);
        SupportMapFragment lMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so until then every map call is skipped by the googleMap null
        // checks.
        lMapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the pager gets a fresh adapter and listener each time.
        showStoreList();
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_pickup_selection;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the selection is saved; the pickup list is read from the intent again on restore.
        outState.putParcelable(EXTRA_SELECTED_PICKUP, mSelectedPickup);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void didLoadLayout() {
        super.didLoadLayout();
        // The drawer is made first because setupViews takes the search list adapter from it, and
        // the holder must exist before listeners are attached to its views.
        mDrawer = new PickupSearchDrawer(this);
        mDrawer.setPickups(mPickups);
        mViewHolder = new ViewHolder();
        setupViews(mViewHolder, mDrawer);
        createValidators();
        createListeners(mViewHolder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onFineLocationPermissionGranted();
                }
                break;
            default:
                break;
        }
    }

    private void onFineLocationPermissionGranted() {
        // The permission is checked again because setMyLocationEnabled needs it; if the map is not
        // ready yet nothing happens here, and onMapReady makes its own check later.
        if (ActivityCompat.checkSelfPermission(this, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED && mViewHolder != null && mViewHolder.googleMap != null) {
            mViewHolder.googleMap.setMyLocationEnabled(true);
        }
    }

    private void createListeners(@NonNull final ViewHolder pHolder) {
        pHolder.searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a row of the drawer's filtered adapter, not an index into mPickups,
                // so the drawer resolves it.
                onPickupSelected(position);
            }
        });
    }

    private void onPickupSelected(int position) {
        if (mDrawer != null) {
            mDrawer.selectPickupAtPosition(position);
            mSelectedPickup = mDrawer.getSelectedPickup();
            // Dropping the drawer's filter means the next search starts from the full list.
            mDrawer.setQuery(null);
            hideSoftKeyboard();
            showCurrentSelectedStore();
            // Animated, unlike the instant jump used when markers are first shown.
            goToSelectedMarker(true);
            if (mViewHolder != null) {
                clearSearchQuery(mViewHolder.searchView);
                mViewHolder.searchView.clearFocus();
            }
            showMap();
        }
    }

    private void setupViews(@NonNull ViewHolder pViewHolder, @NonNull PickupSearchDrawable pDrawer) {
        pViewHolder.pickupPagerContainer.setViewPagerMaxWidth(ScreenUtils.getScreenWidthInPixels(getWindowManager()));
        setupSearchView(pViewHolder);
        setupSearchList(pViewHolder, pDrawer);
    }

    private void setupSearchList(@NonNull ViewHolder pViewHolder, @NonNull PickupSearchDrawable pDrawer) {
        pViewHolder.searchList.setAdapter(pDrawer.getPickupSearchAdapter());
    }

    private void setupSearchView(@NonNull ViewHolder pViewHolder) {
        pViewHolder.searchView.setQueryHint(getString(R.string.search_pickup));
        pViewHolder.searchView.setFocusable(true);
        pViewHolder.searchView.setIconifiedByDefault(false);
        pViewHolder.searchView.setOnQueryTextListener(this);
        // Gaining focus always opens the search panel; losing it lets updateFormInputs decide from
        // the current query.
        pViewHolder.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSearch();
                } else {
                    updateFormInputs();
                }
            }
        });
    }

    private void createValidators() {
        mValidator = new FormValidator();

        mValidator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                // Passes only once the checkout form holds a pickup store; no source view is
                // returned, so nothing in this screen is tied to the rule.
                return getCheckout() != null && getCheckout().getDelivery().getPickup().getStore() != null;
            }

            @Nullable
            @Override
            public View getSourceView() {
                return null;
            }
        });
    }

    @Override
    @Nullable
    protected StepProductDetailFragment getCartDetailFragment() {
        return null;
    }

    @Override
    protected void restoreInstance(@Nullable Bundle savedInstanceState) {
        // The list always comes from the intent, while the selection prefers saved state over the
        // intent so a recreated screen keeps the user's last choice.
        mPickups = getIntent().getParcelableArrayListExtra(EXTRA_PICKUPS);
        if (savedInstanceState != null) {
            mSelectedPickup = savedInstanceState.getParcelable(EXTRA_SELECTED_PICKUP);
        } else {
            mSelectedPickup = getIntent().getParcelableExtra(EXTRA_SELECTED_PICKUP);
        }
    }

    @Override
    protected void saveInputs(CheckoutForm pForm) {
        pForm.getDelivery().setType(Delivery.DeliveryType.PICKUP);
        // Copies store, deferred flag and date from the chosen pickup into the form, after marking
        // delivery as pickup.
        pForm.getDelivery().getPickup().setStore(mSelectedPickup.getStore(), mSelectedPickup.isDeferred(), mSelectedPickup.getDate());
    }

    @Override
    protected void onCheckoutValidated() {
        if (getCheckout() != null) {
            // Marks the delivery step as done once the form has passed validation.
            getCheckout().getDelivery().setCompleted(true);
        }
    }

    @Override
    @Nullable
    protected Intent createNextActivityIntent() {
        return new Intent(this, PaymentActivity.class);
    }

    @Override
    protected void updateFormInputs() {
        if (mDrawer != null) {
            // The map shows only when StringUtils.isNotEmpty reports no last query and the search
            // view lacks focus (or there is no holder); a non-empty query or a focused field keeps
            // search open.
            if (!StringUtils.isNotEmpty(mDrawer.getLastQuery()) && (mViewHolder == null || !mViewHolder.searchView.hasFocus())) {
                showMap();
            } else {
                showSearch();
            }
        } else {
            showMap();
        }
    }

    private void showMarkers() {
        putMarkersIntoMap();
        // Jumps the camera without animation, suited to the first display.
        goToSelectedMarker(false);
    }

    private void goToSelectedMarker(boolean pMoved) {
        if (mMarkers.hasMarkers() && mViewHolder != null && mViewHolder.googleMap != null) {
            // Index of the entry in mPickups whose store id matches the selection, or -1, in which
            // case the camera stays put; the zoom level is 15.
            int lSelectedIndex = getSelectedStoreIndex();
            if (lSelectedIndex != -1) {
                Pickup lFoundStore = mPickups.get(lSelectedIndex);
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lFoundStore.getStorePosition(), 15);
                if (pMoved) {
                    mViewHolder.googleMap.animateCamera(cu);
                } else {
                    mViewHolder.googleMap.moveCamera(cu);
                }
            }
        }
    }

    private void putMarkersIntoMap() {
        // Emptied even when the map is not ready, so no marker from an earlier map stays linked.
        mMarkers.clear();

        if (mViewHolder != null && mViewHolder.googleMap != null) {
            // Removes every marker already drawn, so redrawing after each selection change does
            // not stack duplicates.
            mViewHolder.googleMap.clear();

            Pickup lMatchedPickup = getPickupForSelectedStore();

            for(Pickup lPickup : CollectionUtils.safeIterable(mPickups)) {
                // Pickups without a position get no marker and so can't be tapped on the map,
                // though the pager still shows them.
                if (lPickup.getStorePosition() != null) {
                    int lResId = R.drawable.ic_marker_market;
                    // Identity comparison is enough here because lMatchedPickup is taken from
                    // mPickups itself; the match gets the highlighted icon, all others the plain
                    // one.
                    if (lMatchedPickup == lPickup) {
                        lResId = R.drawable.ic_marker;
                    }
                    Marker lMarker = mViewHolder.googleMap.addMarker(new MarkerOptions().position(lPickup.getStorePosition()).icon((BitmapDescriptorFactory.fromResource(lResId))));
                    mMarkers.add(lMarker, lPickup);
                }
            }
        }
    }

    private void showStoreList() {
        // The adapter is created before it is filled, and the pager is moved to the selected store
        // only once it has pages.
        createListAdapter();
        updateListElements();
        showCurrentSelectedStore();
    }

    private void showCurrentSelectedStore() {
        if (CollectionUtils.isNotEmpty(mPickups) && mViewHolder != null) {
            int lIndex = getSelectedStoreIndex();
            if (lIndex != -1) {
                // When this changes the page, the pager fires onPageSelected, which updates the
                // selection, moves the camera and redraws markers.
                mViewHolder.pickupPager.setCurrentItem(lIndex);
            }
        }
    }

    private void updateListElements() {
        // A null or empty list leaves the new adapter without stores.
        if (CollectionUtils.isNotEmpty(mPickups)) {
            mPickupAdapter.setStores(mPickups);
            mPickupAdapter.notifyDataSetChanged();
        }
    }

    private void createListAdapter() {
        if (mViewHolder != null) {
            mPickupAdapter = new MapPickupStoreAdapter(getSupportFragmentManager());
            mViewHolder.pickupPager.setAdapter(mPickupAdapter);
            // Each resume comes here, so the previous listener is dropped before the new one.
            mViewHolder.pickupPager.clearOnPageChangeListeners();
            mViewHolder.pickupPager.addOnPageChangeListener(createPageChangeListener());
        }
    }

    @NonNull
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selection and camera change first, then markers are redrawn so the highlighted
                // icon follows the page.
                onStoreSelected(position);
                putMarkersIntoMap();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    private void onStoreSelected(int position) {
        if (mViewHolder != null && mViewHolder.googleMap != null) {
            // position is a pager index, which matches mPickups because the adapter was given that
            // same list; the selection changes here only when the map is ready.
            Pickup lPickup = mPickups.get(position);
            mSelectedPickup = lPickup;
            if (lPickup.getStorePosition() != null && mViewHolder != null) {
                // MapUtils builds the camera update from the current map, the map view's measured
                // size and the store's position.
                CameraUpdate lCameraUpdate = MapUtils.getCameraUpdateIncludingNewPointIfNeeded(mViewHolder.googleMap, mViewHolder.mapView.getMeasuredWidth(),
                        mViewHolder.mapView.getMeasuredHeight(), lPickup.getStorePosition());
                mViewHolder.googleMap.animateCamera(lCameraUpdate);
            }
        }
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "CheckoutDeliveryPickupMap";
    }

    @Override
    public void onMapReady(GoogleMap pGoogleMap) {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }

        mViewHolder.googleMap = pGoogleMap;

        if (mViewHolder.googleMap != null) {

            // Bottom padding equal to the pager height keeps map controls and the camera centre
            // clear of the pager laid over the map.
            mViewHolder.googleMap.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.checkout_delivery_view_pager_height));

            if (ActivityCompat.checkSelfPermission(this, PERMISSION_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mViewHolder.googleMap.setMyLocationEnabled(true);
            } else {
                // The user's answer arrives in onRequestPermissionsResult, which enables the
                // location layer if granted.
                requestFineLocation();
            }

            goToSelectedMarker(false);

            createMapListeners(mViewHolder.googleMap);

            // Draws the markers and then jumps the camera to the selected store.
            showMarkers();
        }
    }

    private void requestFineLocation() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{ PERMISSION_LOCATION }, PERMISSIONS_REQUEST_FINE_LOCATION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{ PERMISSION_LOCATION }, PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    private void createMapListeners(@NonNull GoogleMap pGoogleMap) {
        pGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map skips its default centring and info
                // window; false lets the default run.
                return onMarkerSelected(marker);
            }
        });
    }

    private boolean onMarkerSelected(Marker pMarker) {
        boolean lResult = false;
        if (mMarkers.hasMarkers() && CollectionUtils.isNotEmpty(mPickups)) {
            // Null for a marker the mapper does not know, which leaves the tap to the map's
            // default handling.
            Pickup lFoundStore = mMarkers.getModel(pMarker);
            if (lFoundStore != null) {
                mSelectedPickup = lFoundStore;
                putMarkersIntoMap();
                // Moves the pager to the chosen store, and that page change animates the camera to
                // it.
                showCurrentSelectedStore();
                lResult = true;
            }
        }

        return lResult;
    }

    /**
     * Returns -1 when nothing is selected, the list is null or empty, or no entry has the selected
     * store id; ids that differ only in letter case count as the same store.
     */
    public int getSelectedStoreIndex() {
        int lResult = -1;
        if (mSelectedPickup != null && CollectionUtils.isNotEmpty(mPickups)) {
            Pickup lPickup = getPickupForSelectedStore();
            if (lPickup != null) {
                lResult = mPickups.indexOf(lPickup);
            }
        }
        return lResult;
    }

    private Pickup getPickupForSelectedStore() {
        return CollectionUtils.findFirstThatMatches(mPickups, new CollectionUtils.Finder<Pickup>() {
            @Override
            public boolean find(Pickup pObj) {
                // Both store ids must be non-null to match, and when several entries share an id
                // the first one wins.
                return pObj.getStore() != null && mSelectedPickup != null && mSelectedPickup.getStoreId() != null &&
                        mSelectedPickup.getStoreId().equalsIgnoreCase(pObj.getStore().getId());
            }
        });
    }

    @Override
    @Nullable
    protected ScrollView getScrollView() {
        return null;
    }

    @Override
    public void onShowPreviousPickupRequested() {
        // The page fragments ask for the neighbouring store, one page back here and one forward
        // below.
        movePage(-1);
    }

    @Override
    public void onShowNextPickupRequested() {
        movePage(+1);
    }

    private void movePage(int pDelta) {
        if (mViewHolder != null) {
            // The target is the current page plus the delta, for example page 3 with -1 gives page
            // 2; selection and markers are updated before the pager moves.
            int lTargetPage = mViewHolder.pickupPager.getCurrentItem() + pDelta;
            onStoreSelected(lTargetPage);
            putMarkersIntoMap();
            mViewHolder.pickupPager.setCurrentItem(lTargetPage);
        }
    }

    @Override
    public void onOpenPickupRequested() {
        // Animates the camera back to the selected store.
        goToSelectedMarker(true);
    }

    @Nullable
    @Override
    public ViewGroup getAnimationRootView() {
        return null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mDrawer != null) {
            // Every change of text refilters the drawer and then picks the panel to show;
            // returning true marks the change as handled.
            mDrawer.setQuery(newText);
            updateFormInputs();
        }

        return true;
    }

    private void showSearch() {
        if (mDrawer != null) {
            // The drawer gets the full list again and rebuilds its adapter before the list is
            // redrawn.
            mDrawer.setPickups(mPickups);
            mDrawer.updatePickupSearchAdapter();
            mDrawer.getPickupSearchAdapter().notifyDataSetChanged();
            if (mViewHolder != null) {
                // The empty-result view follows the drawer's filtered list, and its message is
                // updated whether or not it is visible.
                if (mDrawer.isPickupListEmpty()) {
                    mViewHolder.emptySearchView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.emptySearchView.setVisibility(View.GONE);
                }
                mViewHolder.emptySearchView.setText(mDrawer.getNoSearchMessage());
            }
        }

        setContentVisibility(View.GONE, View.VISIBLE);
    }

    private void showMap() {
        setContentVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * Takes View visibility constants for the map and search containers; the callers in this class
     * always show one and hide the other.
     */
    private void setContentVisibility(int pShowMap, int pShowSearch) {
        if (mViewHolder != null) {
            mViewHolder.mapContainer.setVisibility(pShowMap);
            mViewHolder.searchContainer.setVisibility(pShowSearch);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search panel first, clearing the query and keyboard; only with the
        // map showing does it leave the screen.
        if (mViewHolder != null && mViewHolder.searchContainer.getVisibility() == View.VISIBLE) {
            showMap();
            // The drawer's filter is reset too, as on a pick, so the next search starts from the
            // full list.
            if (mDrawer != null) {
                mDrawer.setQuery(null);
            }
            clearSearchQuery(mViewHolder.searchView);
            hideSoftKeyboard(mViewHolder.searchView);
        } else {
            super.onBackPressed();
        }
    }

    private void clearSearchQuery(@NonNull SearchView pSearchView) {
        // The listener is detached so clearing the text does not call onQueryTextChange, which
        // would refilter and might reopen search, and is then attached again.
        pSearchView.setOnQueryTextListener(null);
        pSearchView.setQuery(null, false);
        pSearchView.setOnQueryTextListener(this);
    }

    /**
     * Field initialisers look up views when the holder is built, so it must be created after the
     * content view exists.
     */
    private class ViewHolder {

        private final View mapContainer = findViewById(R.id.rlMapContainer);
        private final View searchContainer = findViewById(R.id.rlSearchContainer);
        private final ListView searchList = (ListView) findViewById(R.id.lvSearch);
        private final ViewPagerContainer pickupPagerContainer = (ViewPagerContainer) findViewById(R.id.vpcStoresPagerContainer);
        private final SearchView searchView = (SearchView) findViewById(R.id.svSearchPickups);
        @Nullable
        private GoogleMap googleMap;
        private ViewPager pickupPager = (ViewPager) findViewById(R.id.vpStoresPager);
        private final TextView emptySearchView = (TextView) findViewById(R.id.tvNoSearch);
        /**
         * The map fragment's root view, whose measured size onStoreSelected uses to compute the
         * camera update.
         */
        private final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

    }

}

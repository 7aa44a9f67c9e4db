/*
 * Store picker. It takes a list of stores and an optional user location from intent extras. When a
 * location and stores are present, it sorts the stores by distance. It then shows them in a list
 * that the adapter filters as the search text changes. Tapping a store that has a valid location
 * returns it to the caller under EXTRA_SELECTED_STORE with RESULT_OK and closes the screen. If the
 * intent has no extras, the adapter is never created.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.StoresAdapter;
import com.pellenia.pellenia.models.Store;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreSearchActivity extends ChildActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener  {
    public static final String EXTRA_SELECTED_STORE = "EXTRA_SELECTED_STORE";
    public static final String EXTRA_STORES = "EXTRA_STORES";
    public static final String EXTRA_USER_LOCATION = "EXTRA_USER_LOCATION";

    private TextView mEmptyListView;
    private ArrayList<Store> mStores;
    private Location mLocation;
    private SearchView mSearchView;
    private ListView mListViewStores;
    private StoresAdapter mStoresAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search);

        mListViewStores = (ListView) findViewById(R.id.lvStores);
        mListViewStores.setOnItemClickListener(this);
        mEmptyListView = (TextView) findViewById(R.id.tvEmptyAutocomplete);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mStores = extras.getParcelableArrayList(EXTRA_STORES);
            mLocation = extras.getParcelable(EXTRA_USER_LOCATION);

            // Sorting happens only when there is a location to measure from and at least one
            // store.
            if (mLocation != null && CollectionUtils.isNotEmpty(mStores)) {
                Collections.sort(mStores, new Comparator<Store>() {
                    @Override
                    public int compare(Store lhs, Store rhs) {
                        // Stores without a valid location count as infinitely far away. For
                        // example, stores at 500 m, with no location, and at 120 m are ordered 120
                        // m, 500 m, then the one with no location.
                        float lhsDistance = Float.MAX_VALUE;
                        float rhsDistance = Float.MAX_VALUE;

                        if (lhs.hasValidLocation()) {
                            lhsDistance = mLocation.distanceTo(lhs.getLocation());
                        }

                        if (rhs.hasValidLocation()) {
                            rhsDistance = mLocation.distanceTo(rhs.getLocation());
                        }

                        // Compares the floats directly, so small differences such as 0.4 m still
                        // decide the order. Ties return 0.
                        return lhsDistance < rhsDistance ? -1 : lhsDistance > rhsDistance ? 1 : 0;
                    }
                });
            }

            loadStores();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setupSearchView();

        return true;
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.search_stores));
        mSearchView.setFocusable(true);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.requestFocusFromTouch();
    }

    private void loadStores() {
        mStoresAdapter = new StoresAdapter(this, mStores, mLocation);
        mListViewStores.setAdapter(mStoresAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // The filter runs asynchronously and reports the number of matching stores to the listener
        // when it finishes.
        mStoresAdapter.getFilter().filter(newText, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // A search with no matches is tracked whether or not the empty view exists.
                if (count == 0) {
                    trackEvent(new TrackingEvent("Stores", "AutocompleteNotFound", newText));
                }
                if (mEmptyListView != null) {
                    if (count == 0) {
                        mEmptyListView.setText(getString(R.string.autocomplete_empty, newText));
                        mEmptyListView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        return true;
    }

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "SearchStore";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's current, filtered contents.
        Store store = mStoresAdapter.getItem(position);

        trackEvent(new TrackingEvent("Stores", "AutocompleteTap", store.getName()));
        // Only stores with a valid location are returned. Otherwise a snackbar explains the error
        // and the screen stays open.
        if (store.hasValidLocation()) {
            Intent returnIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putParcelable(EXTRA_SELECTED_STORE, store);
            returnIntent.putExtras(extras);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_store_location), Snackbar.LENGTH_LONG).show();
        }
    }
}

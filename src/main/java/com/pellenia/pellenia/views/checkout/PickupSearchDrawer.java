/*
 * Keeps the pickup store list for the checkout pickup search, narrows it by a typed query and
 * tracks which visible entry the user picked. setPickups and setQuery both store their input and
 * rerun filter, which rebuilds filteredPickups. updatePickupSearchAdapter must then be called to
 * copy that list into the adapter the view shows. Positions passed to selectPickupAtPosition index
 * filteredPickups, so they line up with the adapter only after that copy.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.checkout.ListPickupStoreAdapter;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maneja la informacion necesaria para Form / View
 */
public class PickupSearchDrawer implements PickupSearchDrawable {

    @NonNull
    private final Context context;
    @NonNull
    private ListPickupStoreAdapter searchAdapter;
    @NonNull
    private List<Pickup> filteredPickups;
    @Nullable
    private List<Pickup> pickups;
    @Nullable
    private Pickup selectedPickup;
    @Nullable
    private String mLastQuery;

    public PickupSearchDrawer(@NonNull final Context context) {
        this.context = context;
        // Starts as an immutable empty list. filter replaces it with a fresh ArrayList before any
        // add, so this initial list is never written to.
        filteredPickups = Collections.emptyList();
        searchAdapter = new ListPickupStoreAdapter(context, 0);
    }

    @Override
    public void setPickups(@Nullable final List<Pickup> pickups) {
        this.pickups = pickups;
        filter();
        // Cleared after filtering because a new list gives old positions a different meaning.
        // setQuery refilters without clearing it.
        selectedPickup = null;
    }

    @Override
    public void selectPickupAtPosition(final int position) {
        selectedPickup = CollectionUtils.safeGet(filteredPickups, position);
    }

    @Override
    public boolean hasSelectedPickup() {
        return selectedPickup != null;
    }

    @Override
    @NonNull
    public List<Pickup> getUnfilteredPickups() {
        return CollectionUtils.safeList(pickups);
    }

    @Override
    @Nullable
    public Pickup getSelectedPickup() {
        return selectedPickup;
    }

    @Override
    public void setQuery(@Nullable final String query) {
        mLastQuery = query;
        filter();
    }

    private void filter() {
        if (StringUtils.isNotEmpty(mLastQuery)) {
            filteredPickups = new ArrayList<>();
            // Each pickup is tested against the stored query, so query "centro" keeps a store
            // named "Sucursal Centro".
            for (final Pickup p : CollectionUtils.safeIterable(pickups)) {
                addPickupIfMatch(p, mLastQuery);
            }
        } else {
            // Without query text the whole list passes through unfiltered, and nothing is added to
            // it.
            filteredPickups = CollectionUtils.safeList(pickups);
        }
    }

    @Override
    @Nullable
    public String getLastQuery() {
        return mLastQuery;
    }

    @Override
    @NonNull
    public ArrayAdapter<Pickup> getPickupSearchAdapter() {
        return searchAdapter;
    }

    @Override
    public void updatePickupSearchAdapter() {
        searchAdapter.clear();
        searchAdapter.addAll(filteredPickups);
    }

    @Override
    public boolean isPickupListEmpty() {
        return filteredPickups.isEmpty();
    }

    @Override
    @Nullable
    public String getNoSearchMessage() {
        // Embeds the query in the no-results string only when a query is set, and returns null
        // otherwise.
        return StringUtils.isNotEmpty(mLastQuery) ?
                context.getResources().getString(R.string.checkout_delivery_pickup_no_search, mLastQuery) : null;
    }

    private void addPickupIfMatch(@NonNull final Pickup pickup, @NonNull final String query) {
        // Compares case-insensitively on the store name first, then the address. The else-if adds
        // a pickup once even when both match, and a pickup with no store is never added.
        if (pickup.getStore() != null && pickup.getStore().getName().toLowerCase().contains(query.toLowerCase())) {
            filteredPickups.add(pickup);
        } else if (pickup.getStore() != null && pickup.getStore().getAddress().toLowerCase().contains(query.toLowerCase())) {
            filteredPickups.add(pickup);
        }
    }
}

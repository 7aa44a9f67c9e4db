/*
 * Contract for searching pickup points: keeps the full pickup list and the last query, feeds an
 * ArrayAdapter for the view, gives a message for an empty search, and tracks the pickup chosen by
 * position.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.pellenia.pellenia.models.checkout.network.Pickup;

import java.util.List;

public interface PickupSearchDrawable {

    void setPickups(@Nullable List<Pickup> pickups);

    @NonNull
    List<Pickup> getUnfilteredPickups();

    void setQuery(@Nullable String query);

    boolean isPickupListEmpty();

    void updatePickupSearchAdapter();

    @Nullable
    String getNoSearchMessage();

    void selectPickupAtPosition(int position);

    boolean hasSelectedPickup();

    @Nullable
    Pickup getSelectedPickup();

    @Nullable
    String getLastQuery();

    @NonNull
    ArrayAdapter<Pickup> getPickupSearchAdapter();
}

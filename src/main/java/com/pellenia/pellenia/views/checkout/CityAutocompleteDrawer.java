/*
 * Wraps a City so that a list displaying items through toString shows its label while still
 * handing back the City on selection.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.City;

public class CityAutocompleteDrawer {
    @NonNull
    private final City city;

    public CityAutocompleteDrawer(@NonNull final City city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return city.getLabel();
    }

    @NonNull
    public City getCity() {
        return city;
    }
}

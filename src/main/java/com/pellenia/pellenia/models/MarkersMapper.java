package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class used for associating a Google Maps Marker with a given model and viceversa
 * (and also perform some queries in the list of models)
 *
 */
public class MarkersMapper<T> {

    /**
     * models keeps insertion order for indexOf; modelMap gives lookup by marker id.
     */
    @NonNull private final List<T> models = new ArrayList<>();
    @NonNull private final Map<String, T> modelMap = new HashMap<>();

    public void clear() {
        modelMap.clear();
        models.clear();
    }

    /**
     * Creates an association between the given model and the marker
     */
    public void add(@NonNull final Marker marker, @NonNull final T model) {
        // Adding a marker id again replaces its map entry, but the model is still appended to the
        // list.
        modelMap.put(marker.getId(), model);
        models.add(model);
    }

    /**
     * Returns the model associated with the marker
     */
    @Nullable
    public T getModel(@Nullable final Marker marker) {
        return marker == null? null : modelMap.get(marker.getId());
    }

    /**
     * Returns the index of the given model
     */
    public int indexOf(@NonNull final T model) {
        // Matches with equals and returns the first occurrence. Returns -1 when the model is
        // absent.
        return CollectionUtils.isNotEmpty(models) ? models.indexOf(model) : -1;
    }

    public boolean hasMarkers() {
        return CollectionUtils.isNotEmpty(modelMap.values());
    }

}

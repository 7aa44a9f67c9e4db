/*
 * Lets a checkout input adapter back an AutoCompleteTextView whose suggestions are fetched
 * elsewhere. The owner swaps in new elements with setElements. The filter never narrows them; it
 * only reports the current count and refreshes the list.
 */
package com.pellenia.pellenia.adapters.checkout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

/**
 * Suggestions of an AutoCompleteTextView. The elements come already searched by the server, so
 * the filter keeps them all.
 */
public abstract class AutocompleteInputDialogAdapter<T> extends InputDialogAdapter<T> implements Filterable {

    public AutocompleteInputDialogAdapter(Context context, @Nullable List<T> elements) {
        super(context, elements);
    }

    /**
     * Replaces the elements; callers follow it with notifyDataSetChanged.
     */
    public void setElements(@Nullable List<T> elements) {
        mElements = elements;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on the filter's worker thread and only reports how many elements exist.
                // results.values stays unset because publishResults never reads it.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}

/*
 * Reuses the autocomplete adapter's rows for the recent searches list; updateRecentSearchItems
 * only forwards the items to updateAutocompleteItems.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;

import com.pellenia.pellenia.models.SearchItem;

import java.util.List;

/**
 * Feeds the recent searches to a list, one label per row, in the same rows as the suggestions.
 */
public class RecentSearchItemsAdapter extends AutocompleteAdapter {

    public RecentSearchItemsAdapter(Context context) {
        super(context);
    }

    public void updateRecentSearchItems(List<SearchItem> searchItems) {
        updateAutocompleteItems(searchItems);
    }
}

/*
 * Keeps two bounded recent-history lists in the HISTORY preferences file: viewed product xids as
 * one comma-joined string, and search items as a JSON array. Each add method reads the current
 * list through the matching getter and ignores an entry already present. Otherwise it drops the
 * oldest entry when the list is full, appends the new one at the end and writes the whole list
 * back. Public methods are synchronized on the instance, so an add's read-modify-write is not
 * interleaved with another call on the same object.
 */
package com.pellenia.pellenia.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.SearchItem;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
*The HistoryRepositoryImpl is used to store product views and searched items using SharedPreferences.
*/
public class HistoryRepositoryImpl implements HistoryRepository {
    private static final String PREFS_NAME = "HISTORY";
    //region RECENT_VIEWED_PRODUCTS
    private static final String RECENT_VIEWED_PRODUCTS = "RECENT_VIEWED_PRODUCTS";
    /**
     * Capacity of the product list; once the list holds this many, adding a new xid evicts index
     * 0.
     */
    private static final int MAX_RECENT_VIEWED_PRODUCTS = 10;
    private static final String SEPARATOR = ",";
    private static final String RECENT_SEARCH = "RECENT_SEARCH";
    /**
     * Capacity of the search list, applied the same way as for products.
     */
    private static final int MAX_RECENT_SEARCH = 10;

    @Override
    public synchronized List<String> getProductXids(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A missing key yields a new empty list instead of parsing an empty string.
        return sharedPreferences.contains(RECENT_VIEWED_PRODUCTS)
                ? StringUtils.getList(sharedPreferences.getString(RECENT_VIEWED_PRODUCTS, ""), SEPARATOR)
                : new ArrayList<String>();
    }

    @Override
    public synchronized List<SearchItem> getRecentItems(@NonNull Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        List<SearchItem> recentItems = new ArrayList<>();
        if (sharedPreferences.contains(RECENT_SEARCH)) {
            Gson gson = new Gson();
            // Gson returns null for an empty string, which the check below turns into an empty
            // list.
            SearchItem[] itemsArray = gson.fromJson(sharedPreferences.getString(RECENT_SEARCH, ""), SearchItem[].class);
            if (itemsArray != null) {
                recentItems = new ArrayList<>(Arrays.asList(itemsArray));
            }
        }

        return recentItems;
    }

    @Override
    public synchronized void addProductXid(@NonNull Context context, @NonNull String productXid) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        List<String> productXids = getProductXids(context);
        // Duplicates are not moved to the end, so re-viewing a product keeps its old position.
        // Example: with ten xids a to j stored, adding k removes a and stores b..k, while adding c
        // changes nothing.
        if (!productXids.contains(productXid)) {
            if (productXids.size() >= MAX_RECENT_VIEWED_PRODUCTS) {
                productXids.remove(0);
            }

            productXids.add(productXid);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(RECENT_VIEWED_PRODUCTS, StringUtils.join(productXids, SEPARATOR));
            editor.apply();
        }
    }

    @Override
    public synchronized void addRecentItem(@NonNull Context context, @NonNull SearchItem recentSearch) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        List<SearchItem> recentItems = getRecentItems(context);
        // Membership relies on SearchItem's equals, so what counts as a repeat search is decided
        // there.
        if (!recentItems.contains(recentSearch)) {
            if (recentItems.size() >= MAX_RECENT_SEARCH) {
                recentItems.remove(0);
            }

            recentItems.add(recentSearch);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String recentItemsJson = gson.toJson(recentItems);
            editor.putString(RECENT_SEARCH, recentItemsJson);
            editor.apply();
        }
    }

    @Override
    public synchronized void removeAllProductXids(@NonNull Context context) {
        removeAll(context, RECENT_VIEWED_PRODUCTS);
    }

    @Override
    public synchronized void removeAllRecentItems(@NonNull Context context) {
        removeAll(context, RECENT_SEARCH);
    }

    /**
     * Not synchronized itself; it is only reached through the synchronized remove methods.
     */
    private void removeAll(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    private SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //endregion

    @Override
    public void stop() {

    }
}

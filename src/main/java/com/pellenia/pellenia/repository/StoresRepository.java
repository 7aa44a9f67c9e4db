/*
 * Fetches the store list from a StoresService built for the given host and keeps the last
 * successful result in preferences as a JSON array. On success the caller gets the fresh list, and
 * it becomes the new cache. On failure the cached list is returned as if the call had succeeded;
 * only when there is no usable cache does the caller see the mapped error. stop() forwards to the
 * service.
 */
package com.pellenia.pellenia.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.Store;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.StoresService;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
*The StoresRepository is used to store  the Stores using SharedPreferences. 
* It used to get the stoores if the webpage is not available
*/
public class StoresRepository implements Stoppable {
    private static final String LOG_TAG = "StoresRepository";
    private static final String PREFS_NAME = "STORES_REPOSITORY";

    private static final String LISTING_STORES = "LISTING_STORES";
    private final Context mContext;
    private final StoresService mService;

    public StoresRepository(final Context context, final String host) {
        mContext = context;
        mService = new StoresService(host);
    }

    /**
     * A null callback is tolerated, and a successful result is still cached.
     */
    public void getStores(final RepositoryCallback<List<Store>> repositoryCallback) {
        mService.getStores(new ServiceCallback<List<Store>>() {
            @Override
            public void onSuccess(List<Store> response) {
                if (repositoryCallback != null) {
                    // The caller is notified before the list is written, so the cache update
                    // happens after the callback returns.
                    repositoryCallback.onSuccess(response);
                }

                saveStores(response);
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String defaultMessage) {
                List<Store> savedStores = getSavedStores();
                // An empty cached list counts as no cache, so the error is reported instead of an
                // empty success.
                if (CollectionUtils.isNotEmpty(savedStores)) {
                    // The service call failed, so the locally saved stores are returned
                    if (repositoryCallback != null) {
                        repositoryCallback.onSuccess(savedStores);
                    }
                } else {
                    if (repositoryCallback != null) {
                        repositoryCallback.onFailure(RepositoryErrorType.from(type), defaultMessage);
                    }
                }

            }
        });
    }

    private synchronized void saveStores(List<Store> response) {
        // A null response leaves the previous cache in place; write errors are logged and dropped.
        if (response != null) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String storesString = gson.toJson(response);
                editor.putString(LISTING_STORES, storesString);
                // Commit the edits!
                editor.apply();
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Could not save the stores. " + e.getMessage());
            }
        }
    }


    /**
     * Returns null when the key is missing, the stored JSON parses to null, or reading throws;
     * otherwise returns a new list copied from the parsed array.
     */
    private List<Store> getSavedStores() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(mContext);
            if (sharedPreferences.contains(LISTING_STORES)) {
                Gson gson = new Gson();
                Store[] storesArray = gson.fromJson(sharedPreferences.getString(LISTING_STORES, null), Store[].class);
                if (storesArray != null) {
                    return new ArrayList<>(Arrays.asList(storesArray));
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Could not get saved stores. " + e.getMessage());
        }

        return null;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void stop() {
        mService.stop();
    }
}

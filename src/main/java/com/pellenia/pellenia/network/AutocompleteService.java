/*
 * Sends search queries to /search?q= and delivers the item list; each new query takes the
 * cancellable slot, so only the latest query's answer reaches its callback, and none does after
 * stop().
 */
package com.pellenia.pellenia.network;

import com.pellenia.pellenia.models.SearchItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public class AutocompleteService extends AbstractService {

    private AutocompleteServiceApi mAutocompleteServiceApi;

    public AutocompleteService(String baseServiceUrl) {
        mAutocompleteServiceApi = createService(AutocompleteServiceApi.class, baseServiceUrl);
    }

    public void getAutocompleteItems(String query, ServiceCallback<List<SearchItem>> serviceCallback) {
        mAutocompleteServiceApi.getAutocompleteItems(query, createCancellableCallback(serviceCallback));
    }

    private interface AutocompleteServiceApi {
        @GET("/search")
        void getAutocompleteItems(@Query("q") String query, Callback<List<SearchItem>> callback);
    }

}

/*
 * Fetches the store list from /company/stores; the ServiceCallback is wrapped by hand in
 * DefaultCallbackWrapper, which matches what the ServiceCallback overload of
 * createCancellableCallback does, so stop() drops a late response.
 */
package com.pellenia.pellenia.network;

import com.pellenia.pellenia.models.Store;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public class StoresService extends AbstractService {

    private StoresServiceApi mStoresServiceApi;

    public StoresService(String baseServiceUrl) {
        mStoresServiceApi = createService(StoresServiceApi.class, baseServiceUrl);
    }

    public void getStores(final ServiceCallback<List<Store>> serviceCallback) {
        mStoresServiceApi.getStores(createCancellableCallback(new DefaultCallbackWrapper<List<Store>>(serviceCallback)));
    }

    private interface StoresServiceApi {
        @GET("/company/stores")
        void getStores(Callback<List<Store>> callback);
    }

}

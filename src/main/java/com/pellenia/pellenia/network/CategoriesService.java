/*
 * Fetches the category list from /categories under the given base URL, or under the default
 * service URL if that is empty; the response is dropped if stop() or another request from this
 * instance comes first.
 */
package com.pellenia.pellenia.network;

import com.pellenia.pellenia.models.Category;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public class CategoriesService extends AbstractService {

    private CategoriesServiceApi mCategoriesServiceApi;

    public CategoriesService(String baseServiceUrl) {
        mCategoriesServiceApi = createService(CategoriesServiceApi.class, baseServiceUrl);
    }

    public void getCategories(final ServiceCallback<List<Category>> serviceCallback) {
        mCategoriesServiceApi.getCategories(createCancellableCallback(serviceCallback));
    }

    private interface CategoriesServiceApi {
        @GET("/categories")
        void getCategories(Callback<List<Category>> callback);
    }

}

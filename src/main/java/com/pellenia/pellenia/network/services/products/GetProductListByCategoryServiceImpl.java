/*
 * Requests the products of a category with a Retrofit GET on /products, passing the category id as
 * a query parameter. On success every product in the returned list is run through the optional
 * decorator, and the same list object is then sent to the callback. Failures are reported as a
 * ServiceErrorType plus message.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class GetProductListByCategoryServiceImpl extends AbstractService implements GetProductListByCategoryService {

    @NonNull
    private GetProductListByCategoryServiceApi serviceApi;

    public GetProductListByCategoryServiceImpl(String baseServiceUrl) {
        serviceApi = createService(GetProductListByCategoryServiceApi.class, baseServiceUrl);
    }

    @Override
    public void getProductListByCategory(@NonNull String categoryId, @Nullable final ProductDecorator decorator,
                                         @NonNull final ServiceCallback<ProductList> serviceCallback) {
        // The callback handed to Retrofit is wrapped by createCancellableCallback, and Retrofit
        // invokes its success or failure method.
        serviceApi.getProductListByCategory(categoryId, createCancellableCallback(new Callback<ProductList>() {
            @Override
            public void success(ProductList productList, Response response) {
                // Decoration changes the list's products in place and returns nothing, so the list
                // delivered on the next line is the one Retrofit produced.
                ProductListServiceUtils.decorateProducts(productList, decorator);
                safeOnSuccessServiceCallback(productList, serviceCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), serviceCallback);
            }
        }));
    }

    private interface GetProductListByCategoryServiceApi {

        @GET("/products")
        void getProductListByCategory(@Query("category") String categoryId, Callback<ProductList> callback);

    }

}

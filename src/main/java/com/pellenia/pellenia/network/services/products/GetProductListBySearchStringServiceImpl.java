/*
 * Runs a product search with a Retrofit GET on /products, putting the search text in the q query
 * parameter. On success each product in the list is decorated in place and the same list object is
 * passed to the callback. On failure the Retrofit error kind becomes a ServiceErrorType and is
 * sent with the error's message.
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

public class GetProductListBySearchStringServiceImpl extends AbstractService implements GetProductListBySearchStringService {

    private GetProductListBySearchStringServiceApi serviceApi;

    public GetProductListBySearchStringServiceImpl(@NonNull String baseServiceUrl) {
        serviceApi = createService(GetProductListBySearchStringServiceApi.class, baseServiceUrl);
    }

    @Override
    public void getProductListBySearchString(@NonNull String searchString, @Nullable final ProductDecorator decorator, @NonNull final ServiceCallback<ProductList> serviceCallback) {
        // The anonymous Callback is wrapped by createCancellableCallback before Retrofit receives
        // it.
        serviceApi.getProductListBySearchString(searchString, createCancellableCallback(new Callback<ProductList>() {
            @Override
            public void success(ProductList productList, Response response) {
                // When the decorator or the list is null, the list is delivered exactly as parsed.
                ProductListServiceUtils.decorateProducts(productList, decorator);
                safeOnSuccessServiceCallback(productList, serviceCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), serviceCallback);
            }
        }));
    }

    private interface GetProductListBySearchStringServiceApi {

        /**
         * This uses the same path as the category query; only the query key differs. For example,
         * "red dress" is sent as /products?q=red+dress after Retrofit URL-encodes it.
         */
        @GET("/products")
        void getProductListBySearchString(@Query("q") String searchString, Callback<ProductList> callback);

    }

}

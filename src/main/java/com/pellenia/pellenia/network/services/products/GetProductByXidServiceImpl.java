/*
 * Fetches one Product with a Retrofit GET on /products/{xid}, decorates it when a decorator is
 * given, and reports the outcome through the ServiceCallback. The constructor builds the Retrofit
 * proxy once from the base URL. Each request wraps its anonymous Callback with
 * createCancellableCallback before handing it to Retrofit.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.settings.SettingsDecorator;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class GetProductByXidServiceImpl extends AbstractService implements GetProductByXidService {

    private GetProductByXidServiceApi serviceApi;

    public GetProductByXidServiceImpl(@NonNull String baseServiceUrl) {
        // The proxy is bound to the URL passed in here, so a different base URL needs a new
        // service instance.
        serviceApi = createService(GetProductByXidServiceApi.class, baseServiceUrl);
    }

    @Override
    public void getProductByXid(@NonNull String xid, @Nullable final SettingsDecorator<Product> decorator,
                                @NonNull final ServiceCallback<Product> serviceCallback) {
        serviceApi.getProductByXid(xid, createCancellableCallback(new Callback<Product>() {
            @Override
            public void success(Product product, Response response) {
                // The decorator's return value is what gets delivered, so it may return the same
                // product or a replacement. With no decorator the parsed body passes through
                // unchanged.
                Product decoratedProduct = decorator != null ? decorator.decorate(product) : product;
                safeOnSuccessServiceCallback(decoratedProduct, serviceCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                // Retrofit's error kind is converted to the app's ServiceErrorType, and the
                // error's message goes to the callback alongside it.
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), serviceCallback);
            }
        }));
    }

    private interface GetProductByXidServiceApi {

        @GET("/products/{xid}")
        void getProductByXid(@Path("xid") String xid, Callback<Product> callback);

    }

}

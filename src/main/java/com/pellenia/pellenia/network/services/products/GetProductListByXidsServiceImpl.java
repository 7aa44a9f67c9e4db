/*
 * Fetches several products in one Retrofit GET on /products, with the xids given as repeated query
 * parameters. On success each product is decorated in place and the parsed list is passed to the
 * callback. On failure the Retrofit error kind is mapped to a ServiceErrorType and sent with the
 * message.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class GetProductListByXidsServiceImpl extends AbstractService implements GetProductListByXidsService {

    private GetProductListByXidsServiceApi serviceApi;

    public GetProductListByXidsServiceImpl(@NonNull String baseServiceUrl) {
        serviceApi = createService(GetProductListByXidsServiceApi.class, baseServiceUrl);
    }

    @Override
    public void getProductListByXids(@NonNull List<String> xids, @Nullable final ProductDecorator decorator,
                                     @NonNull final ServiceCallback<ProductList> serviceCallback) {
        serviceApi.getProductListByXids(xids, createCancellableCallback(new Callback<ProductList>() {
            @Override
            public void success(ProductList productList, Response response) {
                // The ProductDecorator is accepted where a SettingsDecorator<Product> is expected,
                // so it must be that type. Whatever each decorate call returns is ignored.
                ProductListServiceUtils.decorateProducts(productList, decorator);
                safeOnSuccessServiceCallback(productList, serviceCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), serviceCallback);
            }
        }));
    }

    private interface GetProductListByXidsServiceApi {

        /**
         * Retrofit repeats a list-valued query parameter once per element, so ["a1","b2"] becomes
         * /products?xid=a1&xid=b2. An empty list adds no xid parameter at all.
         */
        @GET("/products")
        void getProductListByXids(@Query("xid") List<String> xids, Callback<ProductList> callback);

    }

}

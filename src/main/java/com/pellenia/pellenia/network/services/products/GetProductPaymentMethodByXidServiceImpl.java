/*
 * Fetches a product's payment method with a Retrofit GET on /products/{xid}/paymentdata and relays
 * the result to the ServiceCallback. There is no decoration step, so success passes the parsed
 * body on untouched. Failure maps the Retrofit error kind to a ServiceErrorType and sends it with
 * the message.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.ProductPaymentMethod;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class GetProductPaymentMethodByXidServiceImpl extends AbstractService implements GetProductPaymentMethodByXidService {

    private GetProductPaymentMethodByXidServiceApi serviceApi;

    public GetProductPaymentMethodByXidServiceImpl(@NonNull String baseServiceUrl) {
        serviceApi = createService(GetProductPaymentMethodByXidServiceApi.class, baseServiceUrl);
    }

    @Override
    public void getProductPaymentMethodByXid(@NonNull String xid, @NonNull final ServiceCallback<ProductPaymentMethod> serviceCallback) {
        // This anonymous Callback goes to Retrofit as it is, without being passed through
        // createCancellableCallback.
        serviceApi.getProductPaymentMethodByXid(xid, new Callback<ProductPaymentMethod>() {
            @Override
            public void success(ProductPaymentMethod productPaymentMethod, Response response) {
                // The parsed body, null or not, is forwarded exactly as received.
                safeOnSuccessServiceCallback(productPaymentMethod, serviceCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), serviceCallback);
            }
        });
    }

    private interface GetProductPaymentMethodByXidServiceApi {

        /**
         * The xid fills the path segment, so xid "p42" requests /products/p42/paymentdata relative
         * to the base URL.
         */
        @GET("/products/{xid}/paymentdata")
        void getProductPaymentMethodByXid(@Path("xid") String xid, Callback<ProductPaymentMethod> callback);

    }

}

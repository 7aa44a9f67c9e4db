/*
 * Loads a ProductListContainer from /content/product-list/{productListId} and hands only its inner
 * ProductList to the callback. The success path works in a fixed order. First each product is
 * decorated, then the container decorator runs on the container, and finally the list is taken
 * from whatever container that decorator returns. Because of this order, the container decorator
 * sees products that are already decorated. Failures are reported as a ServiceErrorType plus
 * message.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.ProductListContainer;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.ProductListContainerDecorator;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class GetProductListByProductListIdServiceImpl extends AbstractService implements GetProductListByProductListIdService {

    private GetProductListByProductListIdServiceApi serviceApi;

    public GetProductListByProductListIdServiceImpl(@NonNull String baseServiceUrl) {
        serviceApi = createService(GetProductListByProductListIdServiceApi.class, baseServiceUrl);
    }

    @Override
    public void getProductListByProductListId(@NonNull String productListId, @Nullable final ProductDecorator decorator,
                                              @Nullable final ProductListContainerDecorator containerDecorator,
                                              @NonNull final ServiceCallback<ProductList> getProductListServiceCallback) {
        serviceApi.getProductListByProductListId(productListId, createCancellableCallback(new Callback<ProductListContainer>() {
            @Override
            public void success(ProductListContainer productListContainer, Response response) {
                // This guard keeps a null body from reaching getProductList(). With a null body no
                // product decoration happens, but the container decorator below is still called
                // with null when one is present.
                if (productListContainer != null) {
                    ProductListServiceUtils.decorateProducts(productListContainer.getProductList(), decorator);
                }
                // The container decorator may return a different container, and the list is read
                // from its result, not from the original response.
                ProductListContainer decoratedContainer = containerDecorator != null
                        ? containerDecorator.decorate(productListContainer) : productListContainer;
                // A null container, from the body or from the decorator, is reported as success
                // with a null list, not as a failure.
                safeOnSuccessServiceCallback(decoratedContainer != null ? decoratedContainer.getProductList() : null,
                        getProductListServiceCallback);
            }

            @Override
            public void failure(RetrofitError error) {
                safeOnFailureServiceCallback(ServiceErrorType.from(error.getKind()), error.getMessage(), getProductListServiceCallback);
            }
        }));
    }

    private interface GetProductListByProductListIdServiceApi {

        @GET("/content/product-list/{productListId}")
        void getProductListByProductListId(@Path("productListId") String productListId, Callback<ProductListContainer> callback);

    }

}

/*
 * Declares an asynchronous fetch of a product list by its id. It takes two optional decorators:
 * one applied to each product and one applied to the enclosing container. The result is delivered
 * as a ProductList, not the container, and implementations must also be Stoppable.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.ProductListContainerDecorator;
import com.pellenia.pellenia.network.ServiceCallback;

public interface GetProductListByProductListIdService extends Stoppable {

    void getProductListByProductListId(@NonNull String productListId, @Nullable ProductDecorator decorator,
                                       @Nullable ProductListContainerDecorator containerDecorator,
                                       @NonNull ServiceCallback<ProductList> serviceCallback);

}

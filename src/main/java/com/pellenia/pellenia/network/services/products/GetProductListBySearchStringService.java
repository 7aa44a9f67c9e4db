/*
 * Declares an asynchronous free-text product search. It returns a ProductList whose products can
 * be run through an optional ProductDecorator before the callback runs, and implementations must
 * also be Stoppable.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.ServiceCallback;

public interface GetProductListBySearchStringService extends Stoppable {

    void getProductListBySearchString(@NonNull String searchString, @Nullable ProductDecorator decorator,
                                      @NonNull ServiceCallback<ProductList> serviceCallback);

}

/*
 * Declares an asynchronous query for the ProductList in one category. Each product can be run
 * through an optional ProductDecorator before the list reaches the callback, and implementations
 * must also be Stoppable.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.ServiceCallback;

public  interface GetProductListByCategoryService extends Stoppable {

    void getProductListByCategory(@NonNull String categoryId, @Nullable ProductDecorator decorator,
                                  @NonNull ServiceCallback<ProductList> serviceCallback);

}

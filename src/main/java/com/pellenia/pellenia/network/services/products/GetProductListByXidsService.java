/*
 * Declares an asynchronous fetch of several products at once, given a list of xids. It returns one
 * ProductList whose products can pass through an optional ProductDecorator, and implementations
 * must also be Stoppable.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.ServiceCallback;

import java.util.List;

public interface GetProductListByXidsService extends Stoppable {

    void getProductListByXids(@NonNull List<String> xids, @Nullable ProductDecorator decorator,
                              @NonNull ServiceCallback<ProductList> serviceCallback);

}

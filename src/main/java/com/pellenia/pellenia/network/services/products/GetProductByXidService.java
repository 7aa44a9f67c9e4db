/*
 * Declares an asynchronous lookup of one Product by its xid. An optional decorator can adjust the
 * result before the callback receives it, and implementations must also be Stoppable.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.models.settings.SettingsDecorator;
import com.pellenia.pellenia.network.ServiceCallback;

public interface GetProductByXidService extends Stoppable {

    void getProductByXid(@NonNull String xid, @Nullable SettingsDecorator<Product> decorator,
                         @NonNull ServiceCallback<Product> serviceCallback);

}

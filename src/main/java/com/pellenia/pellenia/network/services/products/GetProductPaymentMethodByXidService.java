/*
 * Declares an asynchronous lookup of a product's payment method by xid, with no decorator step.
 * Implementations must also be Stoppable.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.ProductPaymentMethod;
import com.pellenia.pellenia.models.Stoppable;
import com.pellenia.pellenia.network.ServiceCallback;

public interface GetProductPaymentMethodByXidService extends Stoppable {

    void getProductPaymentMethodByXid(@NonNull String xid, @NonNull ServiceCallback<ProductPaymentMethod> serviceCallback);

}

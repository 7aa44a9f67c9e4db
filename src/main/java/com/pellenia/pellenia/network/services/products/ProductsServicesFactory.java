/*
 * Declares how callers obtain each of the six product services, each built for a given Android
 * Context. Every method returns a non-null service typed by its interface, so callers never name
 * the Retrofit-backed implementations.
 */
package com.pellenia.pellenia.network.services.products;

import android.content.Context;
import android.support.annotation.NonNull;

public interface ProductsServicesFactory {

    @NonNull
    GetProductListByXidsService createGetProductListByXidsService(@NonNull Context context);

    @NonNull
    GetProductByXidService createGetProductByXidService(@NonNull Context context);

    @NonNull
    GetProductListByCategoryService createGetProductListByCategoryService(@NonNull Context context);

    @NonNull
    GetProductListByProductListIdService createGetProductListByProductListIdService(@NonNull Context context);

    @NonNull
    GetProductPaymentMethodByXidService createGetProductPaymentMethodByXidService(@NonNull Context context);

    @NonNull
    GetProductListBySearchStringService createGetProductListBySearchStringService(@NonNull Context context);

}

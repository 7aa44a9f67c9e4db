/*
 * Builds each product service by reading the base service URL from AppPreferences for the given
 * Context and passing it to the matching Retrofit-backed implementation. Every call creates a new
 * instance, and nothing is cached or shared between calls.
 */
package com.pellenia.pellenia.network.services.products;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.AppPreferences;

public class ProductsServicesFactoryImpl implements ProductsServicesFactory {

    @NonNull
    @Override
    public GetProductListByXidsService createGetProductListByXidsService(@NonNull Context context) {
        // The URL is read at creation time, so a service created before a preference change keeps
        // using the earlier URL.
        return new GetProductListByXidsServiceImpl(AppPreferences.getBaseServiceUrl(context));
    }

    @NonNull
    @Override
    public GetProductByXidService createGetProductByXidService(@NonNull Context context) {
        return new GetProductByXidServiceImpl(AppPreferences.getBaseServiceUrl(context));
    }

    @NonNull
    @Override
    public GetProductListByCategoryService createGetProductListByCategoryService(@NonNull Context context) {
        return new GetProductListByCategoryServiceImpl(AppPreferences.getBaseServiceUrl(context));
    }

    @NonNull
    @Override
    public GetProductListByProductListIdService createGetProductListByProductListIdService(@NonNull Context context) {
        return new GetProductListByProductListIdServiceImpl(AppPreferences.getBaseServiceUrl(context));
    }

    @NonNull
    @Override
    public GetProductListBySearchStringService createGetProductListBySearchStringService(@NonNull Context context) {
        return new GetProductListBySearchStringServiceImpl(AppPreferences.getBaseServiceUrl(context));
    }

    @NonNull
    @Override
    public GetProductPaymentMethodByXidService createGetProductPaymentMethodByXidService(@NonNull Context context) {
        return new GetProductPaymentMethodByXidServiceImpl(AppPreferences.getBaseServiceUrl(context));
    }

}

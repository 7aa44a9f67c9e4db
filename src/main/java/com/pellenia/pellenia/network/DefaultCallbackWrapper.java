/*
 * Adapts a ServiceCallback to Retrofit's Callback: success passes the body on, failure passes the
 * mapped error kind and message, and a null ServiceCallback makes both silent.
 */
package com.pellenia.pellenia.network;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultCallbackWrapper<T> implements Callback<T> {

    private final ServiceCallback<T> serviceCallback;

    public DefaultCallbackWrapper(ServiceCallback<T> serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    @Override
    public void success(T object, Response response) {
        if (serviceCallback != null) {
            serviceCallback.onSuccess(object);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (serviceCallback != null) {
            // Only the NETWORK kind stays NETWORK; every other kind, or null, becomes UNKNOWN.
            serviceCallback.onFailure(ServiceErrorType.from(error.getKind()), error.getMessage());
        }
    }
}

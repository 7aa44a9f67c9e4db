/*
 * Base callback for payment requests that turns every Retrofit failure into a PaymentError: the
 * server's error body when it parses, otherwise one built from the error message. Subclasses
 * implement success and the PaymentError form of failure.
 */
package com.pellenia.pellenia.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.network.PaymentError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PaymentCallback<T> implements Callback<T> {

    @NonNull
    private final Context context;

    public PaymentCallback(@NonNull Context context) {
        this.context = context;
    }

    public abstract void failure(PaymentError errorResponse, Response response);

    @Override
    public void failure(RetrofitError error) {
        try {
            PaymentError errorResponse = (PaymentError) error.getBodyAs(PaymentError.class);
            if (errorResponse != null) {
                failure(errorResponse, error.getResponse());
            } else {
                String errorMsg = error.getMessage();
                // Network failures get the localized checkout message instead of the raw exception
                // text.
                if(RetrofitError.Kind.NETWORK == error.getKind()){
                    errorMsg = context.getString(R.string.checkout_network_error);
                }
                failure(new PaymentError(errorMsg), error.getResponse());
            }
        } catch (Exception e) {
            failure(new PaymentError(error.getMessage()), error.getResponse());
        }
    }
}

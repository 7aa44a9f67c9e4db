package com.pellenia.pellenia.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import retrofit.RetrofitError;

public enum ServiceErrorType {

    UNKNOWN, // Network Unknown error
    NETWORK; // Network IO error, Timeout, No connection, etc.

    @NonNull
    public static ServiceErrorType from(@Nullable RetrofitError.Kind kind) {
        final ServiceErrorType serviceErrorType;
        if (kind == null) {
            serviceErrorType = UNKNOWN;
        } else {
            // It doesn't mean that you have lack of connectivity.
            // It might be Timeout, SSL hand shake issues as well.
            switch (kind) {
                case NETWORK:
                    serviceErrorType = NETWORK;
                    break;
                default:
                    serviceErrorType = UNKNOWN;
            }
        }
        return serviceErrorType;
    }
}

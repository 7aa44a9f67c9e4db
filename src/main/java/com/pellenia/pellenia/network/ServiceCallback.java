/*
 * Receives a request's result: a parsed T on success, or an error type with text on failure.
 */
package com.pellenia.pellenia.network;

import android.support.annotation.NonNull;

/**
 * Services call exactly one of these two methods per request.
 */
public interface ServiceCallback<T> {
    void onSuccess(T responseObject);
    void onFailure(@NonNull ServiceErrorType serviceErrorType, String description);
}

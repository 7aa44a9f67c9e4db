/*
 * Success and failure callbacks whose error payload type S the implementer chooses.
 */
package com.pellenia.pellenia.network;

import android.support.annotation.NonNull;

public interface ServiceWithErrorCallback<T, S> {
    void onSuccess(T object);

    void onFailure(@NonNull ServiceErrorType type, S errorObject);
}

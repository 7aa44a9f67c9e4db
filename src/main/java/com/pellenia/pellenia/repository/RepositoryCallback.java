/*
 * Result callback for repositories: one success value, or a mapped error type with a message.
 */
package com.pellenia.pellenia.repository;

import android.support.annotation.NonNull;

public interface RepositoryCallback<T> {
    void onSuccess(T response);
    void onFailure(@NonNull RepositoryErrorType type, String defaultMessage);
}

/*
 * Narrows service errors to the two categories that repository callers handle.
 */
package com.pellenia.pellenia.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.network.ServiceErrorType;

public enum RepositoryErrorType {
    UNKNOWN,
    NETWORK;

    @NonNull
    public static RepositoryErrorType from(@Nullable ServiceErrorType serviceErrorType) {
        RepositoryErrorType repositoryErrorType;
        if (serviceErrorType == null) {
            repositoryErrorType = RepositoryErrorType.UNKNOWN;
        } else {
            switch (serviceErrorType) {
                case NETWORK:
                    repositoryErrorType = RepositoryErrorType.NETWORK;
                    break;
                default:
                    repositoryErrorType = RepositoryErrorType.UNKNOWN;
            }
        }

        return repositoryErrorType;
    }
}

/*
 * Signals only that a request ended and carries neither data nor outcome.
 */
package com.pellenia.pellenia.network;

/**
 * Told when a request has finished, whatever its result.
 */
public interface OnCompleteServiceListener {
    void onComplete();
}

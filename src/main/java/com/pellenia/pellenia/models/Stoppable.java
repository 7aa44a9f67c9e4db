/*
 * Lets callers cancel an operation through one method without knowing its concrete type.
 */
package com.pellenia.pellenia.models;

/**
 * Something running in the background, such as a service request, that can be stopped so its
 * callbacks no longer fire.
 */
public interface Stoppable {
    void stop();
}

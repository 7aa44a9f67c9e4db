/*
 * Contract for adjusting a value from settings and returning the result.
 */
package com.pellenia.pellenia.models.settings;

public interface SettingsDecorator<T> {

    T decorate(T value);
}

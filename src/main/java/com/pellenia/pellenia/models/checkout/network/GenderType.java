/*
 * Renaming a constant changes the text that is sent, because the name is the value.
 */
package com.pellenia.pellenia.models.checkout.network;

/**
 * Gender as the payment request sends it, by constant name.
 */
public enum GenderType {
    MALE,
    FEMALE
}

/*
 * Contract for checkout form fragments that can be given a replacement FormValidator from outside.
 */
package com.pellenia.pellenia.fragments.checkout;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.external.validator.FormValidator;

public interface CheckoutFormFragmentable {

    void updateFormValidator(@NonNull FormValidator formValidator);
}

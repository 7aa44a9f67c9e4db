package com.pellenia.pellenia.fragments.checkout;

/**
 * Implemented by checkout form fragments that copy their inputs into the form and back.
 */
public interface CheckoutFormSavable {

    /**
     * Writes the current inputs into the checkout form.
     */
    void saveInputs();

    /**
     * Refreshes the inputs from the checkout form.
     */
    void updateFormInputs();
}

/*
 * Fast-checkout payment holder that declares no fields, so instances carry no state.
 */
package com.pellenia.pellenia.models.checkout.form.fast;

public class PaymentMethod {
    public PaymentMethod() {
    }
}

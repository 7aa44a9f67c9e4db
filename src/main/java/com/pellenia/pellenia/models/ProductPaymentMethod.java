/*
 * Holds a preferred installment condition and the list of card and payment method entries for a
 * product. Both are fixed in the constructor and may be null. The getters hand back the stored
 * references, so callers share the same list.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.InstallmentPrice;

import java.util.List;

public class ProductPaymentMethod {
    @Nullable
    private InstallmentPrice preferredPaymentCondition;
    @Nullable
    private List<CardAndPaymentMethods> paymentMethods;

    public ProductPaymentMethod(@Nullable InstallmentPrice preferredPaymentCondition,
                                @Nullable List<CardAndPaymentMethods> paymentMethods) {
        this.preferredPaymentCondition = preferredPaymentCondition;
        this.paymentMethods = paymentMethods;
    }

    @Nullable
    public InstallmentPrice getPreferredPaymentCondition() {
        return preferredPaymentCondition;
    }

    @Nullable
    public List<CardAndPaymentMethods> getPaymentMethods() {
        return paymentMethods;
    }
}

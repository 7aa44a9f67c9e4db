/*
 * Contract for the list of payment methods under one card: access by position with fallback labels
 * for title and subtitle, a selection that switches the view between the full list and the chosen
 * entry, and the position of that entry.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.PaymentMethod;

import java.util.List;

public interface PaymentMethodsDrawable {

    @NonNull
    List<PaymentMethod> getPaymentMethods();

    @NonNull
    String getPaymentMethodTitle(int position, @NonNull String defaultLabel);

    @NonNull
    String getPaymentMethodSubtitle(int position, @NonNull String defaultBanks);

    @NonNull
    PaymentMethod getPaymentMethod(int position);

    void setSelectedPaymentMethod(@Nullable PaymentMethod paymentMethod);

    boolean shouldShowPaymentMethodsList();

    boolean shouldShowSelectedPaymentMethod();

    int getSelectedPaymentMethodPosition();

    boolean shouldShowSeparator();
}

/*
 * Contract for the payment line of the checkout summary, fed a form PaymentMethod: title,
 * description and surcharge note as strings, flags for which of them and a warning to show, and
 * whether the payment step is complete.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.PaymentMethod;

public interface PaymentSummaryDrawable {

    void setPayment(@Nullable PaymentMethod paymentMethod);

    @NonNull
    String getPaymentTitle();

    @NonNull
    String getPaymentDescription();

    @Nullable
    String getPaymentLightDescription();

    boolean shouldShowPaymentLightDescription();

    boolean shouldShowPaymentWarning();

    boolean shouldShowPaymentDescription();

    boolean isPaymentInformationCompleted();
}

/*
 * Contract for the checkout summary screen's state: payment outcome and errors, the error text to
 * show, the intent for the next activity, and which section to scroll to when the screen is shown
 * again. SummaryDrawer implements it.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.PaymentError;
import com.pellenia.pellenia.models.checkout.network.PaymentSuccess;

public interface SummaryDrawable {

    /**
     * Section to scroll to on return; NONE is SummaryDrawer's starting value.
     */
    enum ScrollOnReturn {NONE, PAYMENT, OWNER, CONTINUE}

    void setPaymentError(@Nullable final PaymentError paymentError);

    @Nullable
    PaymentError getPaymentError();

    void clearErrors();

    void setPaymentSuccess(@NonNull final PaymentSuccess paymentSuccess);

    @Nullable
    PaymentSuccess getPaymentSuccess();

    boolean shouldShowReadableError();

    @NonNull
    String getReadableError();

    void setDecidirError(@Nullable final String readableFailure);

    @Nullable
    String getDecidirError();

    @Nullable
    Intent getNextActivityIntent(@NonNull final CheckoutForm checkoutForm);

    void setScrollOnReturnScreen(@NonNull final ScrollOnReturn scrollOnReturnScreen);

    @NonNull
    ScrollOnReturn getScrollOnReturnScreen();
}

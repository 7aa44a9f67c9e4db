/*
 * Contract for the read-only summary of the card owner: the owner and the delivery are pushed in,
 * each getter returns one display string and may return null, and isPaymentInformationCompleted
 * tells whether the owner step is done.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;

public interface OwnerInformationSummaryDrawable {

    void setOwnerInformation(@Nullable OwnerInformation owner);

    void setDelivery(@Nullable Delivery delivery);

    @Nullable
    String getOwnerName();

    @Nullable
    String getOwnerEmail();

    @Nullable
    String getOwnerPhone();

    @Nullable
    String getOwnerIdentification();

    @Nullable
    String getOwnerBirthday();

    @Nullable
    String getInvoiceAddress();

    @Nullable
    String getInvoicePhone();

    boolean isPaymentInformationCompleted();
}

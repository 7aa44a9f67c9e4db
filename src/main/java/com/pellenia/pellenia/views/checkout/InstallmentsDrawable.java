/*
 * Contract for an installment picker: options read by position, one selected option, and flags
 * that switch the view between the full list and the chosen option with its surcharge.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;

import java.math.BigDecimal;
import java.util.List;

public interface InstallmentsDrawable
{
    void setSelectedInstallment(@Nullable PaymentMethodData selectedInstallment);

    @NonNull
    List<PaymentMethodData> getInstallments();

    @NonNull
    PaymentMethodData getInstallment(int position);

    @NonNull
    String getInstallmentTitle(int position);

    @NonNull
    BigDecimal getInstallmentSurcharge(int position);

    boolean shouldShowInstallments();

    boolean shouldShowInstallmentsInfo();

    boolean shouldShowSurcharge();

    boolean shouldShowSelectedInstallment();

    boolean shouldShowSeparator();

    /**
     * Gives the row of the current selection within getInstallments.
     */
    int getSelectedInstallmentPosition();
}

/*
 * Contract for the payment method step. It holds the list of saved cards with their payment
 * methods, and a chain of selections, namely card, payment method and installment, each with its
 * own setter, getter and reset. It also exposes the payments tree built from them, and flags
 * telling whether methods still need fetching and which views are shown.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.PaymentsTree;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;

import java.util.List;

public interface MethodsDrawable
{
    void setCardAndPaymentMethodsList(@Nullable List<CardAndPaymentMethods> cardAndPaymentMethodsList);

    @NonNull
    List<CardAndPaymentMethods> getCardAndPaymentMethodsList();

    /**
     * Answers whether a card list is held, apart from the list getter, which is always non-null.
     */
    boolean hasCardAndPaymentMethodsList();

    @NonNull
    List<PaymentMethodData> getInstallments();

    void setSelectedCard(@Nullable CardAndPaymentMethods selectedCard);

    @Nullable
    CardAndPaymentMethods getSelectedCard();

    void setSelectedPaymentMethod(@Nullable PaymentMethod selectedPaymentMethod);

    @Nullable
    PaymentMethod getSelectedPaymentMethod();

    void setSelectedInstallment(@Nullable PaymentMethodData selectedInstallment);

    @Nullable
    PaymentMethodData getSelectedInstallment();

    void resetSelectedPaymentMethod();

    void resetSelectedInstallment();

    void resetSelectedCard();

    @NonNull
    PaymentsTree getPaymentTree();

    /**
     * Tells whether cards and payment methods still need to be fetched.
     */
    boolean shouldSearchCardAndPaymentMethods();

    boolean shouldShowInstallmentsViews();

    boolean shouldShowPaymentMethodViews();
}

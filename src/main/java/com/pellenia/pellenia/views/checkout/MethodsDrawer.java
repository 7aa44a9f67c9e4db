/*
 * Holds the fetched card-and-payment-method list and a three-level selection chain of card,
 * payment method and installment. It is seeded from a PaymentsTree and turned back into one by
 * getPaymentTree. Resets cascade downward: replacing the list clears the card, which clears the
 * method, which clears the installment, so a lower choice never outlives its parent. The should...
 * queries decide which views to show from that state, and getInstallments reads the installments
 * of the selected method.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.PaymentsTree;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

public class MethodsDrawer implements MethodsDrawable {

    @Nullable
    private List<CardAndPaymentMethods> methods;

    @Nullable
    private CardAndPaymentMethods selectedCard;

    @Nullable
    private PaymentMethod selectedPaymentMethod;

    @Nullable
    private PaymentMethodData selectedInstallment;

    /**
     * A null tree leaves every field null, so the drawer acts as if no list was fetched and
     * shouldSearchCardAndPaymentMethods returns true.
     */
    public MethodsDrawer(@Nullable PaymentsTree paymentsTree) {
        if (paymentsTree != null){
            this.methods = paymentsTree.getCardAndPaymentMethods();
            this.selectedCard = paymentsTree.getSelectedCard();
            this.selectedPaymentMethod = paymentsTree.getSelectedPaymentMethod();
            this.selectedInstallment = paymentsTree.getSelectedInstallment();
        }
    }

    @NonNull
    @Override
    public List<CardAndPaymentMethods> getCardAndPaymentMethodsList() {
        // The @NonNull contract relies on CollectionUtils.safeList for the case where no list is
        // stored yet.
        return CollectionUtils.safeList(methods);
    }

    @Override
    public void setCardAndPaymentMethodsList(@Nullable List<CardAndPaymentMethods> payments) {
        this.methods = payments;
        // Replacing the list drops the whole selection chain, because the old card and its methods
        // need not belong to the new list.
        resetSelectedCard();
    }

    @Override
    public void setSelectedCard(@Nullable CardAndPaymentMethods card) {
        // Unlike the reset methods, setting a card does not cascade, so the previous method and
        // installment stay until reset.
        this.selectedCard = card;
    }

    @Override
    public void resetSelectedCard() {
        this.selectedCard = null;
        resetSelectedPaymentMethod();
    }

    @Nullable
    @Override
    public CardAndPaymentMethods getSelectedCard() {
        return selectedCard;
    }

    @Override
    public void setSelectedPaymentMethod(@Nullable PaymentMethod method) {
        this.selectedPaymentMethod = method;
    }

    @Override
    public void resetSelectedPaymentMethod() {
        this.selectedPaymentMethod = null;
        resetSelectedInstallment();
    }

    @Nullable
    @Override
    public PaymentMethod getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    @Override
    public void setSelectedInstallment(@Nullable PaymentMethodData paymentMethodData) {
        this.selectedInstallment = paymentMethodData;
    }

    @Override
    public void resetSelectedInstallment() {
        this.selectedInstallment = null;
    }

    @Nullable
    @Override
    public PaymentMethodData getSelectedInstallment() {
        return selectedInstallment;
    }

    @Override
    public boolean hasCardAndPaymentMethodsList() {
        // Checks only for null, so an empty list counts as present here, while hasNetworkModel
        // treats it as absent.
        return methods != null;
    }

    @Override
    public boolean shouldShowPaymentMethodViews() {
        return hasNetworkModel() && hasSelectedCard();
    }

    private boolean hasSelectedCard() {
        return selectedCard != null;
    }

    private boolean hasNetworkModel() {
        return CollectionUtils.isNotEmpty(methods);
    }

    @Override
    public boolean shouldShowInstallmentsViews() {
        // Needs the whole chain up to the method; a selected card with no method gives false.
        return hasNetworkModel() && hasSelectedCard() && hasSelectedPaymentMethod();
    }

    @Override
    public boolean shouldSearchCardAndPaymentMethods() {
        // True both when no list is stored and when the stored list is empty, so an empty list
        // leads to another search.
        return !hasNetworkModel();
    }

    @NonNull
    @Override
    public PaymentsTree getPaymentTree() {
        // Packs the four fields in the same order as the constructor unpacks them: list, card,
        // method, installment.
        return new PaymentsTree(methods, selectedCard, selectedPaymentMethod, selectedInstallment);
    }

    @NonNull
    @Override
    public List<PaymentMethodData> getInstallments() {
        PaymentMethod paymentMethod = getSelectedPaymentMethod();
        // Gives an empty list when no method is selected, so the installment view can bind without
        // a null check.
        return (paymentMethod != null) ? paymentMethod.getPaymentMethodDataWithInstallment() : Collections.<PaymentMethodData>emptyList();
    }

    private boolean hasSelectedPaymentMethod() {
        return selectedPaymentMethod != null;
    }
}

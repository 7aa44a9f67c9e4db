/*
 * Drives the payment-method list for one card's CardAndPaymentMethods and tracks one selected
 * method. While nothing is selected, the list and the separator show; once a method is chosen,
 * only the selection shows. Positions index straight into the card's method list. Because a
 * selected method may not be found in the list by contains, getSelectedPaymentMethodPosition first
 * swaps it for the list item with the same description and then looks up its index.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class PaymentMethodsDrawer implements PaymentMethodsDrawable {

    @Nullable
    private PaymentMethod selectedPaymentMethod;

    @Nullable
    private final CardAndPaymentMethods cardAndPaymentMethods;

    public PaymentMethodsDrawer(@Nullable CardAndPaymentMethods cardAndPaymentMethods) {
        this.cardAndPaymentMethods = cardAndPaymentMethods;
    }

    @NonNull
    @Override
    public List<PaymentMethod> getPaymentMethods() {
        // A null card gives an empty list, so position-based calls on such a drawer have no valid
        // position.
        return cardAndPaymentMethods != null ? cardAndPaymentMethods.getPaymentMethods() : Collections.<PaymentMethod>emptyList();
    }

    @NonNull
    @Override
    public String getPaymentMethodTitle(int position, @NonNull String defaultLabel) {
        // An empty installments description falls back to the caller's label, so every row still
        // gets a title.
        String installmentsDescription = getPaymentMethod(position).getInstallmentsDescription();
        return StringUtils.isNotEmpty(installmentsDescription) ? installmentsDescription : defaultLabel;
    }

    @NonNull
    @Override
    public String getPaymentMethodSubtitle(int position, @NonNull String defaultBanks) {
        String paymentMethodBanks = getPaymentMethod(position).getBankDescription();
        return StringUtils.isNotEmpty(paymentMethodBanks) ? paymentMethodBanks : defaultBanks;
    }

    @NonNull
    @Override
    public PaymentMethod getPaymentMethod(int position) {
        // Position must lie within the bounds of getPaymentMethods, or List.get throws
        // IndexOutOfBoundsException.
        return getPaymentMethods().get(position);
    }

    @Override
    public void setSelectedPaymentMethod(@Nullable PaymentMethod selectedPaymentMethod) {
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    @Override
    public boolean shouldShowPaymentMethodsList() {
        // An empty method list hides the list even with no selection.
        return CollectionUtils.isNotEmpty(getPaymentMethods()) && selectedPaymentMethod == null;
    }

    @Override
    public boolean shouldShowSelectedPaymentMethod() {
        return selectedPaymentMethod != null;
    }

    @Override
    public int getSelectedPaymentMethodPosition() {
        // -1 means either no selection or no match in the list, even after the description lookup.
        int position = -1;
        if (selectedPaymentMethod != null) {
            List<PaymentMethod> paymentMethods = getPaymentMethods();
            // Must run before contains and indexOf, since it may replace the field with the
            // matching list item so that those lookups succeed.
            updateSelectedPaymentMethodIfNeeded(paymentMethods);
            if (paymentMethods.contains(selectedPaymentMethod)) {
                position = paymentMethods.indexOf(selectedPaymentMethod);
            }
        }

        return position;
    }

    @Override
    public boolean shouldShowSeparator() {
        return selectedPaymentMethod == null;
    }

    private void updateSelectedPaymentMethodIfNeeded(@NonNull List<PaymentMethod> paymentMethods) {
        if (!paymentMethods.contains(selectedPaymentMethod)) {
            PaymentMethod tempSelected = findSelectedPaymentMethodInstance(paymentMethods);
            // When no description matches, the old selection is kept and the position stays -1.
            if (tempSelected != null) selectedPaymentMethod = tempSelected;
        }
    }

    @Nullable
    private PaymentMethod findSelectedPaymentMethodInstance(@NonNull List<PaymentMethod> paymentMethods) {
        return CollectionUtils.findFirstThatMatches(paymentMethods, new CollectionUtils.Finder<PaymentMethod>() {
            @Override
            public boolean find(PaymentMethod element) {
                // Matches by description alone, so when two methods share a description the first
                // one in the list wins.
                return selectedPaymentMethod != null && element.getDescription() != null && element.getDescription().equals(selectedPaymentMethod.getDescription());
            }
        });
    }
}

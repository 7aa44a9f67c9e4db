/*
 * Shows a fixed list of installment options, given at construction, together with one selected
 * option. With nothing selected the list and separator are shown; once an option is selected the
 * view switches to that option, its info and, when above zero, its surcharge.
 * getSelectedInstallmentPosition first swaps the selection for the listed object with the same
 * description, so a selection made from another copy of the data still maps to a row.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;

public class InstallmentsDrawer implements InstallmentsDrawable
{
    /**
     * May be null; getInstallments wraps it with CollectionUtils.safeList before any read.
     */
    @Nullable
    private final List<PaymentMethodData> paymentMethodDataList;
    @Nullable
    private PaymentMethodData selectedInstallment;

    public InstallmentsDrawer(@Nullable List<PaymentMethodData> paymentMethodDataList)
    {
        this.paymentMethodDataList = paymentMethodDataList;
    }

    @Override
    @NonNull
    public List<PaymentMethodData> getInstallments()
    {
        return CollectionUtils.safeList(paymentMethodDataList);
    }

    @Override
    @NonNull
    public PaymentMethodData getInstallment(int position)
    {
        // The position must lie within the list; List.get throws IndexOutOfBoundsException
        // otherwise.
        return getInstallments().get(position);
    }

    @Override
    @NonNull
    public String getInstallmentTitle(int position)
    {
        return getInstallment(position).getInstallmentDescription();
    }

    @Override
    public void setSelectedInstallment(@Nullable PaymentMethodData selectedInstallment)
    {
        this.selectedInstallment = selectedInstallment;
    }

    @Override
    public boolean shouldShowSurcharge()
    {
        // A surcharge of zero or less hides the surcharge row.
        return selectedInstallment != null && selectedInstallment.getSurcharge().compareTo(BigDecimal.ZERO) > 0;
    }

    @Override
    public boolean shouldShowInstallmentsInfo()
    {
        return selectedInstallment != null;
    }

    @Override
    @NonNull
    public BigDecimal getInstallmentSurcharge(int position)
    {
        // Returns the selected option's surcharge whatever position is given; zero with no
        // selection.
        return selectedInstallment != null ? selectedInstallment.getSurcharge() : BigDecimal.ZERO;
    }

    @Override
    public boolean shouldShowInstallments()
    {
        // The list is offered only while it has entries and nothing is selected yet.
        return CollectionUtils.isNotEmpty(paymentMethodDataList) && selectedInstallment == null;
    }

    @Override
    public boolean shouldShowSelectedInstallment()
    {
        return selectedInstallment != null;
    }

    @Override
    public int getSelectedInstallmentPosition()
    {
        // Stays -1 with no selection, or when no listed option matches it.
        int position = -1;
        if (selectedInstallment != null)
        {
            // Rebinding runs before the lookup because contains and indexOf compare with equals;
            // afterwards a selection matched by description is found at its row.
            updateSelectedInstallmentInstanceIfNeeded(getInstallments());
            if (getInstallments().contains(selectedInstallment))
            {
                position = getInstallments().indexOf(selectedInstallment);
            }
        }

        return position;
    }

    @Override
    public boolean shouldShowSeparator()
    {
        return selectedInstallment == null;
    }

    //If the selected installment is not an instance contained in the list, it is replaced
    //by the listed instance with the same installment description.
    private void updateSelectedInstallmentInstanceIfNeeded(@NonNull List<PaymentMethodData> methods)
    {
        if (!methods.contains(selectedInstallment))
        {
            PaymentMethodData listedSelectedInstallment = findSelectedInstallmentInstance(methods);
            if (listedSelectedInstallment != null)
            {
                this.selectedInstallment = listedSelectedInstallment;
            }
        }
    }

    @Nullable
    private PaymentMethodData findSelectedInstallmentInstance(@NonNull List<PaymentMethodData> methods)
    {
        return CollectionUtils.findFirstThatMatches(methods, new CollectionUtils.Finder<PaymentMethodData>()
        {
            @Override
            public boolean find(PaymentMethodData paymentMethodData)
            {
                // The first listed option whose description equals the selection's is returned; if
                // none matches the finder yields no instance and the selection is kept.
                return selectedInstallment != null && paymentMethodData.getInstallmentDescription().equals(selectedInstallment.getInstallmentDescription());
            }
        });
    }
}

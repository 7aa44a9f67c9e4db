/*
 * Formats a form-side PaymentMethod for the checkout summary with string resources from the
 * Context. With no method set, title and description come back empty and the surcharge note null.
 * The method's dirty flag switches between showing the warning and showing the description, and
 * the surcharge note shows only for a positive surcharge.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.PaymentMethod;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;

public class PaymentSummaryDrawer implements PaymentSummaryDrawable {

    @Nullable
    private PaymentMethod paymentMethod;

    @NonNull
    private final Context context;

    public PaymentSummaryDrawer(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void setPayment(@Nullable PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @NonNull
    @Override
    public String getPaymentTitle() {
        return paymentMethod != null ? StringUtils.safeString(paymentMethod.getInstallmentsDescription()) : "";
    }

    @NonNull
    @Override
    public String getPaymentDescription() {
        String description = "";
        // An empty card description keeps the result empty even when a bank is known.
        if (paymentMethod != null && !StringUtils.isEmpty(paymentMethod.getCardDescription())) {
            String cardDescription = paymentMethod.getCardDescription();
            String bankDescription = paymentMethod.getBankDescription();
            // With a bank, card and bank fill one template; without one, the all-banks template
            // takes only the card.
            description = StringUtils.isNotEmpty(bankDescription) ? context.getString(R.string.checkout_form_summary_payment_description, cardDescription, bankDescription) : context.getString(R.string.checkout_form_summary_payment_description_all_banks, cardDescription);

        }
        return description;
    }

    @Nullable
    @Override
    public String getPaymentLightDescription() {
        // Built whenever a method is set, even at zero surcharge;
        // shouldShowPaymentLightDescription decides whether it appears.
        return paymentMethod != null ? context.getString(R.string.checkout_form_summary_payment_light_description, StringUtils.pelleniaPrice(paymentMethod.getSurcharge())) : null;
    }

    @Override
    public boolean shouldShowPaymentLightDescription() {
        // compareTo rather than equals, so a zero of any scale, such as 0.00, counts as no
        // surcharge.
        return paymentMethod != null && paymentMethod.getSurcharge().compareTo(BigDecimal.ZERO) > 0;
    }

    @Override
    public boolean shouldShowPaymentWarning() {
        return paymentMethod != null && paymentMethod.isDirty();
    }

    @Override
    public boolean shouldShowPaymentDescription() {
        // The opposite of shouldShowPaymentWarning when a method is set; with none, the
        // description flag is true and the warning false.
        return paymentMethod == null || !paymentMethod.isDirty();
    }

    @Override
    public boolean isPaymentInformationCompleted() {
        return paymentMethod != null && paymentMethod.isCompleted();
    }
}

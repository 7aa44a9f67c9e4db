/*
 * Holds the outcome of a checkout payment request and turns it into what the summary screen shows
 * or launches. Errors come from two sources, a PaymentError and a Decidir message string, and
 * getReadableError chooses between them. clearErrors resets both but leaves the success and the
 * scroll target. Once a PaymentSuccess is set, getNextActivityIntent routes to card entry, risk
 * questions or the thanks screen, and each intent carries the sale id and the CheckoutForm.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.DecidirActivity;
import com.pellenia.pellenia.activities.checkout.RiskQuestionsActivity;
import com.pellenia.pellenia.activities.checkout.ThanksActivity;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.PaymentError;
import com.pellenia.pellenia.models.checkout.network.PaymentSuccess;
import com.pellenia.pellenia.utils.StringUtils;

/**
 * Maneja la informacion necesaria para Form / View
 */
public class SummaryDrawer implements SummaryDrawable {

    @NonNull
    private final Context context;
    @Nullable
    private PaymentError paymentError;
    @Nullable
    private PaymentSuccess paymentSuccess;
    @Nullable
    private String decidirError;
    /**
     * Starts at NONE so getScrollOnReturnScreen meets its non-null contract before any set.
     */
    @NonNull
    private SummaryDrawable.ScrollOnReturn scrollOnReturnScreen = SummaryDrawable.ScrollOnReturn.NONE;

    public SummaryDrawer(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public void setPaymentError(@Nullable final PaymentError paymentError) {
        this.paymentError = paymentError;
    }

    @Override
    @Nullable
    public PaymentError getPaymentError() {
        return paymentError;
    }

    @Override
    public void clearErrors() {
        // Only the two error sources are reset; paymentSuccess stays, so getNextActivityIntent
        // still works after clearing.
        decidirError = null;
        paymentError = null;
    }

    @Override
    public void setPaymentSuccess(@NonNull final PaymentSuccess paymentSuccess) {
        // Kept until replaced, because clearErrors does not touch it.
        this.paymentSuccess = paymentSuccess;
    }

    @Nullable
    @Override
    public PaymentSuccess getPaymentSuccess() {
        return paymentSuccess;
    }

    @Override
    public boolean shouldShowReadableError() {
        // True when either source has text, matching the first two branches of getReadableError.
        return (paymentError != null && StringUtils.isNotEmpty(paymentError.getMsg())) || StringUtils.isNotEmpty(decidirError);
    }

    @Override
    @NonNull
    public String getReadableError() {
        // Priority is the Decidir error, then the payment error message wrapped in its format
        // string, then a generic error. With Decidir text X and payment message Y, X is returned
        // as is.
        return StringUtils.isNotEmpty(decidirError) ? decidirError :
                (paymentError != null && StringUtils.isNotEmpty(paymentError.getMsg())) ? context.getString(R.string.checkout_summary_error_payment_format, paymentError.getMsg()) :
                        context.getString(R.string.checkout_generic_error);
    }

    @Override
    public void setDecidirError(@Nullable final String decidirError) {
        this.decidirError = decidirError;
    }

    @Nullable
    @Override
    public String getDecidirError() {
        return decidirError;
    }

    @Nullable
    @Override
    public Intent getNextActivityIntent(@NonNull final CheckoutForm checkoutForm) {
        // Stays null when no PaymentSuccess was set, so callers must handle a null intent.
        Intent nextIntent = null;
        final PaymentSuccess paymentSuccess = getPaymentSuccess();
        if (paymentSuccess != null) {
            /* Si debe llenar tarjeta */
            if (!paymentSuccess.getAlreadyPaid()) {
                // A sale not already paid goes to DecidirActivity whatever getShouldValidate says;
                // that flag travels as an extra instead.
                nextIntent = new Intent(context, DecidirActivity.class);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                addDecidirModelsToIntent(nextIntent, paymentSuccess, checkoutForm);
            } else {
                /* Si debe completar RiskQuestionsActivity */
                if (paymentSuccess.getShouldValidate()) {
                    nextIntent = new Intent(context, RiskQuestionsActivity.class);
                    // Unlike the Decidir route, no payment request extra is added.
                    addRiskQuestionModelsToIntent(nextIntent, paymentSuccess, checkoutForm);
                } else {
                    /* Si no debe completar RiskQuestionsActivity */
                    nextIntent = new Intent(context, ThanksActivity.class);
                    addThanksModelsToIntent(nextIntent, paymentSuccess, checkoutForm);
                }
            }
        }
        return nextIntent;
    }

    @Override
    public void setScrollOnReturnScreen(@NonNull final SummaryDrawable.ScrollOnReturn scrollOnReturnScreen) {
        this.scrollOnReturnScreen = scrollOnReturnScreen;
    }

    @Override
    @NonNull
    public SummaryDrawable.ScrollOnReturn getScrollOnReturnScreen() {
        return scrollOnReturnScreen;
    }

    private void addDecidirModelsToIntent(@NonNull final Intent intent,
                                          @NonNull final PaymentSuccess paymentSuccess,
                                          @NonNull final CheckoutForm checkoutForm) {
        // Decidir receives four extras: the payment request, the validation flag, the sale id and
        // the form. The other two routes receive only the last two.
        intent.putExtra(DecidirActivity.EXTRA_DECIDIR_PAYMENT_REQUEST, paymentSuccess.getPaymentRequest());
        intent.putExtra(DecidirActivity.EXTRA_SHOW_RISK_QUESTIONS, paymentSuccess.getShouldValidate());
        intent.putExtra(DecidirActivity.EXTRA_SALE_ID, paymentSuccess.getSaleId());
        intent.putExtra(DecidirActivity.EXTRA_CHECKOUT, checkoutForm);
    }

    private void addRiskQuestionModelsToIntent(@NonNull final Intent intent,
                                               @NonNull final PaymentSuccess paymentSuccess,
                                               @NonNull final CheckoutForm checkoutForm) {
        intent.putExtra(RiskQuestionsActivity.EXTRA_SALE_ID, paymentSuccess.getSaleId());
        intent.putExtra(RiskQuestionsActivity.EXTRA_CHECKOUT, checkoutForm);
    }

    private void addThanksModelsToIntent(@NonNull final Intent intent,
                                         @NonNull final PaymentSuccess paymentSuccess,
                                         @NonNull final CheckoutForm checkoutForm) {
        intent.putExtra(ThanksActivity.EXTRA_SALE_ID, paymentSuccess.getSaleId());
        intent.putExtra(ThanksActivity.EXTRA_CHECKOUT, checkoutForm);
    }
}

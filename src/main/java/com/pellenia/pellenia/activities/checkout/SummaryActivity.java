/*
 * Shows the last checkout step as a summary of delivery, payment and owner cards, with a product
 * detail card, a payment error text and a continue button. Tapping a card opens that step's
 * activity in edit mode with startActivityForResult. The returned form replaces the current
 * checkout, and onResume scrolls to the card recorded before leaving. Continue checks that each
 * section is complete, saves a fast-checkout copy and posts the payment through CartService. On
 * success the result goes into the SummaryDrawable and the parent's next step runs; on failure the
 * error is shown and the page scrolls to the top.
 */
package com.pellenia.pellenia.activities.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.delivery.DeliveryActivity;
import com.pellenia.pellenia.external.validator.AbstractValidate;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.summary.DeliveryFragment;
import com.pellenia.pellenia.fragments.checkout.summary.OwnerInformationFragment;
import com.pellenia.pellenia.fragments.checkout.summary.PaymentFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.CartSnapshot;
import com.pellenia.pellenia.models.checkout.PaymentUtils;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.models.checkout.form.PaymentMethod;
import com.pellenia.pellenia.models.checkout.network.Payment;
import com.pellenia.pellenia.models.checkout.network.PaymentError;
import com.pellenia.pellenia.models.checkout.network.PaymentSuccess;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.ServiceWithErrorCallback;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.repository.FastCheckoutRepository;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.SummaryDrawable;
import com.pellenia.pellenia.views.checkout.SummaryDrawer;

public class SummaryActivity extends StepActivity implements DeliveryFragment.OnDeliverySummaryInteractionListener,
        PaymentFragment.OnPaymentSummaryInteractionListener,
        OwnerInformationFragment.OnOwnerInformationSummaryInteractionListener {
    /**
     * Keys for the three drawer values that onSaveInstanceState writes and restoreInstance reads
     * back; changing a key on only one side loses that value when the activity is recreated.
     */
    private static final String BUNDLE_PAYMENT_ERROR = "BUNDLE_PAYMENT_ERROR";
    private static final String BUNDLE_DECIDIR_ERROR = "BUNDLE_DECIDIR_ERROR";
    private static final String BUNDLE_PAYMENT_SUCCESS = "BUNDLE_PAYMENT_SUCCESS";
    private static final String LOG_TAG = "SummaryActivity";

    /**
     * Built in didLoadLayout and null before that, so every method that touches views checks it
     * and does nothing while it is absent.
     */
    @Nullable
    private ViewHolder mViewHolder;
    /**
     * Holds only the most recent payment request: postPayment stops the previous one before
     * replacing it, and onDestroy stops whatever remains.
     */
    @Nullable
    private CartService mService;
    /**
     * Keeps the screen's state between calls: the pending scroll target, the payment error, the
     * Decidir error and the payment success.
     */
    @Nullable
    private SummaryDrawable mDrawer;

    @Nullable
    @Override
    protected StepProductDetailFragment getCartDetailFragment() {
        return mViewHolder != null ? mViewHolder.productDetailFragment : null;
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_checkout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        scrollIfNeeded();
    }

    /**
     * Uses the pending scroll target once per resume. A readable error wins and scrolls to the
     * top; otherwise the recorded card is scrolled to. The target is then reset to NONE, so a
     * later resume without an edit does not scroll again.
     */
    private void scrollIfNeeded() {
        if (mDrawer != null) {
            if (mDrawer.shouldShowReadableError()) {
                scrollToTopIfErrorPresent();
            } else {
                scrollToCardIfNeeded(mDrawer.getScrollOnReturnScreen());
            }
            mDrawer.setScrollOnReturnScreen(SummaryDrawable.ScrollOnReturn.NONE);
        }
    }

    /**
     * Maps the target to a view: PAYMENT to the payment card, OWNER to the owner card, CONTINUE to
     * the button. NONE matches no case, so card stays null and nothing scrolls. For example, after
     * a delivery edit the target is PAYMENT, the next card to check.
     */
    private void scrollToCardIfNeeded(@NonNull SummaryDrawable.ScrollOnReturn screen) {
        View card = null;
        if (mViewHolder != null) {
            switch (screen) {
                case PAYMENT:
                    card = mViewHolder.paymentFragment.getView();
                    break;
                case OWNER:
                    card = mViewHolder.ownerInformationFragment.getView();
                    break;
                case CONTINUE:
                    card = mViewHolder.continueView;
                    break;
            }
        }
        // card can only be non-null if mViewHolder was non-null when it was assigned, so the
        // holder dereference here is reached only with a holder present.
        if (card != null) {
            scrollTo(mViewHolder.scrollView, card, SCROLL_DELAY_MILLIS); //With delay
        }
    }

    private void scrollToTopIfErrorPresent() {
        if (mViewHolder != null) {
            //This is done so it is executed after the error message view has been shown.
            mViewHolder.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs on a later pass of the message queue, so the holder is
                    // checked again instead of relying on the outer check.
                    if (mViewHolder != null) {
                        mViewHolder.scrollView.fullScroll(View.FOCUS_UP);
                    }
                }
            });
        }
    }

    @Override
    protected boolean shouldShowBackDialog() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed edit clears the target set by the open-detail callbacks. This
        // result arrives before onResume, so the following scroll is then limited to the
        // error-at-top case.
        if (resultCode != Activity.RESULT_OK && mDrawer != null) {
            mDrawer.setScrollOnReturnScreen(SummaryDrawable.ScrollOnReturn.NONE);
        }
        // Runs for every result, including those passed on to super, so returning from any
        // activity swaps back from the loading view that postPayment showed.
        showContentView();
        // Decidir errors are tested before edit results, and anything matching neither, such as
        // the next step's own result, falls through to the parent.
        if (isDecidirErrorResult(requestCode, resultCode)) {
            onActivityResultDecidirError(data);
        } else if (isCheckoutEditedResult(requestCode, resultCode)) {
            onActivityResultCheckoutEdited(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isCheckoutEditedResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_EDIT_STEP_CHECKOUT && resultCode == Activity.RESULT_OK;
    }

    private boolean isDecidirErrorResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_STEP_CHECKOUT && resultCode == DecidirActivity.RESULT_DECIDIR_ERROR;
    }

    /**
     * An edit result with RESULT_OK is expected to carry the updated form under EXTRA_CHECKOUT. It
     * replaces both the activity's checkout and the detail drawer's copy, so the product card
     * reflects the edit.
     */
    private void onActivityResultCheckoutEdited(@NonNull Intent data) {
        CheckoutForm checkout = data.getParcelableExtra(EXTRA_CHECKOUT);
        setCheckout(checkout);
        if (getDetailDrawer() != null) {
            getDetailDrawer().setCheckout(checkout);
            updateCartDetailView();
        }
    }

    private void onActivityResultDecidirError(@NonNull Intent data) {
        if (mDrawer != null) {
            String errorMessage = data.getStringExtra(DecidirActivity.RESULT_DATA_DECIDIR_ERROR);
            // Null or empty messages are ignored, leaving any Decidir error already in the drawer
            // in place.
            if (StringUtils.isNotEmpty(errorMessage)) {
                mDrawer.setDecidirError(errorMessage);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDrawer != null) {
            outState.putParcelable(BUNDLE_PAYMENT_ERROR, mDrawer.getPaymentError());
            outState.putString(BUNDLE_DECIDIR_ERROR, mDrawer.getDecidirError());
            outState.putParcelable(BUNDLE_PAYMENT_SUCCESS, mDrawer.getPaymentSuccess());
        }
    }

    @Override
    protected void restoreInstance(@Nullable Bundle savedInstanceState) {
        // The payment error and the Decidir error are set even when null, which resets them.
        // Success is only set when one was saved.
        if (mDrawer != null && savedInstanceState != null) {
            PaymentError error = savedInstanceState.getParcelable(BUNDLE_PAYMENT_ERROR);
            mDrawer.setPaymentError(error);
            String decidirError = savedInstanceState.getString(BUNDLE_DECIDIR_ERROR);
            mDrawer.setDecidirError(decidirError);
            PaymentSuccess success = savedInstanceState.getParcelable(BUNDLE_PAYMENT_SUCCESS);
            if (success != null) {
                mDrawer.setPaymentSuccess(success);
            }
        }
    }

    /**
     * The summary has no input fields of its own; changes come back through onActivityResult from
     * the edit activities.
     */
    @Override
    protected void saveInputs(CheckoutForm checkout) {
        //We don't save anything here
    }

    @Nullable
    @Override
    protected Intent createNextActivityIntent() {
        CheckoutForm checkout = getCheckout();
        // Null when either the drawer or the checkout is missing; otherwise the drawer builds the
        // intent from the checkout.
        return mDrawer != null && checkout != null ? mDrawer.getNextActivityIntent(checkout) : null;
    }

    @Override
    protected void updateFormInputs() {
        updateSummaries();
        updateBuyButton();
    }

    private void updateBuyButton() {
        if (mViewHolder != null) {
            // Continue is enabled only when a checkout exists and reports isCompleted; with no
            // checkout it stays disabled.
            mViewHolder.continueView.setEnabled(getCheckout() != null && getCheckout().isCompleted());
        }
    }

    private void updateSummaries() {
        if (mViewHolder != null) {
            mViewHolder.productDetailFragment.updateDetail();
            // The error text is refreshed before the three cards, so the error line matches the
            // drawer's state whenever the cards redraw.
            updateError(mViewHolder);
            mViewHolder.deliveryFragment.updateViews();
            mViewHolder.paymentFragment.updateViews();
            mViewHolder.ownerInformationFragment.updateViews();
        }
    }

    private void updateError(@NonNull ViewHolder holder) {
        if (mDrawer != null && mDrawer.shouldShowReadableError()) {
            holder.paymentError.setText(mDrawer.getReadableError());
            holder.paymentError.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the error line takes no space when there is nothing
            // to show.
            holder.paymentError.setVisibility(View.GONE);
        }
    }

    @Override
    protected void didLoadLayout() {
        super.didLoadLayout();
        mDrawer = new SummaryDrawer(this);
        mViewHolder = new ViewHolder();
        createValidator();
    }

    private void createValidator() {
        // Rules are added in page order: delivery complete, payment complete, payment not dirty,
        // owner complete. Each rule names its card's view as its source.
        mValidator = new FormValidator();
        createDeliveryValidators(mValidator);
        createPaymentValidators(mValidator);
        createOwnerInformationValidators(mValidator);
    }

    private void createOwnerInformationValidators(@NonNull FormValidator validator) {
        validator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                return getCheckout() != null && getCheckout().getOwner().isCompleted();
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.ownerInformationFragment.getView() : null;
            }
        });
    }

    private void createPaymentValidators(@NonNull FormValidator validator) {
        validator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                return getCheckout() != null && getCheckout().getPayment().isCompleted();
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.paymentFragment.getView() : null;
            }
        });

        // Unlike the other rules, this one passes when there is no checkout; goToNextStep already
        // refuses to validate without one.
        validator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                return getCheckout() == null || !getCheckout().getPayment().isDirty();
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.paymentFragment.getView() : null;
            }
        });

    }

    private void createDeliveryValidators(@NonNull FormValidator validator) {
        validator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                return getCheckout() != null && getCheckout().getDelivery().isCompleted();
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.deliveryFragment.getView() : null;
            }
        });
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "CheckoutFormsSummary";
    }

    /**
     * Leaving to edit delivery records PAYMENT as the return target, the card that follows
     * delivery on the page.
     */
    @Override
    public void onOpenDeliveryDetailRequested() {
        if (mDrawer != null) {
            mDrawer.setScrollOnReturnScreen(SummaryDrawable.ScrollOnReturn.PAYMENT);
        }
        trackSummaryEvent("DeliveryType");
        openEditCheckoutActivity(DeliveryActivity.class);
    }

    @Nullable
    @Override
    public OwnerInformation getOwnerInformation() {
        return getCheckout() != null ? getCheckout().getOwner() : null;
    }

    @Override
    public void onOpenOwnerInformationDetailRequested() {
        if (mDrawer != null) {
            // After editing owner information, the return scroll goes to the continue button, the
            // last element on the page.
            mDrawer.setScrollOnReturnScreen(SummaryDrawable.ScrollOnReturn.CONTINUE);
        }
        trackSummaryEvent("OwnerInformation");
        openEditCheckoutActivity(OwnerInformationActivity.class);
    }

    @Nullable
    @Override
    public Delivery getDelivery() {
        return getCheckout() != null ? getCheckout().getDelivery() : null;
    }

    /**
     * The owner card opens only once payment is complete, and payment only once delivery is
     * complete, which makes the cards a chain.
     */
    @Override
    public boolean shouldOwnerBeAvailable() {
        return getCheckout() != null && getCheckout().getPayment().isCompleted();
    }

    @Override
    public void onOpenPaymentDetailRequested() {
        if (mDrawer != null) {
            // After editing the payment method, the return scroll goes to the owner card that
            // follows it.
            mDrawer.setScrollOnReturnScreen(SummaryDrawable.ScrollOnReturn.OWNER);
        }
        trackSummaryEvent("PaymentMethod");
        openEditCheckoutActivity(PaymentActivity.class);
    }

    private void trackSummaryEvent(@NonNull String label) {
        // Every edit choice is tracked under the same category and action, told apart only by the
        // label.
        trackEvent(new TrackingEvent("Checkout", "EditStepSelected", label));
    }

    @Nullable
    @Override
    public PaymentMethod getPayment() {
        return getCheckout() != null ? getCheckout().getPayment() : null;
    }

    @Override
    public boolean shouldPaymentBeAvailable() {
        return getCheckout() != null && getCheckout().getDelivery().isCompleted();
    }

    /**
     * The edit intent carries EXTRA_EDIT_MODE set to true, the current checkout and, when a detail
     * drawer exists, a cart snapshot. The REQUEST_EDIT_STEP_CHECKOUT code is what lets
     * isCheckoutEditedResult pick up the reply.
     */
    private void openEditCheckoutActivity(Class<? extends StepActivity> checkoutClass) {
        Intent intent = new Intent(this, checkoutClass);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_EDIT_MODE, true);
        if (getDetailDrawer() != null) {
            intent.putExtra(EXTRA_CART_SNAPSHOT, CartSnapshot.fromCartDrawer(getDetailDrawer()));
        }
        bundle.putParcelable(EXTRA_CHECKOUT, getCheckout());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_STEP_CHECKOUT);
    }

    @Override
    protected void goToNextStep() {
        // Overrides the parent's next step, which only runs later from onPaymentSucceeded. A
        // missing validator counts as passing. Errors are cleared before the new attempt, so old
        // messages don't linger.
        if (getCheckout() != null && (mValidator == null || mValidator.validate())) {
            clearErrors();
            saveFastCheckout(getCheckout());
            postPayment();
        }
    }

    @Nullable
    @Override
    protected ScrollView getScrollView() {
        return mViewHolder != null ? mViewHolder.scrollView : null;
    }

    private void saveFastCheckout(@NonNull CheckoutForm form) {
        // Converts the form into the fast-checkout model of the same simple name (hence the full
        // package) and stores it before the payment is posted, so it is saved whether or not the
        // payment succeeds.
        FastCheckoutRepository.saveCheckoutForm(this, com.pellenia.pellenia.models.checkout.form.fast.CheckoutForm.instanceFromForm(form));
    }

    private void postPayment() {
        if (getCheckout() != null) {
            // Stops any earlier request, then builds a fresh service from the base URL in
            // AppPreferences and shows the loading view until a callback answers.
            safeStop(mService);
            mService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
            showLoadingContentView();
            Payment payment = PaymentUtils.paymentFromCheckout(getCheckout());
            Logger.i(LOG_TAG, payment.toString());
            mService.postPayment(payment, new ServiceWithErrorCallback<PaymentSuccess, PaymentError>() {
                @Override
                public void onSuccess(PaymentSuccess successObject) {
                    trackEvent(new TrackingEvent("Checkout", "PreDecidirPostResult", "Success"));
                    onPaymentSucceeded(successObject);
                }

                @Override
                public void onFailure(@NonNull ServiceErrorType type, PaymentError errorObject) {
                    // The tracking label falls back to a fixed text when there is no error object
                    // or its message is empty; otherwise the server's message is used as the
                    // label.
                    if (errorObject == null || StringUtils.isEmpty(errorObject.getMsg())) {
                        trackEvent(new TrackingEvent("Checkout", "PreDecidirPostResult", "Venta no satisfactoria - Sin mensaje de error"));
                    } else {
                        trackEvent(new TrackingEvent("Checkout", "PreDecidirPostResult", errorObject.getMsg()));
                    }
                    onPaymentError(errorObject);
                }
            });
        }
    }

    private void clearErrors() {
        if (mDrawer != null) {
            mDrawer.clearErrors();
        }
    }

    private void onPaymentError(PaymentError errorObject) {
        showContentView();
        // A null error still restores the content and refreshes the cards. The drawer's error was
        // already cleared in goToNextStep, so no message appears in that case.
        if (mDrawer != null && errorObject != null) {
            mDrawer.setPaymentError(errorObject);
        }
        updateSummaries();
        scrollToTopIfErrorPresent();
    }

    private void onPaymentSucceeded(PaymentSuccess successObject) {
        // The parent's next step runs only with a non-null success stored in the drawer, so
        // createNextActivityIntent can build its intent from it.
        if (successObject != null && mDrawer != null) {
            mDrawer.setPaymentSuccess(successObject);
            super.goToNextStep();
        }
    }

    @Override
    protected void onDestroy() {
        // The request is stopped before super, so a late callback does not find the activity
        // already torn down.
        safeStop(mService);
        super.onDestroy();
    }

    @Nullable
    @Override
    public ViewGroup getAnimationRootView() {
        return mViewHolder != null ? mViewHolder.animationRoot : null;
    }

    /**
     * Looks up each view and fragment once. The casts assume the layout's ids hold these exact
     * types; any mismatch throws when the holder is built in didLoadLayout.
     */
    private class ViewHolder {
        public final ScrollView scrollView;
        public final TextView paymentError;
        public final DeliveryFragment deliveryFragment;
        public final PaymentFragment paymentFragment;
        public final OwnerInformationFragment ownerInformationFragment;
        private final ViewGroup animationRoot;
        private final View continueView;
        private final StepProductDetailFragment productDetailFragment;

        private ViewHolder() {
            this.scrollView = (ScrollView) findViewById(R.id.svFormContainer);
            this.productDetailFragment = (StepProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetailCard);
            this.paymentError = (TextView) findViewById(R.id.tvPaymentError);
            this.deliveryFragment = (DeliveryFragment) getSupportFragmentManager().findFragmentById(R.id.fDeliverySummaryCard);
            this.paymentFragment = (PaymentFragment) getSupportFragmentManager().findFragmentById(R.id.fPaymentSummaryCard);
            this.ownerInformationFragment = (OwnerInformationFragment) getSupportFragmentManager().findFragmentById(R.id.fBuyerInformationSummaryCard);
            this.animationRoot = (ViewGroup) findViewById(R.id.vgAnimationGroup);
            this.continueView = findViewById(R.id.bContinue);
        }
    }
}

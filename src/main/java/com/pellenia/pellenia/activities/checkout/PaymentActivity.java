/*
 * Runs the payment step of checkout. The user picks a card, then a payment method for that card,
 * then an installment plan. Each choice is written both into the checkout form's payment model and
 * into a MethodsDrawable, which holds the loaded options and the current selections. The drawer is
 * rebuilt from the payment's stored tree when the layout loads, when a checkout is set, and on
 * resume if the payment asks to be reset; the card options are then fetched by a CartService call
 * chosen by delivery type. Selecting or resetting at one level clears the levels below it,
 * refreshes which of the three fragments are visible, and scrolls to the next section. A single
 * validator checks the card and then the installment data before the step is marked complete and
 * the owner information step follows.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.external.validator.AbstractValidate;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.payment.CreditCardsFragment;
import com.pellenia.pellenia.fragments.checkout.payment.InstallmentsFragment;
import com.pellenia.pellenia.fragments.checkout.payment.PaymentMethodsFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.InstallmentPrice;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;
import com.pellenia.pellenia.models.settings.PaymentCheckoutSettings;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.MethodsDrawable;
import com.pellenia.pellenia.views.checkout.MethodsDrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentActivity extends StepActivity
        implements InstallmentsFragment.OnCheckoutPaymentDetailInstallmentsFragmentListener,
        PaymentMethodsFragment.OnCheckoutPaymentDetailPaymentMethodsFragmentListener,
        CreditCardsFragment.OnCheckoutPaymentDetailCardsFragmentListener {
    /**
     * Bundle keys under which onSaveInstanceState stores the drawer's option list and its three
     * selections; restoreInstance reads them back with the same keys.
     */
    private static final String BUNDLE_PAYMENTS = "BUNDLE_PAYMENTS";
    private static final String BUNDLE_SELECTED_CARD = "BUNDLE_SELECTED_CARD";
    private static final String BUNDLE_SELECTED_PAYMENT_METHOD = "BUNDLE_SELECTED_PAYMENT_METHOD";
    private static final String BUNDLE_SELECTED_INSTALLMENT = "BUNDLE_SELECTED_INSTALLMENT";
    /**
     * Delay in milliseconds used by every scroll that follows a selection or a reset, both through
     * scrollTo and through the postDelayed full scroll.
     */
    private static final int SCROLL_DELAY_MILLIS = 400;

    /**
     * Stays null until didLoadLayout finds a payment in the checkout, so nearly every accessor
     * checks it before use.
     */
    private ViewHolder mViewHolder;
    /**
     * Holds the loaded card options and the chosen card, method and installment; createDrawer
     * replaces it with a new instance built from the payment's tree.
     */
    private @Nullable MethodsDrawable mDrawer;
    /**
     * Kept in a field so doLoadCards can pass the previous instance to safeStop before starting a
     * new request.
     */
    private CartService mCartService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.checkout_payment_title);
    }

    @Nullable
    @Override
    protected StepProductDetailFragment getCartDetailFragment() {
        // Returns null until the layout has loaded with a payment present.
        return mViewHolder != null ? mViewHolder.productDetailFragment : null;
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_checkout_payment;
    }

    @Override
    protected void onResume() {
        // loadCards runs on every resume but only fetches when the drawer reports that it should
        // search.
        super.onResume();

        // Recreate the payment methods when the payment asks to be reset
        if (getPayment() != null && getPayment().shouldResetOnWizardMode()) {
            // Replacing the drawer here means the loadCards call below works against the fresh
            // drawer built from the stored tree.
            createDrawer();
        }

        loadCards();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved if no drawer was ever created.
        if (mDrawer != null) {
            // Copied into an ArrayList because putParcelableArrayList takes an ArrayList, while
            // the drawer returns a List.
            outState.putParcelableArrayList(BUNDLE_PAYMENTS, new ArrayList<>(mDrawer.getCardAndPaymentMethodsList()));
            outState.putParcelable(BUNDLE_SELECTED_CARD, mDrawer.getSelectedCard());
            outState.putParcelable(BUNDLE_SELECTED_PAYMENT_METHOD, mDrawer.getSelectedPaymentMethod());
            outState.putParcelable(BUNDLE_SELECTED_INSTALLMENT, mDrawer.getSelectedInstallment());
        }
    }

    @Override
    protected void restoreInstance(@Nullable Bundle savedInstanceState) {
        // Restoring needs an existing drawer. The list is set first, then card, method and
        // installment, which is the same top-down order the selections depend on.
        if (savedInstanceState != null && mDrawer != null) {
            List<CardAndPaymentMethods> payments = savedInstanceState.getParcelableArrayList(BUNDLE_PAYMENTS);
            mDrawer.setCardAndPaymentMethodsList(payments);
            CardAndPaymentMethods selectedCard = savedInstanceState.getParcelable(BUNDLE_SELECTED_CARD);
            mDrawer.setSelectedCard(selectedCard);
            PaymentMethod selectedPaymentMethod = savedInstanceState.getParcelable(BUNDLE_SELECTED_PAYMENT_METHOD);
            mDrawer.setSelectedPaymentMethod(selectedPaymentMethod);
            PaymentMethodData selectedInstallment = savedInstanceState.getParcelable(BUNDLE_SELECTED_INSTALLMENT);
            mDrawer.setSelectedInstallment(selectedInstallment);
        }
    }

    @Override
    protected void saveInputs(final CheckoutForm checkout) {
        // Fully qualified because this form-side PaymentMethod shares its simple name with the
        // imported network PaymentMethod.
        com.pellenia.pellenia.models.checkout.form.PaymentMethod payment = checkout.getPayment();
        // Clears the dirty flag and stores the drawer's tree, which createDrawer later reads back
        // through getPaymentsTree.
        payment.setDirty(false);
        if (mDrawer != null) {
            payment.setPaymentsTree(mDrawer.getPaymentTree());
        }
    }

    @Override
    protected void onCheckoutValidated() {
        // Da por completado el paso
        if (getCheckout() != null) getCheckout().getPayment().setCompleted(true);
    }

    private void loadCards() {
        CheckoutForm checkout = getCheckout();
        // With no checkout, no drawer, or a drawer that does not ask for a search, no request is
        // made and the loading view is not shown.
        if (checkout != null && mDrawer != null && mDrawer.shouldSearchCardAndPaymentMethods()) {
            doLoadCards(checkout);
        }
    }

    private void doLoadCards(@NonNull CheckoutForm checkout) {
        // Hands any previous service to safeStop, then creates a fresh one for this request.
        safeStop(mCartService);
        mCartService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
        ServiceCallback<List<CardAndPaymentMethods>> serviceCallback = createLoadCardsServiceCallback();
        // A pickup request omits the shipping cost and a shipping request sends it. Any other
        // delivery type makes no request, although a new CartService has already been created.
        if (checkout.getDeliveryType() == Delivery.DeliveryType.PICKUP) {

            showLoadingContentView();
            final String couponId = getCouponId();
            mCartService.getPickupCardAndPaymentMethods(couponId,
                    getPaymentCheckoutSettings(),
                    serviceCallback);

        } else if (checkout.getDeliveryType() == Delivery.DeliveryType.SHIPPING) {

            showLoadingContentView();
            final String couponId = getCouponId();
            mCartService.getShippingCardAndPaymentMethods(couponId,
                    checkout.getShippingCost(),
                    getPaymentCheckoutSettings(),
                    serviceCallback);
        }
    }

    @NonNull
    private ServiceCallback<List<CardAndPaymentMethods>> createLoadCardsServiceCallback() {
        // On success, the list reaches the drawer before updateFormInputs runs, because that
        // method uses hasCardAndPaymentMethodsList to choose between showing the fragments and
        // showing the loading view. On failure, the error view is shown.
        return new ServiceCallback<List<CardAndPaymentMethods>>() {
            @Override
            public void onSuccess(List<CardAndPaymentMethods> cardAndPaymentMethodsList) {
                if (mDrawer != null) {
                    mDrawer.setCardAndPaymentMethodsList(cardAndPaymentMethodsList);
                }
                showContentView();
                updateFormInputs();
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                showErrorView();
            }
        };
    }

    @Override
    protected void onErrorButtonClick() {
        // Retrying goes through the same drawer and checkout checks as the first load.
        loadCards();
    }

    @Override
    @NonNull
    public List<CardAndPaymentMethods> getCardAndPaymentMethodsList() {
        // Returns an empty list instead of null to honour the NonNull contract when no drawer
        // exists.
        return mDrawer != null ? mDrawer.getCardAndPaymentMethodsList() : Collections.<CardAndPaymentMethods>emptyList();
    }

    @Nullable
    @Override
    public CardAndPaymentMethods getSelectedCard() {
        return mDrawer != null ? mDrawer.getSelectedCard() : null;
    }

    @Override
    public void onCardSelected(@NonNull CardAndPaymentMethods cardAndPaymentMethods) {
        hideErrorTextView();
        if (mDrawer != null) mDrawer.setSelectedCard(cardAndPaymentMethods);
        if (getPayment() != null) {
            getPayment().setCardDescription(cardAndPaymentMethods.getCardName());
            getPayment().clearIdAndBank();
            getPayment().clearInstallments();
        }
        updateFormInputs();
        updateCartDetailView();
        if (mViewHolder != null && mViewHolder.methodsFragment != null
                && mViewHolder.methodsFragment.getView() != null) {
            scrollTo(mViewHolder.scrollView, mViewHolder.methodsFragment.getView(), SCROLL_DELAY_MILLIS);
        }
    }

    @Override
    public void onCardSelectionReset() {
        hideErrorTextView();
        if (mDrawer != null) mDrawer.resetSelectedCard();
        if (getPayment() != null) {
            getPayment().clear();
        }
        updateFormInputs();
        updateCartDetailView();
        if (mViewHolder != null && mViewHolder.cardsFragment != null
                && mViewHolder.cardsFragment.getView() != null) {
            scrollTo(mViewHolder.scrollView, mViewHolder.cardsFragment.getView(), SCROLL_DELAY_MILLIS);
        }
    }

    @Nullable
    @Override
    public CardAndPaymentMethods getCardAndPaymentMethods() {
        // Returns the same selected card as getSelectedCard, under the name that a different
        // fragment listener asks for.
        return mDrawer != null ? mDrawer.getSelectedCard() : null;
    }

    @Nullable
    @Override
    public List<PaymentMethodData> getInstallments() {
        return mDrawer != null ? mDrawer.getInstallments() : null;
    }

    @Nullable
    @Override
    public PaymentMethodData getSelectedInstallment() {
        return mDrawer != null ? mDrawer.getSelectedInstallment() : null;
    }

    @Nullable
    @Override
    public PaymentMethod getSelectedPaymentMethod() {
        return mDrawer != null ? mDrawer.getSelectedPaymentMethod() : null;
    }

    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod) {
        hideErrorTextView();
        if (mDrawer != null) mDrawer.setSelectedPaymentMethod(paymentMethod);
        if (getPayment() != null) {
            getPayment().setIdAndBank(paymentMethod.getId(), paymentMethod.getBankDescription());
            getPayment().clearInstallments();
        }
        updateFormInputs();
        updateCartDetailView();
        if (mViewHolder != null && mViewHolder.installmentsFragment != null
                && mViewHolder.installmentsFragment.getView() != null) {
            scrollTo(mViewHolder.scrollView, mViewHolder.installmentsFragment.getView(), SCROLL_DELAY_MILLIS);
        }
    }

    @Override
    public void setCheckout(@Nullable CheckoutForm checkout) {
        super.setCheckout(checkout);
        if (getPayment() != null) {
            createDrawer();
        }
    }

    @Override
    public void onPaymentMethodSelectionReset() {
        hideErrorTextView();
        if (mDrawer != null) mDrawer.resetSelectedPaymentMethod();
        if (getPayment() != null) {
            getPayment().clearIdAndBank();
            getPayment().clearInstallments();
        }
        updateFormInputs();
        updateCartDetailView();
        if (mViewHolder != null && mViewHolder.methodsFragment != null
                && mViewHolder.methodsFragment.getView() != null) {
            scrollTo(mViewHolder.scrollView, mViewHolder.methodsFragment.getView(), SCROLL_DELAY_MILLIS);
        }
    }

    @Override
    public void onInstallmentSelected(@NonNull PaymentMethodData paymentMethodData) {
        hideErrorTextView();
        if (mDrawer != null) mDrawer.setSelectedInstallment(paymentMethodData);

        InstallmentPrice installmentPrice = paymentMethodData.getInstallmentPrice();
        if (getPayment() != null && installmentPrice != null) {
            getPayment().setInstallments(
                    installmentPrice.getInstallments(),
                    installmentPrice.getGatewayInstallments(),
                    installmentPrice.getDescription(),
                    installmentPrice.getTotalPrice(),
                    installmentPrice.getSurcharge()
            );
        }

        updateFormInputs();
        updateCartDetailView();
        if (mViewHolder != null) {
            mViewHolder.scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewHolder.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, SCROLL_DELAY_MILLIS);
        }
    }

    @Override
    public void onInstallmentSelectionReset() {
        hideErrorTextView();
        if (mDrawer != null) mDrawer.resetSelectedInstallment();
        if (getPayment() != null) {
            getPayment().clearInstallments();
        }
        updateFormInputs();
        updateCartDetailView();
        if (mViewHolder != null && mViewHolder.installmentsFragment != null
                && mViewHolder.installmentsFragment.getView() != null) {
            scrollTo(mViewHolder.scrollView, mViewHolder.installmentsFragment.getView(), SCROLL_DELAY_MILLIS);
        }
    }

    @Override
    protected void didLoadLayout() {
        super.didLoadLayout();
        if (getPayment() != null) {
            createDrawer();
            mViewHolder = new ViewHolder();
            setVisibility(mViewHolder.cardsFragment, View.GONE);
            setVisibility(mViewHolder.methodsFragment, View.GONE);
            setVisibility(mViewHolder.installmentsFragment, View.GONE);
            hideErrorTextView();
            createFormValidator();
        }
    }

    @Nullable
    @Override
    protected ScrollView getScrollView() {
        return mViewHolder != null ? mViewHolder.scrollView : null;
    }

    /**
     * Each call builds a new drawer, so selections held by the previous instance are discarded.
     */
    private void createDrawer() {
        if (getPayment() != null) {
            mDrawer = new MethodsDrawer(getPayment().getPaymentsTree());
        }
    }

    @Nullable
    @Override
    protected Intent createNextActivityIntent() {
        // The owner information step follows payment.
        return new Intent(this, OwnerInformationActivity.class);
    }

    @Override
    protected void updateFormInputs() {
        if (mDrawer != null && mViewHolder != null) {
            // Until the options list arrives, the loading view stands in for all three sections.
            if (mDrawer.hasCardAndPaymentMethodsList()) {
                updateFormCardInputs(mViewHolder);
                updateFormPaymentMethodsInputs(mViewHolder, mDrawer);
                updateFormInstallmentInputs(mViewHolder, mDrawer);
            } else {
                showLoadingContentView();
            }
        }
    }

    private void updateFormInstallmentInputs(@NonNull ViewHolder viewHolder, @NonNull MethodsDrawable drawer) {
        // The installments fragment refreshes its inputs before it becomes visible, and is hidden
        // whenever the drawer reports it should not be shown.
        if (drawer.shouldShowInstallmentsViews()) {
            viewHolder.installmentsFragment.updateFormInputs();
            setVisibility(viewHolder.installmentsFragment, View.VISIBLE);
        } else {
            setVisibility(viewHolder.installmentsFragment, View.GONE);
        }
    }

    private void updateFormPaymentMethodsInputs(@NonNull ViewHolder viewHolder, @NonNull MethodsDrawable drawer) {
        // Same pattern as installments: refresh, then show, or hide if the drawer says no.
        if (drawer.shouldShowPaymentMethodViews()) {
            viewHolder.methodsFragment.updateFormInputs();
            setVisibility(viewHolder.methodsFragment, View.VISIBLE);
        } else {
            setVisibility(viewHolder.methodsFragment, View.GONE);
        }
    }

    private void updateFormCardInputs(@NonNull ViewHolder viewHolder) {
        // Once options exist, the cards section is always refreshed and shown.
        viewHolder.cardsFragment.updateFormInputs();
        setVisibility(mViewHolder.cardsFragment, View.VISIBLE);
    }

    private void createFormValidator() {
        // Builds a fresh validator with exactly one check. The card description must be non-empty
        // before the id, installments and gateway installments are checked; the first failing
        // check sets its own message and stops.
        mValidator = new FormValidator();
        mValidator.removeAllValidates();
        mValidator.addValidates(new AbstractValidate() {

            @Override
            public boolean isValid() {
                boolean isValid = getPayment() != null && StringUtils.isNotEmpty(getPayment().getCardDescription());
                if (!isValid) {
                    showErrorTextView(getText(R.string.checkout_payment_error_missing_card));
                } else {
                    // Reached only when a card description exists, so getPayment is non-null here.
                    isValid = getPayment().getId() != null && getPayment().getInstallments() != null
                            && getPayment().getGatewayInstallments() != null;
                    if (!isValid) {
                        showErrorTextView(getText(R.string.checkout_payment_error_missing_installments));
                    }
                }
                return isValid;
            }

            @Override
            public @Nullable View getSourceView() {
                // Points the validator at the error text view, or null before the layout has
                // loaded.
                return mViewHolder != null ? mViewHolder.errorTextView : null;
            }

        });
    }

    private void hideErrorTextView() {
        // Passing null falls into the hiding branch, because an empty or null message is not
        // shown.
        showErrorTextView(null);
    }

    private void showErrorTextView(CharSequence message) {
        // A null or empty message hides the text view; any other message is set and made visible.
        if (StringUtils.isNotEmpty(message)) {
            mViewHolder.errorTextView.setText(message);
            mViewHolder.errorTextView.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.errorTextView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        // Screen name reported for tracking this step.
        return "CheckoutPayment";
    }

    @Nullable
    @Override
    protected String getSubtitle() {
        return getString(R.string.checkout_payment_subtitle);
    }

    /**
     * Does nothing for a null fragment or for a fragment whose view has not been created.
     */
    private void setVisibility(@Nullable Fragment f, int visibility) {
        if (f != null) {
            View view = f.getView();
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    @Nullable
    private PaymentCheckoutSettings getPaymentCheckoutSettings() {
        AppSettingsService appSettingsService = new AppSettingsService(AppPreferences.getBaseServiceUrl(this));
        AppSettingsRepository settingsRepository = new AppSettingsRepository(this, appSettingsService);
        return settingsRepository.getPaymentCheckoutSettings();
    }

    // *********************************************************************************************
    // ** Inner classes
    // *********************************************************************************************

    private class ViewHolder {
        private final @NonNull StepProductDetailFragment productDetailFragment;
        private final @NonNull CreditCardsFragment cardsFragment;
        private final @NonNull PaymentMethodsFragment methodsFragment;
        private final @NonNull InstallmentsFragment installmentsFragment;
        private final @NonNull TextView errorTextView;
        private final @NonNull ScrollView scrollView;
        private final @NonNull ViewGroup animationRoot;

        /**
         * Looks up fragments through the support fragment manager and plain views by id. If the
         * layout holds a different type at one of these ids, the cast throws ClassCastException.
         */
        private ViewHolder() {
            productDetailFragment = (StepProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetailCard);
            cardsFragment = (CreditCardsFragment) getSupportFragmentManager().findFragmentById(R.id.fCheckoutPaymentDetailCards);
            methodsFragment = (PaymentMethodsFragment) getSupportFragmentManager().findFragmentById(R.id.fCheckoutPaymentDetailPaymentMethods);
            installmentsFragment = (InstallmentsFragment) getSupportFragmentManager().findFragmentById(R.id.fCheckoutPaymentDetailInstallments);
            errorTextView = (TextView) findViewById(R.id.tvCheckoutPaymentDetailError);
            scrollView = (ScrollView) findViewById(R.id.svCheckoutPayment);
            animationRoot = (ViewGroup) findViewById(R.id.vgAnimationGroup);
        }
    }

    @Nullable
    @Override
    public ViewGroup getAnimationRootView() {
        // Returns null until the layout has loaded with a payment present.
        return mViewHolder != null ? mViewHolder.animationRoot : null;
    }

    @Nullable
    private com.pellenia.pellenia.models.checkout.form.PaymentMethod getPayment() {
        CheckoutForm checkout = getCheckout();
        return checkout != null ? checkout.getPayment() : null;
    }
}

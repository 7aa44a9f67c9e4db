/*
 * Base for checkout step screens that carry one CheckoutForm from step to step. The form comes
 * from saved state, then from the launch intent, then from a new form built from any CartSetup
 * extra. A subclass copies its inputs into the form through saveInputs before state is saved,
 * before the next step starts and before a result is returned. The Continue button either launches
 * the next step or, in edit mode, returns the form as a result, after optional validation that
 * scrolls to the first error on failure. A step that returns RESULT_OK replaces this step's form
 * with the one it sends back.
 */
package com.pellenia.pellenia.activities.checkout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.CartSnapshot;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.ViewUtils;
import com.pellenia.pellenia.utils.checkout.CartSetupUtils;
import com.pellenia.pellenia.views.checkout.StepDrawer;

public abstract class StepActivity extends CartDetailActivity {

    public static final String EXTRA_CHECKOUT = "EXTRA_CHECKOUT";
    public static final String EXTRA_CART_SETUP = "EXTRA_CART_SETUP";
    public static final String EXTRA_EDIT_MODE = "EXTRA_EDIT_MODE";

    /**
     * Holds the request code a step was launched with, so every later step in the chain uses that
     * code too.
     */
    protected static final String EXTRA_STEP_REQUEST = "EXTRA_STEP_REQUEST";

    private static final String LOG_TAG = "StepActivity";
    private static final String BUNDLE_FORM = "BUNDLE_FORM";
    protected static final int REQUEST_STEP_CHECKOUT = 1;
    protected static final int REQUEST_EDIT_STEP_CHECKOUT = 2;
    /**
     * Delay before scrolling to a field with an error, used by scrollToError.
     */
    public static final int SCROLL_DELAY_MILLIS = 400;

    protected StepDrawer mStepDrawer;

    @Nullable
    private CheckoutForm mCheckout;
    @Nullable
    protected FormValidator mValidator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The form and step drawer are set up before super.onCreate, so anything it calls back
        // into here can already see them; restoreInstance then runs afterwards and gets null on a
        // first start.
        initializeFormModel(savedInstanceState);
        initializeStepDrawer();

        super.onCreate(savedInstanceState);
        restoreInstance(savedInstanceState);
        
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launch records its request code in the child's intent. A step first opened with
        // REQUEST_EDIT_STEP_CHECKOUT (2) reads 2 in goToNextStep and passes 2 on; without the
        // extra the default is REQUEST_STEP_CHECKOUT (1).
        intent.putExtra(EXTRA_STEP_REQUEST, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftKeyboard();
        updateCartDetailView();
        // Runs on each resume, so the inputs reflect a form replaced by a result that arrived
        // while this step was hidden.
        updateFormInputs();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The latest inputs are copied into the form before it is parcelled, so a restored step
        // gets what was typed.
        saveInputs(mCheckout);
        outState.putParcelable(BUNDLE_FORM, mCheckout);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both step request codes share one handling; other codes go to the superclass.
        if (requestCode == REQUEST_STEP_CHECKOUT || requestCode == REQUEST_EDIT_STEP_CHECKOUT) {
            // A Step returned with updated info.
            if (resultCode == Activity.RESULT_OK) {
                CheckoutForm form = data.getParcelableExtra(EXTRA_CHECKOUT);
                // A missing form in the result leaves the current form untouched.
                if(form != null){
                    setCheckout(form);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    protected void initializeFormModel(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // First time. Take the Checkout from the extras.
            mCheckout = getIntent().getParcelableExtra(EXTRA_CHECKOUT);
            if (mCheckout == null){
                mCheckout = createCheckoutForm();
            }
        } else {
            // At this point we don't know what step is restoring and since is restoring
            // Checkout has been initialized before on the predecessor step so the Parcelable
            // Checkout exists.
            mCheckout = savedInstanceState.getParcelable(BUNDLE_FORM);
        }
        // The form can still be null here when the saved state held none.
        if(mCheckout != null){
            Logger.i(LOG_TAG, mCheckout.toString());
        }
    }

    @NonNull
    private CheckoutForm createCheckoutForm() {
        CheckoutForm checkoutForm;
        CartSetup cartSetup = getIntent().getParcelableExtra(EXTRA_CART_SETUP);
        if(cartSetup != null){
            checkoutForm = new CheckoutForm(cartSetup);
        } else {
            checkoutForm = new CheckoutForm();
        }
        return checkoutForm;
    }

    private void initializeStepDrawer() {
        mStepDrawer = new StepDrawer();
        mStepDrawer.setIsEditMode(getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false));
    }

    @Override
    protected void willGetItem() {
        // No-op.
    }

    @Override
    protected void didGetItem() {
        // Once the cart is loaded, its product description is filled into the form's cart setup;
        // nothing happens if the form or the cart is missing.
        Cart cart = mDetailDrawer.getCart();
        CheckoutForm form = getCheckout();
        if(form != null && cart != null){
            CartSetup setup = form.getCartSetup();
            CartSetupUtils.fillProductDescription(setup, cart);
        }
    }

    @Override
    @Nullable
    protected CheckoutForm getCheckout(){
        return mCheckout;
    }

    /**
     * Keeps the detail drawer pointed at the same form whenever it is replaced.
     */
    public void setCheckout(@Nullable CheckoutForm checkout) {
        this.mCheckout = checkout;
        if(getDetailDrawer() != null){
            getDetailDrawer().setCheckout(mCheckout);
        }
    }

    /**
     * Receives null on a first start.
     */
    protected abstract void restoreInstance(@Nullable Bundle savedInstanceState);
    
    protected abstract void updateFormInputs();
    
    /**
     * The form passed in may be null.
     */
    protected abstract void saveInputs(@Nullable CheckoutForm form);
    
    /**
     * Returning null makes Continue save the inputs and start nothing.
     */
    @Nullable
    protected abstract Intent createNextActivityIntent();

    /**
     * Returning null turns off scrolling to the first error.
     */
    @Nullable
    protected abstract ScrollView getScrollView();

    @Override
    protected void didLoadLayout() {
        setupContinueButton();
    }

    /**
     * Layouts without a bContinue view only log a warning, leaving the step with no Continue
     * action.
     */
    private void setupContinueButton() {
        View continueButton = findViewById(R.id.bContinue);
        if (continueButton != null) {
            createContinueListener(continueButton);
            setupContinueTitle(continueButton);
        } else {
            Logger.w(LOG_TAG, "No Continue Button provided on " + this.getClass().toString());
        }
    }

    private void setupContinueTitle(View continueButton) {
        if (continueButton instanceof Button) {
            // Edit mode shows a save label, because the button returns to the caller instead of
            // moving forward.
            if (mStepDrawer.isEditMode()) {
                ((Button) continueButton).setText(R.string.checkout_save_step);
            } else {
                ((Button) continueButton).setText(R.string.checkout_continue_to_next_step);
            }
        }
    }

    private void createContinueListener(View continueButton) {
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap is tracked with this step's screen name before either path runs.
                StepActivity.this.trackEvent(new TrackingEvent("Checkout", "NextButtonTap", getTrackingScreenName()));
                if (StepActivity.this.mStepDrawer != null && StepActivity.this.mStepDrawer.isEditMode()) {
                    onFinishEdition();
                } else {
                    onStartNextActivity();
                }
            }
        });
    }

    private void onStartNextActivity() {
        // Inputs are saved before validation so the validator and the next step see the current
        // values.
        saveInputs(getCheckout());
        if(mValidator != null){
            // onCheckoutValidated runs only after a pass, before moving on; with no validator the
            // step moves on without it.
            if(mValidator.validate()) {
                onCheckoutValidated();
                goToNextStep();
            } else {
                scrollToError();
            }
        } else {
            goToNextStep();
        }
    }

    /**
     * Hands the form and any subclass extras back as RESULT_OK and closes this step.
     */
    protected void returnWithResult(){
        saveInputs(mCheckout);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CHECKOUT, mCheckout);
        intent.putExtras(bundle);
        putExtrasToReturnIntent(intent);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Hook for subclasses to add their own extras to the returned intent.
     */
    protected void putExtrasToReturnIntent(@NonNull Intent intent){
        // NO-OP
    }

    protected void goToNextStep() {
        // Inputs are saved again here because subclasses may call this directly.
        saveInputs(mCheckout);
        Intent intent = createNextActivityIntent();
        if (intent != null) {
            fillIntentWithStepData(intent);
            // Uses the request code this step was launched with, so results come back through the
            // same handling in onActivityResult.
            int request = getIntent().getIntExtra(EXTRA_STEP_REQUEST, REQUEST_STEP_CHECKOUT);
            StepActivity.this.startActivityForResult(intent, request);
        }
    }

    protected void fillIntentWithStepData(@NonNull Intent intent) {
        if(getDetailDrawer() != null){
            // EXTRA_CART_SNAPSHOT is only added when a detail drawer exists.
            intent.putExtra(EXTRA_CART_SNAPSHOT, CartSnapshot.fromCartDrawer(getDetailDrawer()));
        }
        intent.putExtra(EXTRA_CHECKOUT, mCheckout);
        // The cart setup from this step's own intent is passed on unchanged; the cast picks the
        // Parcelable overload of putExtra.
        intent.putExtra(EXTRA_CART_SETUP, (Parcelable) getIntent().getParcelableExtra(EXTRA_CART_SETUP));
        intent.putExtra(EXTRA_EDIT_MODE, mStepDrawer.isEditMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;

        switch (item.getItemId()) {
            // Up is handled the same way as the back key.
            case android.R.id.home:
                onBackPressed();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    protected void onFinishEdition() {
        // Does nothing outside edit mode; validation works as in onStartNextActivity, but the step
        // returns a result instead of opening the next one.
        if (mStepDrawer.isEditMode()) {
            saveInputs(getCheckout());
            if(mValidator != null){
                if(mValidator.validate()) {
                    onCheckoutValidated();
                    returnWithResult();
                } else {
                    scrollToError();
                }
            } else {
                returnWithResult();
            }
        }
    }

    protected void onCheckoutValidated(){
        // NO-OP
    }

    private void scrollToError() {
        // Scrolls only when there is an error view and a scroll view, and the error view is not
        // already visible.
        if(mValidator != null && mValidator.getFirstViewWithError() != null && getScrollView() != null &&
                !ViewUtils.isViewVisible(getScrollView(), mValidator.getFirstViewWithError())) {
            scrollTo(getScrollView(), mValidator.getFirstViewWithError(), SCROLL_DELAY_MILLIS);
        }
    }
    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        // When a subclass opts in, the positive button only closes the dialog and keeps the user
        // here, while the negative one finishes with no result set.
        if(shouldShowBackDialog()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.checkout_logout_alert_title)
                    .setPositiveButton(R.string.checkout_logout_alert_positive, null)
                    .setNegativeButton(R.string.checkout_logout_alert_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dialog.show();
            AlertDialogUtils.setButtonsColors(this, dialog);
        } else {
            // Outside edit mode the form is returned so the previous step keeps what was entered;
            // in edit mode no result is set, so the edits are dropped.
            if (!mStepDrawer.isEditMode()) {
                returnWithResult();
            }
            super.onBackPressed();
        }

        
    }

    /**
     * Subclasses return true to ask for confirmation before leaving.
     */
    protected boolean shouldShowBackDialog(){
        return false;
    }

    protected void scrollTo(@NonNull final ScrollView scrollView, @NonNull final View view) {
        // Posting defers the scroll until the view's queued work runs, when its position can be
        // measured.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, ViewUtils.getRelativeTopOnScroll(scrollView, view));
            }
        });
    }

    protected void scrollTo(@NonNull final ScrollView scrollView, @NonNull final View view, long delayMillis) {
        scrollView.postDelayed(new Runnable() {
            public void run() {
                // Scrolls vertically to the view's top relative to the scroll view, after
                // delayMillis.
                scrollView.smoothScrollTo(0, ViewUtils.getRelativeTopOnScroll(scrollView, view));
            }
        }, delayMillis);
    }
}

/*
 * Runs the shipping step of checkout. It hosts a product-detail fragment and a shipping form
 * fragment, and edits the authorized persons on the checkout's Shipping model through a separate
 * AuthorizedPersonActivity. The base step drives it through overridden hooks: didLoadLayout looks
 * up the views and builds the validator, updateFormInputs and onFormLoaded rebuild the validator's
 * rules from the form fragment, and saveInputs stores the form and marks the delivery as shipping
 * when validation passes or no validator exists. The form fragment calls back through the listener
 * interface to read the shipping and fulfillment and to open the add or edit screen. Results from
 * that screen come back in onActivityResult and refresh the fragment's person list.
 */
package com.pellenia.pellenia.activities.checkout.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.AuthorizedPersonActivity;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.delivery.ShippingFormFragment;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Shipping;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;

/**
 * Implements the form fragment's listener, so the fragment gets its Shipping and Fulfillment from
 * here and asks this activity to open the authorized-person screen.
 */
public class ShippingActivity extends StepActivity implements ShippingFormFragment.OnDeliveryDetailShippingFragmentInteractionListener {

    /**
     * These request codes tell onActivityResult whether a returning AuthorizedPersonActivity was
     * opened to add a new person or to edit an existing one.
     */
    private static final int REQUEST_ADD_AUTH_PERSON = 1;
    private static final int REQUEST_EDIT_AUTH_PERSON = 2;
    public static final String EXTRA_FULFILLMENT = "EXTRA_FULFILLMENT";

    /**
     * Read from the EXTRA_FULFILLMENT intent extra in didLoadLayout and again in restoreInstance,
     * and handed to the form fragment through getFulfillment; it stays null if the extra is
     * absent.
     */
    @Nullable
    private Fulfillment mFulfillment;

    /**
     * Null until didLoadLayout runs, so every method that reaches a view or fragment checks it
     * first.
     */
    @Nullable
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.checkout_delivery_title);
    }

    @Override
    protected
    @Nullable
    String getSubtitle() {
        return getString(R.string.checkout_delivery_shipping_subtitle);
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_shipping;
    }

    @Override
    protected void didLoadLayout() {
        super.didLoadLayout();
        mFulfillment = getIntent().getParcelableExtra(EXTRA_FULFILLMENT);
        // Built only here, after the layout is in place, because the ViewHolder constructor looks
        // up fragments and views by id, and those lookups find nothing before the content is
        // inflated.
        mViewHolder = new ViewHolder();
        // Assigns the validator field inherited from the base step; until this runs, the null
        // checks in saveInputs and updateFormValidator treat the form as having no validator.
        mValidator = new FormValidator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An added person comes back in the result extra; any other result code for this request
        // changes nothing.
        if (requestCode == REQUEST_ADD_AUTH_PERSON && resultCode == RESULT_OK) {
            AuthorizedPerson authorizedPerson = data.getParcelableExtra(AuthorizedPersonActivity.EXTRA_AUTH_PERSON);
            addAuthorizedPerson(authorizedPerson);
        }

        // The edit screen can return two outcomes: RESULT_OK carries the changed person to replace
        // in the model, and RESULT_DELETE carries the person to remove.
        if (requestCode == REQUEST_EDIT_AUTH_PERSON) {
            if (resultCode == RESULT_OK) {
                AuthorizedPerson authorizedPerson = data.getParcelableExtra(AuthorizedPersonActivity.EXTRA_AUTH_PERSON);
                editAuthorizedPerson(authorizedPerson);
            }
            // Result code 1 means the person was removed
            if (resultCode == AuthorizedPersonActivity.RESULT_DELETE) {
                AuthorizedPerson authorizedPerson = data.getParcelableExtra(AuthorizedPersonActivity.EXTRA_AUTH_PERSON);
                removeAuthorizedPerson(authorizedPerson);
            }
        }
    }

    /**
     * Removes the person from the shipping model when a shipping exists, then always refreshes the
     * fragment's list; a null person does nothing at all.
     */
    private void removeAuthorizedPerson(@Nullable AuthorizedPerson authorizedPerson) {
        if (authorizedPerson != null) {
            if (getShipping() != null) {
                getShipping().removeAuthorizedPerson(authorizedPerson);
            }
            updateAuthorizedPersons();
        }
    }

    private void editAuthorizedPerson(@Nullable AuthorizedPerson authorizedPerson) {
        if (authorizedPerson != null) {
            if (getShipping() != null) {
                getShipping().editAuthorizedPerson(authorizedPerson);
            }
            updateAuthorizedPersons();
        }
    }

    /**
     * Adds to the shipping model only when both the person and the shipping exist.
     */
    private void addAuthorizedPerson(@Nullable AuthorizedPerson authorizedPerson) {
        if (authorizedPerson != null && getShipping() != null) {
            getShipping().addAuthorizedPerson(authorizedPerson);
        }
    }

    /**
     * Asks the form fragment to redraw its authorized-person list from the shipping model; does
     * nothing before the view holder exists.
     */
    private void updateAuthorizedPersons() {
        if (mViewHolder != null) {
            mViewHolder.formFragment.updateAuthorizedPersons();
        }
    }

    @Override
    @Nullable
    protected StepProductDetailFragment getCartDetailFragment() {
        return mViewHolder != null ? mViewHolder.productDetailFragment : null;
    }

    @Override
    protected void restoreInstance(@Nullable Bundle savedInstanceState) {
        // Ignores the saved bundle and rereads the fulfillment from the launching intent, which is
        // still available to the recreated activity.
        mFulfillment = getIntent().getParcelableExtra(EXTRA_FULFILLMENT);
    }

    @Override
    protected void saveInputs(CheckoutForm checkout) {
        if (mViewHolder != null) {
            // The fragment writes its fields out first, so the form's current values are saved
            // before the validator runs.
            mViewHolder.formFragment.saveInputs();
        }
        // The delivery type becomes SHIPPING when validation passes, and also unconditionally when
        // no validator has been built yet.
        if (mValidator == null || mValidator.validate()) {
            checkout.getDelivery().setType(Delivery.DeliveryType.SHIPPING);
        }
    }

    @Nullable
    @Override
    protected Intent createNextActivityIntent() {
        return new Intent(ShippingActivity.this, PaymentActivity.class);
    }

    @Override
    protected void updateFormInputs() {
        if (mViewHolder != null) {
            mViewHolder.formFragment.updateFormInputs();
        }
        // The validator rules are rebuilt after the inputs have been refreshed.
        updateFormValidator();
    }

    /**
     * Clears every rule from the validator and lets the form fragment register its current ones,
     * so each call rebuilds the set instead of adding to it; does nothing without a validator.
     */
    private void updateFormValidator() {
        if (mValidator != null) {
            mValidator.removeAllValidates();
            if (mViewHolder != null) {
                mViewHolder.formFragment.updateFormValidator(mValidator);
            }
        }
    }

    @Nullable
    @Override
    protected ScrollView getScrollView() {
        return mViewHolder != null ? mViewHolder.scrollView : null;
    }

    @Override
    protected
    @NonNull
    String getTrackingScreenName() {
        return "CheckoutDeliveryShipping";
    }

    @Nullable
    @Override
    public ViewGroup getAnimationRootView() {
        return mViewHolder != null ? mViewHolder.animationRoot : null;
    }

    @Nullable
    @Override
    public Shipping getShipping() {
        // Null when no checkout is loaded; otherwise the shipping part of the checkout's delivery.
        return getCheckout() != null ? getCheckout().getDelivery().getShipping() : null;
    }

    @Nullable
    @Override
    public Fulfillment getFulfillment() {
        return mFulfillment;
    }

    @Override
    public void onAddAuthorizedPerson() {
        Intent intent = new Intent(this, AuthorizedPersonActivity.class);
        // Edit mode is off and no person extra is sent, so the screen opens for a new person.
        intent.putExtra(AuthorizedPersonActivity.EXTRA_SHOW_AS_EDIT_MODE, false);
        startActivityForResult(intent, REQUEST_ADD_AUTH_PERSON);
    }

    @Override
    public void onEditAuthorizedPerson(@NonNull AuthorizedPerson authorizedPerson) {
        Intent intent = new Intent(this, AuthorizedPersonActivity.class);
        intent.putExtra(AuthorizedPersonActivity.EXTRA_AUTH_PERSON, authorizedPerson);
        // The person to edit is passed in the same extra that onActivityResult reads back, with
        // edit mode switched on.
        intent.putExtra(AuthorizedPersonActivity.EXTRA_SHOW_AS_EDIT_MODE, true);
        startActivityForResult(intent, REQUEST_EDIT_AUTH_PERSON);
    }

    @Override
    public void onFormLoaded() {
        // The fragment reports that its form is ready, and the validator rules are rebuilt from
        // it.
        updateFormValidator();
    }

    @Override
    protected void onCheckoutValidated() {
        if (getCheckout() != null) {
            // Marks the delivery step as completed once the base step reports the checkout
            // validated; skipped when no checkout is loaded.
            getCheckout().getDelivery().setCompleted(true);
        }
    }

    /**
     * Looks up the two fragments and two views once from the inflated layout, so later calls reuse
     * them instead of searching again.
     */
    private class ViewHolder {

        private final ScrollView scrollView;
        private final StepProductDetailFragment productDetailFragment;
        private final ShippingFormFragment formFragment;
        private final ViewGroup animationRoot;

        private ViewHolder() {
            FragmentManager fm = getSupportFragmentManager();
            productDetailFragment = (StepProductDetailFragment) fm.findFragmentById(R.id.fProductDetailCard);
            formFragment = (ShippingFormFragment) fm.findFragmentById(R.id.fShippingForm);
            scrollView = (ScrollView) findViewById(R.id.svScroll);
            animationRoot = (ViewGroup) findViewById(R.id.vgAnimationGroup);
        }
    }
}

/*
 * Checkout step where the buyer fills in owner information through a form fragment, shown
 * alongside a cart detail fragment. didLoadLayout wires the layout's fragments into a view holder
 * and creates a form validator. An OwnerInformationDrawer over the current checkout is built
 * lazily and exposed through getOwnerInformationDrawer; setCheckout discards it. City searches go
 * to the cities service, and the results pass through the drawer to the form, while a selected
 * city is stored in the drawer. onCheckoutValidated marks the checkout's owner section completed,
 * and the next step is SummaryActivity.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.WebViewActivity;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.owner.FormFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.CitiesService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.views.checkout.OwnerInformationDrawable;
import com.pellenia.pellenia.views.checkout.OwnerInformationDrawer;

import java.util.List;

public class OwnerInformationActivity extends StepActivity implements FormFragment.OnBuyerInformationDetailFragmentInteractionListener {

    private static final String LOG_TAG = "OwnerInformationActivity";

    /**
     * Null until didLoadLayout, so every accessor below checks it before use.
     */
    private @Nullable ViewHolder mViewHolder;
    /**
     * Built on demand by getOwnerInformationDrawer and cleared by setCheckout.
     */
    private @Nullable OwnerInformationDrawable mDrawer;
    /**
     * Kept so that a new search, or destroying the screen, can pass the previous request to
     * safeStop.
     */
    private @Nullable CitiesService mCitiesService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.checkout_owner_information_title);
    }

    @Nullable
    @Override
    protected StepProductDetailFragment getCartDetailFragment() {
        // Returns null before the layout has loaded.
        return mViewHolder != null ? mViewHolder.productDetailFragment : null;
    }

    @Override
    protected void onDestroy() {
        safeStop(mCitiesService);
        super.onDestroy();
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_checkout_buyer_information;
    }

    @Override
    protected void restoreInstance(@Nullable Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    protected void saveInputs(CheckoutForm checkout) {
        // The form fragment saves its own inputs; the checkout argument is not used directly.
        if (mViewHolder != null) {
            mViewHolder.formFragment.saveInputs();
        }
    }

    @Override
    protected void didLoadLayout() {
        super.didLoadLayout();
        // ViewHolder's field initializer and constructor look up views and fragments, so it can
        // only be built once the content view is set.
        mViewHolder = new ViewHolder();
        createModels();
    }

    @Override
    protected @Nullable ScrollView getScrollView() {
        return mViewHolder != null ? mViewHolder.scrollView : null;
    }

    private void createModels() {
        // mValidator is an inherited field; the form receives it in updateFormInputs and
        // onFormLoaded.
        mValidator = new FormValidator();
    }

    @Override
    protected @Nullable Intent createNextActivityIntent() {
        return new Intent(this, SummaryActivity.class);
    }

    // Form
    ///////////////////////////////////////////////////

    protected void updateFormInputs() {
        if (mViewHolder != null) {
            // Inputs are still refreshed even when there is no validator.
            if (null != mValidator) {
                mViewHolder.formFragment.updateFormValidator(mValidator);
            }
            mViewHolder.formFragment.updateInputs();
        }
    }

    @Override
    protected @NonNull String getTrackingScreenName() {
        return "CheckoutOwnerInformation";
    }

    @Override
    public @Nullable OwnerInformationDrawable getOwnerInformationDrawer() {
        // Stays null while there is no checkout, and is rebuilt over the new checkout after
        // setCheckout clears it.
        if (null == mDrawer && null != getCheckout()) {
            mDrawer = new OwnerInformationDrawer(getCheckout());
        }
        return mDrawer;
    }

    @Override
    public void setCheckout(@Nullable CheckoutForm checkout) {
        super.setCheckout(checkout);
        // Drops the drawer bound to the old checkout so the next getOwnerInformationDrawer call
        // wraps the new one.
        mDrawer = null;
    }

    @Override
    public void onFormLoaded() {
        if (null != mValidator && null != mViewHolder) {
            mViewHolder.formFragment.updateFormValidator(mValidator);
        }
    }

    @Override
    public void onOpenTermsAndConditionsRequested() {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", AbstractService.DefaultUrls.getTermsAndConditionsUrl());
        bundle.putString("TITLE", getString(R.string.terms));
        // SINGLE_TOP reuses an existing terms screen that is already on top instead of stacking a
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSearchLocation(@Nullable String query) {
        // An earlier search still in flight is passed to safeStop before a new service replaces
        // it.
        safeStop(mCitiesService);

        mCitiesService = new CitiesService(AppPreferences.getBaseServiceUrl(this));
        mCitiesService.getCities(query, new ServiceCallback<List<City>>() {
            @Override
            public void onSuccess(List<City> cities) {
                onCitiesRetrieved(cities);
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String message) {
                // Failed searches are only logged; the form keeps its previous city list.
                Logger.e(LOG_TAG, message);
            }
        });
    }

    @Override
    public void onCitySelected(@NonNull City city) {
        hideSoftKeyboard();
        // A selection made before the drawer exists is not stored.
        if (null != mDrawer) {
            mDrawer.setSelectedCity(city);
        }
    }

    @Override
    public void onReuseInvoiceChecked(boolean isChecked) {
        // Scrolls to the reuse-invoice view only when the box is unchecked, and only when the
        // holder, fragment and view all exist.
        if (!isChecked && mViewHolder != null
                && mViewHolder.formFragment != null
                && mViewHolder.formFragment.getReuseInvoiceView() != null) {
            scrollTo(mViewHolder.scrollView, mViewHolder.formFragment.getReuseInvoiceView());
        }
    }

    private void onCitiesRetrieved(List<City> cities) {
        // Results are dropped when no drawer exists; otherwise the form receives the list as
        // stored by the drawer.
        if (null != mDrawer) {
            mDrawer.setRetrievedCities(cities);
            if (mViewHolder != null && mViewHolder.formFragment != null) {
                mViewHolder.formFragment.citiesRetrieved(mDrawer.getRetrievedCities());
            }
        }
    }

    @Override
    public @Nullable ViewGroup getAnimationRootView() {
        return mViewHolder != null ? mViewHolder.animationRoot : null;
    }

    @Override
    protected void onCheckoutValidated() {
        if (null != getCheckout()) {
            // The owner section is marked completed only when a checkout exists.
            getCheckout().getOwner().setCompleted(true);
        }
    }

    @Nullable
    @Override
    protected String getSubtitle() {
        return getString(R.string.checkout_owner_information_subtitle);
    }

    private class ViewHolder {

        /**
         * Field initializers run before the constructor body, and both look up views of the
         * enclosing activity.
         */
        private final ScrollView scrollView = (ScrollView) findViewById(R.id.svCheckoutOwnerInformation);
        private final StepProductDetailFragment productDetailFragment;
        private final FormFragment formFragment;
        private final ViewGroup animationRoot;

        public ViewHolder() {
            FragmentManager fm = getSupportFragmentManager();
            productDetailFragment = (StepProductDetailFragment) fm.findFragmentById(R.id.fProductDetailCard);
            formFragment = (FormFragment) fm.findFragmentById(R.id.fBuyerInformationDetailCard);
            animationRoot = (ViewGroup) findViewById(R.id.vgAnimationGroup);
        }
    }
}

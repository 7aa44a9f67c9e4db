/*
 * Runs the delivery step of a checkout wizard. The user searches for a city and picks one, the
 * activity then requests fulfillment options for that city, and the user finally chooses pickup or
 * shipping, which opens a follow-up screen for a result. Per-screen state (selected city,
 * fulfillment, error and scroll flags) lives in a DeliveryDrawable, and the chosen values are also
 * written into the checkout's Delivery model. Views and fragments are looked up once in a
 * ViewHolder after the layout loads. The validator is rebuilt each time inputs refresh, and the
 * selected city and fulfillment are kept across recreation through the saved-state bundle.
 */
package com.pellenia.pellenia.activities.checkout.delivery;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.external.validator.AbstractValidate;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.delivery.FormFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.network.CitiesService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.DeliveryDrawable;
import com.pellenia.pellenia.views.checkout.DeliveryDrawer;

import java.util.ArrayList;
import java.util.List;

public class DeliveryActivity extends StepActivity implements FormFragment.DeliveryDetailFragmentInteractionListener {

    private static final String LOG_TAG = "DeliveryActivity";
    /**
     * Keys under which onSaveInstanceState writes the drawer's selected city and fulfillment and
     * restoreInstance reads them back.
     */
    private static final String BUNDLE_SELECTED_LOCATION = "BUNDLE_SELECTED_LOCATION";
    private static final String BUNDLE_SELECTED_FULFILLMENT = "BUNDLE_SELECTED_FULFILLMENT";

    /**
     * Null until didLoadLayout builds it, so every access checks for null first.
     */
    @Nullable
    private ViewHolder mViewHolder;
    /**
     * Holds the latest fulfillment request; it is passed to safeStop before being replaced and
     * again in onDestroy.
     */
    @Nullable
    private CartService mFulfillmentService;
    @Nullable
    private CitiesService mCitiesService;
    /**
     * Created in createModels and replaced with a fresh drawer in onResume when the delivery asks
     * for a fulfillment reset; that discards the selected city and fulfillment held by the
     * previous one.
     */
    @Nullable
    private DeliveryDrawable mDrawer;

    // region <ActivityLifeCyle>
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.checkout_delivery_title);
    }

    @Override
    protected void onResume() {
        // The reset flag is set by onCitiesRetrieved while in edit mode. It is only honoured once
        // the step is no longer in edit mode, and it is cleared before the drawer is replaced so
        // the reset happens a single time.
        if (this.getDelivery() != null && this.getDelivery().shouldResetFulfillmentOnWizardMode() && !this.mStepDrawer.isEditMode()) {
            this.getDelivery().setResetFulfillmentOnWizardMode(false);
            this.createDeliveryDrawer();
        }

        super.onResume();
        // After super.onResume, the drawer records the checkout's current delivery type; then a
        // fulfillment request is made if a city is known without options, and any pending scroll
        // runs.
        if (this.mDrawer != null && this.getCheckout() != null) {
            this.mDrawer.saveCurrentDeliveryType(this.getCheckout());
        }
        this.fetchFulfillmentIfNeeded();
        this.scrollToBottomIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The follow-up pickup or shipping screen is started with this activity's own request
        // code. When this step was opened for editing, a successful result is therefore passed
        // straight back to the caller and this step closes.
        if (requestCode == REQUEST_EDIT_STEP_CHECKOUT && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.resetCheckoutIfNeeded();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both network services are stopped before the activity goes away.
        this.safeStop(this.mFulfillmentService);
        this.safeStop(this.mCitiesService);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Nothing is saved when the drawer does not exist; a null city or fulfillment is stored as
        // null.
        if (this.mDrawer != null) {
            outState.putParcelable(BUNDLE_SELECTED_LOCATION, this.mDrawer.getSelectedCity());
            outState.putParcelable(BUNDLE_SELECTED_FULFILLMENT, this.mDrawer.getFulfillment());
        }
        super.onSaveInstanceState(outState);
    }
    // endregion

    // region <HelperSection>
    private void scrollToBottomIfNeeded() {
        // The scroll is posted so it runs after the pending layout pass. The flag is cleared right
        // away so one request gives one scroll, and the Runnable checks the holder again because
        // it runs later.
        if (this.mViewHolder != null && this.mDrawer != null && this.mDrawer.shouldScrollToBottom()) {
            this.mViewHolder.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (mViewHolder != null) {
                        mViewHolder.scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });
            this.mDrawer.setScrollToBottom(false);
        }
    }

    @Nullable
    @Override
    protected StepProductDetailFragment getCartDetailFragment() {
        return this.mViewHolder != null ? this.mViewHolder.productDetailFragment : null;
    }

    @Override
    protected int getContentResource() {
        return R.layout.activity_checkout_delivery;
    }

    @Override
    protected void restoreInstance(@Nullable final Bundle savedInstanceState) {
        // Does nothing on a fresh start or before the drawer is created. The location is restored
        // before the fulfillment.
        if (savedInstanceState != null && this.mDrawer != null) {
            this.restoreSelectedLocation(savedInstanceState, this.mDrawer);
            this.restoreFulfillment(savedInstanceState, this.mDrawer);
        }
    }

    private void restoreFulfillment(@NonNull final Bundle savedInstanceState, @NonNull final DeliveryDrawable drawer) {
        final Fulfillment fulfillment = savedInstanceState.getParcelable(BUNDLE_SELECTED_FULFILLMENT);
        drawer.setFulfillment(fulfillment);
    }

    /**
     * The restored city always replaces the drawer's selection, even when it is null. Only a
     * non-null city is copied into the delivery model, together with the location text the drawer
     * derives from it.
     */
    private void restoreSelectedLocation(@NonNull final Bundle savedInstanceState, @NonNull final DeliveryDrawable drawer) {
        final City city = savedInstanceState.getParcelable(BUNDLE_SELECTED_LOCATION);
        drawer.setSelectedCity(city);
        if (city != null && this.getDelivery() != null) {
            this.getDelivery().setCity(city);
            this.getDelivery().setLocation(drawer.getSelectedLocation());
        }
    }

    @Override
    protected void saveInputs(final CheckoutForm checkout) {
        // The typed location is written into the delivery, and the form fragment saves its own
        // fields; the delivery returned by the checkout is used without a null check.
        if (this.mViewHolder != null && checkout != null) {
            checkout.getDelivery().setLocation(this.mViewHolder.locationView.getText().toString());
            this.mViewHolder.formFragment.saveInputs();
        }
    }

    @Nullable
    @Override
    protected Intent createNextActivityIntent() {
        return new Intent(this, PaymentActivity.class);
    }

    @Override
    protected void updateFormInputs() {
        // The location is refreshed first, so the form and the validator see the current city and
        // field text.
        this.updateLocation();
        this.updateForm();
        this.updateFormValidator();
    }

    /**
     * All validates are removed before adding, so repeated refreshes do not stack duplicates. The
     * fulfillment check goes in first, then the delivery-type check, and the form fragment then
     * adds its own.
     */
    private void updateFormValidator() {
        if (this.mValidator != null) {
            this.mValidator.removeAllValidates();
            this.mValidator.addValidates(this.createFulfillmentValidator());
            this.mValidator.addValidates(this.createDeliveryTypeValidator());
            if (this.mViewHolder != null) {
                this.mViewHolder.formFragment.updateFormValidator(this.mValidator);
            }
        }
    }

    private AbstractValidate createDeliveryTypeValidator() {
        return new AbstractValidate() {
            @Override
            public boolean isValid() {
                // The check passes when no fulfillment is loaded, since the fulfillment validator
                // already reports that case, or when a delivery type other than UNKNOWN is set.
                // The result is also stored as an error flag on the drawer, which the fragment can
                // read through shouldShowDeliveryTypeError. The fragment is refreshed on both
                // outcomes.
                final boolean isValid = DeliveryActivity.this.getFulfillment() == null ||
                        (DeliveryActivity.this.getDelivery() != null &&
                                DeliveryActivity.this.getDelivery().getType() != Delivery.DeliveryType.UNKNOWN);
                if (DeliveryActivity.this.mDrawer != null) {
                    DeliveryActivity.this.mDrawer.setShowDeliveryTypeError(!isValid);
                    if (DeliveryActivity.this.mViewHolder != null) {
                        DeliveryActivity.this.mViewHolder.formFragment.showDeliveryTypeError();
                    }
                }
                return isValid;
            }

            @Nullable
            @Override
            public View getSourceView() {
                // Points validation feedback at the fragment's delivery-type error view.
                return DeliveryActivity.this.mViewHolder != null ? DeliveryActivity.this.mViewHolder.formFragment.getDeliveryTypeErrorView() : null;
            }
        };
    }

    private AbstractValidate createFulfillmentValidator() {
        return new AbstractValidate() {
            @Override
            public boolean isValid() {
                // Fails until a fulfillment response has been stored in the drawer.
                return DeliveryActivity.this.getFulfillment() != null;
            }

            @Nullable
            @Override
            public View getSourceView() {
                // No view is returned, so a failed fulfillment check has no view to point at.
                return null;
            }
        };
    }

    /**
     * Refreshes the form fragment and then the product detail card.
     */
    private void updateForm() {
        if (this.mViewHolder != null) {
            this.mViewHolder.formFragment.updateFormInputs();
        }
        this.updateDetail();
    }

    private void updateDetail() {
        if (this.mViewHolder != null) {
            this.mViewHolder.productDetailFragment.updateDetail();
        }
    }

    /**
     * Copies the delivery's city into the drawer and its location text into the field. The field
     * loses focus so it does not stay in editing state.
     */
    private void updateLocation() {
        if (this.getDelivery() != null) {
            if (this.mDrawer != null) {
                this.mDrawer.setSelectedCity(this.getDelivery().getCity());
            }
            if (this.mViewHolder != null) {
                this.mViewHolder.locationView.setText(this.getDelivery().getLocation());
                this.mViewHolder.locationView.clearFocus();
            }
        }
    }

    private void fetchFulfillmentIfNeeded() {
        // A request is made only when a city is chosen and no fulfillment is held, which is the
        // case after a restore or a new city selection.
        if (this.mDrawer != null && this.mDrawer.getSelectedCity() != null && this.mDrawer.getFulfillment() == null) {
            this.fetchFulfillment();
        }
    }
    // endregion

    @Override
    protected void didLoadLayout() {
        super.didLoadLayout();
        // Created after super.didLoadLayout because its fields look up views and fragments in the
        // inflated layout.
        this.mViewHolder = new ViewHolder();
        this.createModels();
    }

    private void createModels() {
        // A new validator is made for each layout load. In edit mode the drawer is told not to
        // restart the delivery type; onFulfillmentRetrieved later passes that flag to
        // updateDelivery.
        this.mValidator = new FormValidator();
        this.createDeliveryDrawer();
        if (this.mDrawer != null) {
            this.mDrawer.setShouldNotRestartDeliveryType(this.mStepDrawer.isEditMode());
        }
    }

    private void createDeliveryDrawer() {
        this.mDrawer = new DeliveryDrawer();
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "CheckoutDelivery";
    }

// region <DeliveryOptionPicker>
    @Override
    public void showPickupOptionRequested() {
        // The inputs are saved and the payment price is invalidated before leaving for the pickup
        // screen, so the checkout is current when it returns. Nothing happens after tracking when
        // the holder or delivery is missing.
        this.trackEvent(new TrackingEvent("Checkout", "DeliveryTypeTap", "PICKUP"));
        this.hideSoftKeyboard();
        if (this.mViewHolder != null && this.getDelivery() != null) {
            this.saveInputs(this.getCheckout());

            if (this.getDetailDrawer() != null) {
                this.getDetailDrawer().invalidatePaymentPrice();
            }
            this.onDeliveryOptionSelected(this.mViewHolder);

            this.goToPickupForm();
        }
    }

    @Override
    public void showShippingOptionRequested() {
        // Follows the same steps as the pickup path, but opens the shipping screen.
        this.trackEvent(new TrackingEvent("Checkout", "DeliveryTypeTap", "SHIPPING"));
        this.hideSoftKeyboard();
        if (this.mViewHolder != null && this.getDelivery() != null) {
            this.saveInputs(this.getCheckout());

            if (this.getDetailDrawer() != null) {
                this.getDetailDrawer().invalidatePaymentPrice();
            }
            this.onDeliveryOptionSelected(this.mViewHolder);

            this.goToShippingForm();
        }
    }

    private void goToPickupForm() {
        if (this.mDrawer != null && this.getDelivery() != null) {
            // The drawer chooses which pickup screen to open for the current delivery; the step
            // data and the pickup stores are then added to its intent.
            final Intent intent = this.mDrawer.getNextPickupIntent(this, this.getDelivery());
            this.fillIntentWithStepData(intent);
            this.fillIntentWithPickupsData(intent);
            this.goToNextDeliveryStep(intent);
        }
    }

    private void goToShippingForm() {
        // The shipping screen receives the current fulfillment, which may be null.
        final Intent intent = new Intent(this, ShippingActivity.class);
        this.fillIntentWithStepData(intent);
        this.fillIntentWithShippingData(intent);
        this.goToNextDeliveryStep(intent);
    }

    private void goToNextDeliveryStep(final Intent intent) {
        // Reuses the request code this activity was started with, defaulting to
        // REQUEST_STEP_CHECKOUT. onActivityResult closes this step only when that code is
        // REQUEST_EDIT_STEP_CHECKOUT.
        final int requestCode = this.getIntent().getIntExtra(EXTRA_STEP_REQUEST, REQUEST_STEP_CHECKOUT);
        this.startActivityForResult(intent, requestCode);
    }

    private void fillIntentWithShippingData(final Intent intent) {
        intent.putExtra(ShippingActivity.EXTRA_FULFILLMENT, this.getFulfillment());
    }

    /**
     * Clears any delivery-type error, refreshes the price detail and scrolls to the fulfillment
     * view after SCROLL_DELAY_MILLIS.
     */
    private void onDeliveryOptionSelected(@NonNull final ViewHolder holder) {
        if (this.mDrawer != null) {
            this.mDrawer.setShowDeliveryTypeError(false);
        }
        this.updateDetail();
        holder.locationView.clearFocus();
        this.scrollTo(holder.scrollView, holder.formFragment.getFulfillmentView(), SCROLL_DELAY_MILLIS);
    }

    @Override
    @Nullable
    public Delivery getDelivery() {
        return this.getCheckout() != null ? this.getCheckout().getDelivery() : null;
    }
    // endregion <DeliveryOptionPicker>

    // region <Location>
    @Override
    public void onSearchLocation(@Nullable final String searchString) {
        // Each search stops the previous city request. A failure is only logged, so the shown city
        // list stays as it was.
        this.safeStop(this.mCitiesService);
        this.mCitiesService = new CitiesService(AppPreferences.getBaseServiceUrl(this));
        this.mCitiesService.getCities(searchString, new ServiceCallback<List<City>>() {
            @Override
            public void onSuccess(final List<City> cities) {
                DeliveryActivity.this.onCitiesRetrieved(cities);
            }

            @Override
            public void onFailure(@NonNull final ServiceErrorType type, final String message) {
                Logger.e(DeliveryActivity.LOG_TAG, message);
            }
        });
    }

    @Override
    public void onCitySelected(@NonNull final City city) {
        // Choosing a city lets a new fulfillment reset the delivery type again, clears the
        // previously chosen pickup store and requests fulfillment options for the new city.
        this.hideSoftKeyboard();
        if (this.mDrawer != null) {
            this.mDrawer.setSelectedCity(city);
            this.mDrawer.setShouldNotRestartDeliveryType(false);
        }
        if (this.getDelivery() != null) {
            this.getDelivery().setCity(city);
            this.getDelivery().clearSelectedPickupStore();
            this.fetchFulfillment();
        }
    }
    // endregion

    // region <Navigation>
    @Override
    protected void goToNextStep() {
        // The checkout is reset if needed before moving on or returning, and only then does the
        // base class navigate.
        this.resetCheckoutIfNeeded();
        super.goToNextStep();
    }

    @Override
    protected void returnWithResult() {
        this.resetCheckoutIfNeeded();
        super.returnWithResult();
    }

    private void resetCheckoutIfNeeded() {
        // Skipped when either the drawer or the checkout is null; edit mode is passed along so the
        // drawer can decide what to reset.
        if (this.mDrawer != null && this.getCheckout() != null) {
            this.mDrawer.resetCheckoutIfNeeded(this.getCheckout(), this.mStepDrawer.isEditMode());
        }
    }

    @Nullable
    @Override
    public Fulfillment getFulfillment() {
        return this.mDrawer != null ? this.mDrawer.getFulfillment() : null;
    }
    // endregion

    @Override
    public boolean shouldShowDeliveryTypeError() {
        // False when there is no drawer.
        return this.mDrawer != null && this.mDrawer.shouldShowDeliveryTypeError();
    }

    private void fillIntentWithPickupsData(final Intent intent) {
        // The full store list is copied into an ArrayList for the extra. The selected pickup is
        // the first store whose non-null id equals the delivery's store id, ignoring case; when
        // nothing matches, the extra is set to null.
        if (this.getFulfillment() != null) {
            intent.putParcelableArrayListExtra(PickupMapSelectionActivity.EXTRA_PICKUPS, new ArrayList<>(this.getFulfillment().getPickupStores()));
        }
        if (this.getFulfillment() != null && this.getDelivery() != null && this.getDelivery().getPickup().getStore() != null) {
            final Pickup pickup = CollectionUtils.findFirstThatMatches(this.getFulfillment().getPickupStores(), new CollectionUtils.Finder<Pickup>() {
                @Override
                public boolean find(final Pickup pickup) {
                    return pickup.getStoreId() != null &&
                            pickup.getStoreId().compareToIgnoreCase(DeliveryActivity.this.getDelivery().getPickup().getStore().getId()) == 0;
                }
            });
            intent.putExtra(PickupMapSelectionActivity.EXTRA_SELECTED_PICKUP, pickup);
        }
    }

    // region <ServiceRequest>
    private void fetchFulfillment() {
        // Any running request is stopped first. A request needs a city with a non-empty id, while
        // latitude and longitude may be null; otherwise nothing is requested.
        this.safeStop(this.mFulfillmentService);
        if (this.getDelivery() != null) {
            final City city = this.getDelivery().getCity();
            if (city != null && StringUtils.isNotEmpty(city.getId())) {
                final String cityId = city.getId();
                final Double latitude = city.getLatitude();
                final Double longitude = city.getLongitude();
                this.doFetchFulfillment(cityId, latitude, longitude);
            }
        }
    }

    private void doFetchFulfillment(@NonNull final String cityId,
                                    @Nullable final Double latitude,
                                    @Nullable final Double longitude) {
        // The fragment shows a loading state while the request runs. Success stores the result,
        // and failure shows the error dialog.
        if (this.mViewHolder != null) {
            this.mViewHolder.formFragment.showFulfilmentLoadingView();
        }
        this.safeStop(this.mFulfillmentService);
        this.mFulfillmentService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
        this.mFulfillmentService.getFulfillment(cityId, latitude, longitude, new ServiceCallback<Fulfillment>() {
            @Override
            public void onSuccess(final Fulfillment fulfillment) {
                DeliveryActivity.this.onFulfillmentRetrieved(fulfillment);
            }

            @Override
            public void onFailure(@NonNull final ServiceErrorType type, final String message) {
                DeliveryActivity.this.onFulfillmentError();
            }
        });
    }

    /**
     * Shows the fragment's error view and a dialog where the positive button retries
     * fetchFulfillment. The negative button, cancelling and the back key all call
     * cancelFetchFulfillmentAfterError.
     */
    private void onFulfillmentError() {
        if (this.mViewHolder != null) {
            this.mViewHolder.formFragment.showFulfilmentErrorView();
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.checkout_delivery_fulfillment_error_title)
                .setNegativeButton(R.string.checkout_delivery_fulfillment_error_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                DeliveryActivity.this.cancelFetchFulfillmentAfterError();
                            }
                        }
                )
                .setPositiveButton(R.string.checkout_delivery_fulfillment_error_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                DeliveryActivity.this.fetchFulfillment();
                            }
                        }
                )
                .create();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                DeliveryActivity.this.cancelFetchFulfillmentAfterError();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                boolean handled = false;
                // Back is consumed here and the dialog is dismissed rather than cancelled, so the
                // cancel listener does not run the cancel path a second time.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    DeliveryActivity.this.cancelFetchFulfillmentAfterError();
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        dialog.show();
        // The buttons are styled after show(), because an AlertDialog creates its buttons when it
        // is shown.
        AlertDialogUtils.setButtonsColors(this, dialog);
    }

    /**
     * Clears the typed location and then runs the full input refresh, which also rebuilds the
     * validator.
     */
    private void cancelFetchFulfillmentAfterError() {
        if (this.mViewHolder != null) {
            this.mViewHolder.locationView.setText(null);
        }
        this.updateFormInputs();
    }

    /**
     * The response, even a null one, replaces the drawer's fulfillment. The delivery is then
     * updated, keeping or restarting its type according to the drawer's flag, and the form is
     * redrawn.
     */
    private void onFulfillmentRetrieved(@Nullable final Fulfillment fulfillment) {
        if (this.mDrawer != null) {
            this.mDrawer.setFulfillment(fulfillment);
            this.mDrawer.updateDelivery(this.getDelivery(), this.mDrawer.shouldNotRestartDeliveryType());
            this.updateForm();
        }
    }

    private void onCitiesRetrieved(final List<City> cities) {
        // In edit mode a city search marks the delivery so that a later resume outside edit mode
        // replaces the drawer and its fulfillment.
        if (this.mStepDrawer.isEditMode() && this.getDelivery() != null) {
            this.getDelivery().setResetFulfillmentOnWizardMode(true);
        }
        if (this.mDrawer != null) {
            // The fragment receives the drawer's stored list, not the raw response.
            this.mDrawer.setRetrievedCities(cities);
            if (this.mViewHolder != null) {
                this.mViewHolder.formFragment.citiesRetrieved(this.mDrawer.getRetrievedCities());
            }
        }
    }
    // endregion

    // region <Header>
    @Nullable
    @Override
    protected String getSubtitle() {
        return this.getString(R.string.checkout_delivery_subtitle);
    }
    // endregion

    // region <BackNavigation>
    @Override
    protected boolean shouldShowBackDialog() {
        // The confirmation dialog on back applies only to the normal wizard flow, not to edit
        // mode.
        return !this.mStepDrawer.isEditMode();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        // The toolbar home button goes through onBackPressed, so it follows the same back-dialog
        // rules as the system back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    // endregion

    @Nullable
    @Override
    protected ScrollView getScrollView() {
        return this.mViewHolder != null ? this.mViewHolder.scrollView : null;
    }

    @Nullable
    @Override
    public ViewGroup getAnimationRootView() {
        return this.mViewHolder != null ? this.mViewHolder.animationRoot : null;
    }

    /**
     * Field initializers run before the constructor body, and all lookups need the layout to be
     * loaded; a missing id gives null, and a wrong type fails the cast.
     */
    private class ViewHolder {
        private final EditText locationView = (EditText) DeliveryActivity.this.findViewById(R.id.actvLocation);
        private final ScrollView scrollView = (ScrollView) DeliveryActivity.this.findViewById(R.id.svScroll);
        private final StepProductDetailFragment productDetailFragment;
        private final FormFragment formFragment;
        private final ViewGroup animationRoot;

        private ViewHolder() {
            final FragmentManager fm = DeliveryActivity.this.getSupportFragmentManager();
            this.productDetailFragment = (StepProductDetailFragment) fm.findFragmentById(R.id.fProductDetailCard);
            this.formFragment = (FormFragment) fm.findFragmentById(R.id.fDeliveryDetailCard);
            this.animationRoot = (ViewGroup) DeliveryActivity.this.findViewById(R.id.vgAnimationGroup);
        }
    }
}

/*
 * Runs the cart step of checkout: it fetches a cart from a service, lets the user change the first
 * item's quantity and warranty and the coupon, then moves to the delivery step. onCreate builds a
 * CartDrawer bounded by min and max counts from settings, plus the CartService and
 * CartServiceUpdater. It then finds two fragments and the continue button, and either initiates a
 * cart from the intent's ids or restores one using the saved coupon and warranty ids. Each
 * successful response is stored with setCart on the drawer and then handled by
 * onProductFetchedFinished, which refreshes both fragments and re-enables continue. The fragments
 * read the drawer through getCartDrawer and getDetailDrawer, and report edits through
 * editQuantity, editWarranty and editCoupon; each edit changes local state and sends an update.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.ChildActivity;
import com.pellenia.pellenia.activities.checkout.delivery.DeliveryActivity;
import com.pellenia.pellenia.fragments.checkout.OnProductDetailFragmentInteractionListener;
import com.pellenia.pellenia.fragments.checkout.cart.ProductDetailFragment;
import com.pellenia.pellenia.fragments.checkout.cart.ProductSetupFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.CartSnapshot;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.models.checkout.network.Coupon;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.models.settings.CartCheckoutSettings;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.network.checkout.CartServiceUpdater;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.FastCheckoutRepository;
import com.pellenia.pellenia.views.checkout.CartDrawer;
import com.pellenia.pellenia.views.checkout.CartProductDetailDrawable;
import com.pellenia.pellenia.views.checkout.CartProductInputsDrawer;

public class CartActivity extends ChildActivity implements ProductSetupFragment.OnProductSetupFragmentInteractionListener, OnProductDetailFragmentInteractionListener {

    /**
     * Intent extras naming the cart source: both are sent on initiate and restore, and updates
     * send only the catalog id.
     */
    public static final String EXTRA_CATALOGID = "EXTRA_CATALOGID";
    public static final String EXTRA_XID = "EXTRA_XID";

    /**
     * Saved-state keys; only the selected coupon and warranty ids are kept, and the cart is
     * fetched again from the service on restore.
     */
    private static final String BUNDLE_COUPON = "BUNDLE_COUPON";
    private static final String BUNDLE_WARRANTY = "BUNDLE_WARRANTY";

    private CartDrawer mDrawer;
    private CartService mCartService;
    private CartServiceUpdater mCartUpdater;
    private ProductDetailFragment mProductDetailFragment;
    private ProductSetupFragment mProductSetupFragment;
    private Button mContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.checkout_cart_title));
        setContentView(R.layout.activity_cart);

        createModels();
        onContentViewLoaded();
        startCart(savedInstanceState);
    }

    @Nullable
    @Override
    protected String getSubtitle() {
        return getString(R.string.checkout_cart_subtitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores ids rather than the cart so restoreCart can ask the service for a matching cart.
        outState.putString(BUNDLE_COUPON, mDrawer.getSelectedCouponId());
        outState.putString(BUNDLE_WARRANTY, mDrawer.getSelectedWarrantyId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        safeStop(mCartService);
        if (mCartUpdater != null) {
            mCartUpdater.stop();
        }
        super.onDestroy();
    }

    /**
     * The saved coupon id goes into the restore request; the warranty id is captured by the
     * callback and reselected once the warranty list arrives.
     */
    private void restoreCart(Bundle savedInstanceState) {
        showLoadingContentView();

        String couponId = savedInstanceState.getString(BUNDLE_COUPON, null);
        String warrantyId = savedInstanceState.getString(BUNDLE_WARRANTY, null);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String xId = bundle.getString(EXTRA_XID);
            String catalogId = bundle.getString(EXTRA_CATALOGID);
            mCartService.restoreCart(xId, catalogId, couponId, createInitializeCallback(warrantyId));
        }
    }

    private void initializeCart() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String xId = bundle.getString(EXTRA_XID);
            String catalogId = bundle.getString(EXTRA_CATALOGID);
            showLoadingContentView();
            // A new cart starts at the drawer's minimum product count; mDrawer is already set by
            // createModels, and the fallback of 1 covers a null drawer.
            int count = mDrawer != null ? mDrawer.getMinProductCount() : 1;
            mCartService.initiateCart(xId, count, catalogId, null, createInitializeCallback(null));
        } else {
            onInitializeCartError();
        }
    }

    /**
     * warrantyId is null for a fresh cart and the saved id on restore; both paths share the
     * success handling.
     */
    private ServiceCallback<CartService.InitCartResponse> createInitializeCallback(final String warrantyId) {
        return new ServiceCallback<CartService.InitCartResponse>() {
            @Override
            public void onSuccess(CartService.InitCartResponse response) {
                updateCartModel(response.getCart());
                mDrawer.getInputsDrawer().setWarranties(response.getProductWarranties(), warrantyId);
                showContentView();
                onProductFetchedFinished();
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType error, String errorBody) {
                onInitializeCartError();
            }
        };
    }

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "CheckoutCart";
    }

    private void onContentViewLoaded() {
        mProductSetupFragment = (ProductSetupFragment) getSupportFragmentManager().findFragmentById(R.id.fProductSetup);
        mProductDetailFragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetail);

        mContinue = (Button) findViewById(R.id.bContinue);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A coupon the drawer judges invalid is removed from the cart before tracking, the
                // snapshot and the form are built, so the next step does not carry it.
                if (mDrawer != null && mDrawer.getCart() != null && !mDrawer.isCouponValid()) {
                    mDrawer.getCart().setCoupon(null);
                }

                trackEvents();
                onStartNextCheckoutActivity();
            }
        });

        setErrorTitle(R.string.checkout_cart_detail_error_title);
        setErrorDescription(R.string.checkout_cart_detail_error_description);
    }

    private void trackEvents() {
        trackEvent(new TrackingEvent("Cart", "CartNextTap"));
        // Sends the current item quantity as the event value, turned into a string.
        trackEvent(new TrackingEvent("Result", "ProductCount", String.valueOf(mDrawer.getCartItemQuantity())));
        trackWarranty();
        trackCoupon();
    }

    private void trackCoupon() {
        String couponMessage;
        couponMessage = mDrawer.isCouponValid() ? "Con Cupon" : "Sin Cupon";
        trackEvent(new TrackingEvent("Cart", "Coupon", couponMessage));
    }

    private void trackWarranty() {
        String warrantyMessage;
        // Three outcomes: factory warranty, a non-factory warranty, or none, each sent as a fixed
        // label.
        if (mDrawer.hasWarranty()) {
            warrantyMessage = mDrawer.hasFactoryWarranty() ? "Fabrica" : "Reparacion";
        } else {
            warrantyMessage = "Sin Garantía";
        }
        trackEvent(new TrackingEvent("Cart", "Warranty", warrantyMessage));
    }

    /**
     * Must run before onContentViewLoaded and startCart, which dereference the drawer and both
     * services; the count bounds come from stored app settings.
     */
    private void createModels() {
        CartCheckoutSettings setup = getCartCheckoutSettings();
        mDrawer = new CartDrawer(this, setup.getMinProductCount(), setup.getMaxProductCount());
        mCartService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
        mCartUpdater = new CartServiceUpdater(this, AppPreferences.getBaseServiceUrl(this));
    }

    @NonNull
    private CartCheckoutSettings getCartCheckoutSettings() {
        AppSettingsRepository settingsRepository = new AppSettingsRepository(this, new AppSettingsService(AppPreferences.getBaseServiceUrl(this)));
        return settingsRepository.getCartCheckoutSettings();
    }

    private void startCart(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            initializeCart();
        } else {
            restoreCart(savedInstanceState);
        }
    }

    private void onStartNextCheckoutActivity() {
        Intent intent = new Intent(this, DeliveryActivity.class);
        if (mDrawer != null) {
            // The drawer's detail view is frozen into a snapshot under CartDetailActivity's key,
            // and the checkout form goes under StepActivity's key.
            CartSnapshot snapshot = CartSnapshot.fromCartDrawer(mDrawer.getDetailDrawer());
            intent.putExtra(CartDetailActivity.EXTRA_CART_SNAPSHOT, snapshot);
            CheckoutForm checkout = createCheckoutWithCartElements();
            intent.putExtra(StepActivity.EXTRA_CHECKOUT, checkout);
        }
        startActivity(intent);
    }

    @NonNull
    private CheckoutForm createCheckoutWithCartElements() {
        // The fully qualified name separates the stored fast-checkout form type from the checkout
        // form built here; when one is stored, it prefills the new form.
        CheckoutForm checkout = new CheckoutForm(mDrawer.getCartSetup());
        com.pellenia.pellenia.models.checkout.form.fast.CheckoutForm fastCheckout = FastCheckoutRepository.getFastCheckoutForm(this);
        if (fastCheckout != null) {
            fastCheckout.fillForm(checkout);
        }
        return checkout;
    }

    /**
     * Skipped until the cart has a first item; the request carries that item's simplified state,
     * the catalog id and the selected coupon, and the UI is locked meanwhile.
     */
    private void sendCartUpdate() {
        if (mDrawer != null && mDrawer.getFirstItem() != null) {
            SimpleCartItem simpleItem = mDrawer.getUpdateSimpleCartItem();
            showAsUpdatingContentView();
            String catalogId = getIntent().getStringExtra(EXTRA_CATALOGID);
            mCartUpdater.updateAndGetCartItem(simpleItem, catalogId, mDrawer.getSelectedCouponId(), new ServiceCallback<Cart>() {
                @Override
                public void onSuccess(Cart cart) {
                    // compareUpdatedModel runs before setCart, so the drawer still holds the
                    // previous cart while it checks the warranty and count against the server's
                    // answer.
                    compareUpdatedModel(cart);
                    updateCartModel(cart);
                    showContentView();
                    onProductFetchedFinished();
                }

                @Override
                public void onFailure(@NonNull ServiceErrorType error, String errorBody) {
                    // A failed update is tracked as an inconsistency; the error view's retry
                    // button resends the update because the cart is already initialized.
                    trackEvent(new TrackingEvent("Cart", "CartInconsistencyAlertShow"));
                    showErrorView();
                }
            });
        }
    }

    private void compareUpdatedModel(Cart updatedModel) {
        mDrawer.updateWarrantyIfNeeded(updatedModel);
        mDrawer.setItemWarrantyUpdateErrorIfNeeded(updatedModel);
        mDrawer.setItemCountUpdateErrorIfNeeded(updatedModel);
    }

    private void updateCartModel(Cart cart) {
        mDrawer.setCart(cart);
    }

    private void onProductFetchedFinished() {
        mProductDetailFragment.updateContent();
        mProductSetupFragment.updateContent();
        // Continue is re-enabled only when the inputs drawer allows buying, undoing the disable
        // set in showAsUpdatingContentView.
        mContinue.setEnabled(mDrawer.getInputsDrawer().shouldEnableBuyAction());
    }

    private void onInitializeCartError() {
        showErrorView();
    }

    @Override
    protected void onErrorButtonClick() {
        // Retry path: resend the pending edit once a cart exists, otherwise start a new cart.
        if (mDrawer.isCartInitialized()) {
            sendCartUpdate();
        } else {
            initializeCart();
        }
    }

    /**
     * Keeps the content visible but marks the detail fragment as updating and blocks continue
     * until the response arrives.
     */
    private void showAsUpdatingContentView() {
        showContentView();

        mProductDetailFragment.showAsUpdatingContent();
        mContinue.setEnabled(false);
    }

    @Override
    public CartProductInputsDrawer getCartDrawer() {
        // Null until createModels has built the drawer.
        return mDrawer != null ? mDrawer.getInputsDrawer() : null;
    }

    @Override
    public void editWarranty(Warranty warranty) {
        CartItem cartItem = mDrawer.getFirstItem();
        // Sends a request only when no warranty is set or compareTo reports a different one; the
        // item is changed first so getUpdateSimpleCartItem picks it up.
        if (cartItem != null && (cartItem.getWarranty() == null || cartItem.getWarranty().compareTo(warranty) != 0)) {
            cartItem.setWarranty(warranty);
            sendCartUpdate();
        }
    }

    @Override
    public void editCoupon(String couponId) {
        if (mDrawer != null && mDrawer.getCart() != null) {
            // The cart decides through shouldReplaceCoupon whether the id warrants a new Coupon
            // and an update request.
            if (mDrawer.getCart().shouldReplaceCoupon(couponId)) {
                mDrawer.getCart().setCoupon(new Coupon(couponId));
                sendCartUpdate();
            }
        }
    }

    @Override
    public void editQuantity(Integer value) {
        CartItem cartItem = mDrawer.getFirstItem();
        // Choosing the count the item already has, for example 2 when it is 2, sends no request.
        if (cartItem != null && cartItem.getCount() != value.intValue()) {
            cartItem.setCount(value);
            sendCartUpdate();
        }
    }

    @Override
    public void couponEdited() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.svScroll);
        // Posting defers the scroll until queued layout work has run, so the scroll measures the
        // content after the coupon change.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Nullable
    @Override
    public CartProductDetailDrawable getDetailDrawer() {
        // Null until createModels has built the drawer, as in getCartDrawer.
        return mDrawer != null ? mDrawer.getDetailDrawer() : null;
    }

}

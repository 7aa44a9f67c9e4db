/*
 * Base screen for checkout steps that show a cart detail: on creation it sets the subclass's
 * layout, reads extras, then asks the cart service to either initiate or restore a cart for the
 * product, catalog, coupon and quantity taken from the subclass's checkout form. Until a response
 * arrives, a cart snapshot parcelled in the intent serves as the detail drawable, so the detail
 * fragment can render at once instead of a loading view. On success a new drawer replaces the
 * snapshot and the subclass's didGetItem hook runs. On failure the error view appears only when
 * nothing is drawable. The choice to initiate and the payment-price invalidation flag survive
 * recreation through the saved-state bundle.
 */
package com.pellenia.pellenia.activities.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.ChildActivity;
import com.pellenia.pellenia.fragments.checkout.OnExpandableProductDetailFragmentInteractionListener;
import com.pellenia.pellenia.fragments.checkout.StepProductDetailFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.checkout.CartResponseUtils;
import com.pellenia.pellenia.models.checkout.CartSnapshot;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.CartProductDetailDrawable;
import com.pellenia.pellenia.views.checkout.CartProductDetailDrawer;

public abstract class CartDetailActivity extends ChildActivity implements OnExpandableProductDetailFragmentInteractionListener {

    private static final String LOG_TAG = "CartDetailActivity";
    public static final String EXTRA_CART_SNAPSHOT = "EXTRA_CART_SNAPSHOT";
    public static final String EXTRA_CART_INITIALIZE = "EXTRA_CART_INITIALIZE";
    private static final String BUNDLE_CART_INITIALIZE = "BUNDLE_CART_INITIALIZE";
    private static final String BUNDLE_INVALIDATE_PAYMENT_PRICE = "BUNDLE_INVALIDATE_PAYMENT_PRICE";

    /**
     * Set from the saved bundle in onRestoreInstanceState and read only in onRestoreCartSuccess,
     * where it is applied to the newly built drawer.
     */
    private boolean invalidatePaymentPrice = false;
    /**
     * Null until the first successful cart response; while it is null, getDetailDrawer falls back
     * to mSnapshot.
     */
    protected CartProductDetailDrawable mDetailDrawer;
    private CartSnapshot mSnapshot;
    /**
     * Chooses between initiateCart and restoreCart in getItem.
     */
    private boolean mInitializeCart = false;

    private CartService mCartService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before didLoadLayout, because subclasses look up views and
        // fragments there.
        setContentView(getContentResource());
        didLoadLayout();
        configureErrorView();
        setTitle(R.string.checkout_cart_title);

        // Must run before getItem: in DecidirActivity, getCheckout returns a field that getExtras
        // fills, and getItem reads the product, catalog and coupon through getCheckout.
        getExtras();
        mSnapshot = getIntent().getParcelableExtra(EXTRA_CART_SNAPSHOT);
        mInitializeCart = shouldInitializeCart(savedInstanceState);

        getItem();
    }

    /**
     * Saved state takes precedence over the intent. For example, if the screen was opened with
     * EXTRA_CART_INITIALIZE true and recreated after a response arrived, the saved value is false,
     * so the cart is restored rather than initiated again.
     */
    private boolean shouldInitializeCart(Bundle savedInstanceState) {
        return savedInstanceState != null
                ? savedInstanceState.getBoolean(BUNDLE_CART_INITIALIZE)
                : getIntent().getBooleanExtra(EXTRA_CART_INITIALIZE, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // True while no cart response has arrived on a screen opened to start a cart. A screen
        // recreated before loading then calls initiateCart again; one opened to restore restores.
        outState.putBoolean(BUNDLE_CART_INITIALIZE, mInitializeCart && mDetailDrawer == null);
        // Written only once a drawer exists; otherwise onRestoreInstanceState reads the default
        // false.
        if (null != mDetailDrawer) {
            outState.putBoolean(BUNDLE_INVALIDATE_PAYMENT_PRICE, mDetailDrawer.shouldInvalidatePaymentPrice());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already called getItem, so the flag takes effect only when the
        // cart response is handled.
        invalidatePaymentPrice = savedInstanceState.getBoolean(BUNDLE_INVALIDATE_PAYMENT_PRICE, false);
    }

    private void configureErrorView() {
        setErrorTitle(R.string.checkout_cart_detail_error_title);
        setErrorDescription(R.string.checkout_cart_detail_error_description);
    }

    // Getters to override
    //////////////////////////////////////////////////////////////////////////

    protected void getExtras() {}

    /**
     * Shows whatever is already drawable (drawer or snapshot) or a loading view, then starts a
     * cart request; both outcomes come back through onRestoreCartSuccess or onRestoreCartFailure.
     */
    protected void getItem() {
        willGetItem();

        if (getDetailDrawer() != null) {
            updateCartDetailView();
        } else {
            showLoadingContentView();
        }

        String productId = getProductId();
        String catalogId = getCatalogId();
        String couponId = getCouponId();
        int quantity = getQuantity();

        if (StringUtils.isNotEmpty(productId)) {
            // The previous service is handed to safeStop before it is replaced, since retries from
            // the error button call getItem again.
            safeStop(mCartService);

            mCartService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
            ServiceCallback<CartService.InitCartResponse> callback = new ServiceCallback<CartService.InitCartResponse>() {
                @Override
                public void onSuccess(CartService.InitCartResponse response) {
                    onRestoreCartSuccess(response);
                }

                @Override
                public void onFailure(@NonNull ServiceErrorType type, String message) {
                    onRestoreCartFailure(message);
                }
            };

            if (mInitializeCart) {
                mCartService.initiateCart(productId, quantity, catalogId, couponId, callback);
            } else {
                mCartService.restoreCart(productId, catalogId, couponId, callback);
            }

        } else {
            // A missing or empty product id takes the same failure path as a failed request, so it
            // shows the error view when nothing is drawable.
            onRestoreCartFailure(toString() + " has no productId.");
        }
    }

    @Nullable
    protected String getCouponId() {
        // These getters return null, or a quantity of 1, when the subclass has no checkout form.
        return getCheckout() != null ? getCheckout().getCartSetup().getCouponId() : null;
    }

    @Nullable
    protected String getProductId() {
        return getCheckout() != null ? getCheckout().getCartSetup().getProductId() : null;
    }

    @Nullable
    protected String getCatalogId() {
        return getCheckout() != null ? getCheckout().getCartSetup().getCatalogId() : null;
    }

    protected int getQuantity() {
        return getCheckout() != null ? getCheckout().getCartSetup().getQuantity() : 1;
    }

    protected abstract void willGetItem();
    protected abstract void  didLoadLayout();
    protected abstract void didGetItem();
    protected abstract int getContentResource();

    @Nullable
    protected abstract StepProductDetailFragment getCartDetailFragment();

    //////////////////////////////////////////////////////////////////////////

    // Callbacks
    //////////////////////////////////////////////////////////////////////////

    private void onRestoreCartFailure(String message) {
        // When a snapshot or an earlier drawer is present, the failure is only logged and that
        // content stays on screen.
        Logger.e(LOG_TAG, message);
        if (getDetailDrawer() == null) {
            showErrorView();
        }
    }

    @Override
    protected void onErrorButtonClick() {
        // Retrying repeats the whole request, including the initiate-or-restore choice.
        getItem();
    }

    private void onRestoreCartSuccess(CartService.InitCartResponse response) {
        String warrantyId = getWarrantyId();
        CartResponseUtils.updateWarranty(response, warrantyId);

        // Each success builds a fresh drawer, discarding any earlier one together with its
        // invalidation state.
        mDetailDrawer = new CartProductDetailDrawer(this);
        mDetailDrawer.forceHideSaving();

        if (invalidatePaymentPrice) {
            mDetailDrawer.invalidatePaymentPrice();
        }

        mDetailDrawer.setCart(response.getCart());

        mDetailDrawer.setCheckout(getCheckout());
        showContentView();
        updateCartDetailView();
        didGetItem();
    }

    @Nullable
    private String getWarrantyId() {
        return getCheckout() != null ? getCheckout().getCartSetup().getWarrantyId() : null;
    }

    protected abstract @Nullable CheckoutForm getCheckout();

    protected void updateCartDetailView() {
        // A null fragment, as in a layout without the detail card, is skipped.
        if (getCartDetailFragment() != null) {
            getCartDetailFragment().updateDetail();
        }
    }
    //////////////////////////////////////////////////////////////////////////


    // OnExpandableProductDetailFragmentInteractionListener callbacks
    //////////////////////////////////////////////////////////////////////////
    @Nullable
    public CartProductDetailDrawable getDetailDrawer() {
        // A loaded drawer is preferred over the intent snapshot; the result is null when neither
        // is present.
        return mDetailDrawer != null ? mDetailDrawer : mSnapshot;
    }

    // Expand callbacks
    //////////////////////////////////////////////////////////////////////////
    public void onProductDetailExpanded() {
        hideSoftKeyboard();
    }

    public void onProductDetailContracted() {
        hideSoftKeyboard();
    }
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        // Stops an in-flight cart request before the activity is torn down.
        safeStop(mCartService);
        super.onDestroy();
    }
}

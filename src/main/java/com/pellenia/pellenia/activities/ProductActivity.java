/*
 * Shows one product opened from a deep link and lets the user set quantity and coupon before
 * buying. onCreate looks up the four detail fragments, builds the cart drawer from checkout
 * settings, then loads the product by the xid extra. On success it fills the fragments, wires the
 * buy button and requests a cart, and the result goes into the drawer. The fragments call back
 * through the listener methods to read the product and drawer and to change quantity or coupon,
 * which sends cart updates. The buy button opens either a web cart URL or the native checkout
 * summary.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.checkout.CartDetailActivity;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.activities.checkout.SummaryActivity;
import com.pellenia.pellenia.fragments.ProductDetailCouponFragment;
import com.pellenia.pellenia.fragments.ProductDetailFragment;
import com.pellenia.pellenia.fragments.ProductDetailPaymentMethodFragment;
import com.pellenia.pellenia.fragments.ProductDetailSummaryFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.models.checkout.network.Coupon;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.models.settings.CartCheckoutSettings;
import com.pellenia.pellenia.models.settings.ListingViewSettings;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.SettingsDecorator;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.network.checkout.CartServiceUpdater;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.FastCheckoutRepository;
import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;
import com.pellenia.pellenia.repository.products.ProductsRepository;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.CartDrawer;
import com.pellenia.pellenia.views.checkout.CartProductInputsDrawer;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * DeepLinkDispatch passes matched path parameters as intent extras, so both patterns deliver the
 * {xid} segment that loadProduct reads under EXTRA_XID.
 */
@DeepLink({
        BuildConfig.DEEPLINK_PREFIX + "/product/{xid}",
        "https://www.store.example/producto/{productDescription}/{xid}"})
public class ProductActivity extends ChildActivity implements
        ProductDetailFragment.OnProductDetailListener,
        ProductDetailSummaryFragment.OnProductDetailSummaryListener,
        ProductDetailCouponFragment.OnProductDetailCouponListener,
        ProductDetailPaymentMethodFragment.OnProductDetailPaymentMethodListener {

    // Must match the {xid} placeholder in the deep-link patterns, because the matched value
    // arrives as an extra under this key.
    private static final String EXTRA_XID = "xid";
    private static final String LOG_TAG = "ProductActivity";


    // These are fragments declared in the layout and found by id in onCreate; the listener
    // callbacks below use them without null checks.
    private ProductDetailFragment mProductDetailFragment;
    private ProductDetailCouponFragment mProductDetailCouponFragment;
    private ProductDetailPaymentMethodFragment mProductDetailPaymentMethodFragment;
    private ProductDetailSummaryFragment mProductDetailSummaryFragment;

    @Inject
    ProductsRepository mProductsRepository;

    @Inject
    HistoryRepository mHistoryRepository;

    // Null until the repository returns a product, and reset to null when a load fails. The buy
    // button is only wired after a successful load, so its handlers always see a product.
    private Product mProduct;
    private Button mBuyButton;

    // Each of these is stopped and replaced, not reused, whenever a new cart start or update
    // begins, and onDestroy stops whichever is current.
    private CartService mCartService;
    private CartServiceUpdater mCartUpdater;
    // Holds the cart returned by the service together with the min and max quantity limits. It is
    // created in createModels before loadProduct, because startCart reads its minimum count.
    private CartDrawer mDrawer;

    private AppSettingsRepository mAppSettingsRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // Injection must come before loadProduct, which uses the injected product and history
        // repositories.
        getApplicationComponent().inject(this);

        mBuyButton = (Button) findViewById(R.id.btBuy);
        mProductDetailFragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetail);
        mProductDetailCouponFragment = (ProductDetailCouponFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetailCoupon);
        mProductDetailPaymentMethodFragment = (ProductDetailPaymentMethodFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetailPaymentMethod);
        mProductDetailSummaryFragment = (ProductDetailSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fProductDetailSummary);

        // Kept in a field because forceWebCheckout is checked again when the buy button is
        // pressed. When web checkout is forced, the coupon area is hidden, since only the native
        // checkout path passes a coupon on.
        mAppSettingsRepository = new AppSettingsRepository(this, new AppSettingsService(AppPreferences.getBaseServiceUrl(this)));
        if (mAppSettingsRepository.forceWebCheckout() && mProductDetailCouponFragment.getView() != null) {
            mProductDetailCouponFragment.getView().setVisibility(View.GONE);
        }

        setErrorTitle(R.string.service_error_product_title);
        setErrorDescription(R.string.service_error_product_message);

        // Order matters: createModels builds mDrawer, which startCart dereferences once the
        // product load succeeds.
        createModels();
        loadProduct();
    }

    @Override
    protected void onDestroy() {
        // Stops each repository and service this screen may have started. mCartUpdater needs an
        // explicit check because it stays null until the first quantity or coupon update.
        safeStop(mProductsRepository);
        safeStop(mCartService);
        if (mCartUpdater != null) {
            mCartUpdater.stop();
        }
        safeStop(mHistoryRepository);
        super.onDestroy();
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "ProductDetail";
    }

    @Override
    protected void onErrorButtonClick() {
        retryLoadProduct();
    }

    // Builds a decorator from the listing settings' badge tags. It returns null when there are no
    // listing settings, and that null is passed to getProductByXid as is.
    @Nullable
    private SettingsDecorator<Product> getDecorator() {
        ListingViewSettings listingViewSettings = mAppSettingsRepository.getListingViewSettings();
        return listingViewSettings != null ? new ProductDecorator(listingViewSettings.getBadgeTags()) : null;
    }

    // Runs from the error view's button. It stops any pending product request before reloading
    // from the intent, and a successful reload starts a new cart.
    private void retryLoadProduct() {
        showContentView();
        safeStop(mProductsRepository);
        loadProduct();
    }

    private void loadProduct() {
        // Only intents carrying the deep-link flag have the xid extra. Any other launch is logged
        // as an error and the activity closes, since there is no product to show.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String xid = getIntent().getExtras().getString(EXTRA_XID);
            doLoadProduct(xid);
        } else {
            Logger.exception(LOG_TAG, getResources().getString(R.string.deeplink_intent_error, this.getClass().toString()));
            finish();
        }
    }

    private void doLoadProduct(String xid) {
        // The xid goes into history before the load starts, so the visit is recorded even if the
        // load fails.
        mHistoryRepository.addProductXid(getApplicationContext(), xid);
        loadProduct(xid);
    }

    private void loadProduct(String xid) {
        Logger.i(LOG_TAG, "Load product: " + xid);
        showLoadingContentView();
        SettingsDecorator<Product> decorator = getDecorator();
        // On success the fragments are filled and shown before the cart starts, so the coupon
        // area's loading state appears over a visible page. On failure the error view offers a
        // retry.
        mProductsRepository.getProductByXid(this, xid, decorator, new RepositoryCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                mProduct = product;
                updateProductView();
                showContentView();
                startCart();
            }

            @Override
            public void onFailure(@NonNull RepositoryErrorType repositoryErrorType, String errorMessage) {
                mProduct = null;
                showErrorView();
            }
        });
    }

    private void updateProductView() {
        mProductDetailFragment.showProductDetail();
        mProductDetailPaymentMethodFragment.showProductDetailPaymentMethod();
        mProductDetailSummaryFragment.showProductDetailSummary();
        showButtonBuy();
    }

    private void showQuantityCouponContainerAsLoading() {
        mProductDetailCouponFragment.showQuantityCouponContainerAsLoading();
    }

    private void startCart() {
        // No cart is requested without a product xid. The cart starts with the drawer's minimum
        // count as its quantity; for example, a minimum of 1 starts the cart with one item.
        if (mProduct != null && mProduct.getXid() != null) {
            showQuantityCouponContainerAsLoading();
            safeStop(mCartService);
            mCartService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
            mCartService.initiateCart(mProduct.getXid(), mDrawer.getMinProductCount(), mProduct.getCatalogId(), null, new ServiceCallback<CartService.InitCartResponse>() {
                @Override
                public void onSuccess(CartService.InitCartResponse response) {
                    updateCartModel(response.getCart());
                    mProductDetailCouponFragment.updateContent();
                }

                @Override
                public void onFailure(@NonNull ServiceErrorType serviceErrorType, String errorObject) {
                    Logger.e(LOG_TAG, "startCart onFailure: " + errorObject);
                    // The page can't be bought without a cart; its retry loads the product and
                    // starts the cart again.
                    showErrorView();
                }
            });
        }
    }

    // Cart state lives only in the drawer, which the fragments read through getCartDrawer, so each
    // cart change is followed by updateContent on the coupon fragment.
    private void updateCartModel(Cart cart) {
        mDrawer.setCart(cart);
    }

    private void createModels() {
        CartCheckoutSettings settings = getCartCheckoutSettings();
        mDrawer = new CartDrawer(this, settings.getMinProductCount(), settings.getMaxProductCount());
    }

    // Builds its own settings repository to read the min and max product counts that createModels
    // gives the drawer.
    @NonNull
    private CartCheckoutSettings getCartCheckoutSettings() {
        AppSettingsRepository settingsRepository = new AppSettingsRepository(this,
                new AppSettingsService(AppPreferences.getBaseServiceUrl(this)));
        return settingsRepository.getCartCheckoutSettings();
    }

    private void showButtonBuy() {
        // The checkout path is chosen at click time, so a change in forceWebCheckout takes effect
        // without rebuilding the listener.
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvents();
                if (mAppSettingsRepository.forceWebCheckout()) {
                    startWebCheckoutActivity();
                } else {
                    startNativeCheckoutActivity();
                }
            }
        });
    }

    // Sends three events per buy press, for price, quantity and coupon state. The price goes
    // through longValue(), so a price of 19.99 is tracked as 19, and a missing price sends a null
    // value.
    private void trackEvents() {
        trackEvent(new TrackingEvent("ProductDetail", "Buy", mProduct.getDescription(),
                                        mProduct.getPrice() != null ? Long.valueOf(mProduct.getPrice().longValue()) : null));

        trackEvent(new TrackingEvent("ProductDetail", "ProductCount", String.valueOf(mDrawer.getCartItemQuantity())));
        // The label depends only on isCouponValid, not on whether any coupon was entered.
        String couponTrackingLabel = mDrawer.isCouponValid() ? "Con Cupon" : "Sin Cupon";
        trackEvent(new TrackingEvent("ProductDetail", "Coupon", couponTrackingLabel));
    }

    public void startNativeCheckoutActivity() {
        // A coupon id is passed to checkout only when a cart exists and its coupon is valid;
        // otherwise checkout starts without one.
        String couponId = mDrawer.getCart() != null && mDrawer.isCouponValid()
                ? mDrawer.getCart().getCouponId()
                : null;
        CartSetup cartSetup = CartSetup.fromProductDetail(mProduct.getXid(), mProduct.getCatalogId(), mDrawer.getCartItemQuantity(), couponId);

        Intent intent = new Intent(this, SummaryActivity.class );
        intent.putExtra(StepActivity.EXTRA_CART_SETUP, cartSetup);
        intent.putExtra(CartDetailActivity.EXTRA_CART_INITIALIZE, true);
        intent.putExtra(StepActivity.EXTRA_CHECKOUT, createCheckout(cartSetup));
        startActivity(intent);
    }

    // Starts a form from the cart setup. When a saved fast-checkout form exists, its values are
    // copied in; otherwise the form holds only the cart setup.
    @NonNull
    private CheckoutForm createCheckout(CartSetup cartSetup) {
        CheckoutForm checkout = new CheckoutForm(cartSetup);
        com.pellenia.pellenia.models.checkout.form.fast.CheckoutForm fastCheckoutForm = FastCheckoutRepository.getFastCheckoutForm(this);
        if (fastCheckoutForm != null) {
            fastCheckoutForm.fillForm(checkout);
        }
        return checkout;
    }

    public void startWebCheckoutActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This path carries only the product xid, so the quantity and coupon chosen on this screen
        // are not sent.
        intent.setData(Uri.parse(AbstractService.DefaultUrls.getCartUrl(mProduct.getXid())));
        startActivity(intent);
    }

    @Override
    public CartProductInputsDrawer getCartDrawer() {
        // Returns null if createModels has not run yet, so callers must handle null.
        return mDrawer != null ? mDrawer.getInputsDrawer() : null;
    }

    @Override
    public void editQuantity(Integer quantity) {
        CartItem item = mDrawer.getFirstItem();
        // Does nothing when there is no cart item yet or the quantity is unchanged. The new count
        // is stored on the item, but the server is asked to recalculate only when the cart already
        // has a coupon.
        if (item == null || item.getCount() == quantity.intValue()) { return; }

        item.setCount(quantity);
        if (mDrawer.getCart() != null && mDrawer.getCart().getCoupon() != null) {
            sendCartUpdate(ProductDetailCouponFragment.CartUpdateType.QUANTITY);
        }
    }

    @Override
    public void editCoupon(String couponId) {
        if (mDrawer == null || mDrawer.getCart() == null) { return; }
        // shouldReplaceCoupon decides whether the entry differs from the cart's coupon. A
        // non-empty id sets a new coupon and sends it to the server; an empty id only clears the
        // coupon locally, with no request.
        if (mDrawer.getCart().shouldReplaceCoupon(couponId)) {
            if (StringUtils.isNotEmpty(couponId)) {
                mDrawer.getCart().setCoupon(new Coupon(couponId));
                sendCartUpdate(ProductDetailCouponFragment.CartUpdateType.COUPON);
            } else {
                mDrawer.getCart().removeCoupon();
            }
        }
    }

    private void showCouponContainerAsLoading() {
        mProductDetailCouponFragment.showCouponContainerAsLoading();
    }

    private void hideLoadingContainer() {
        mProductDetailCouponFragment.hideLoadingContainer();
    }

    // Shows the loading state, then sends the drawer's item, the catalog and the selected coupon.
    // On success the returned cart replaces the drawer's cart; on failure the fragment shows an
    // error for the given update type. Both paths hide the loading container.
    private void sendCartUpdate(@NonNull final ProductDetailCouponFragment.CartUpdateType cartUpdateType) {
        showCouponContainerAsLoading();
        SimpleCartItem simpleCartItem = mDrawer.getUpdateSimpleCartItem();

        if (mCartUpdater != null) {
            mCartUpdater.stop();
        }
        mCartUpdater = new CartServiceUpdater(this, AppPreferences.getBaseServiceUrl(this));
        mCartUpdater.updateAndGetCartItem(simpleCartItem, mProduct.getCatalogId(), mDrawer.getSelectedCouponId(), new ServiceCallback<Cart>() {
            @Override
            public void onSuccess(Cart responseObject) {
                updateCartModel(responseObject);
                mProductDetailCouponFragment.updateContent();
                hideLoadingContainer();
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType serviceErrorType, String message) {
                Logger.e(LOG_TAG, "sendCartUpdate onFailure: " + message);
                mProductDetailCouponFragment.updateErrorContent(cartUpdateType);
                hideLoadingContainer();
            }
        });
    }

    @Override
    @Nullable
    public Product getProduct() {
        return mProduct;
    }

    @Override
    public void showPaymentMethod() {
        // The payment-method screen opens through a deep-link URI, and only when the product has a
        // non-empty xid.
        if (StringUtils.isNotEmpty(mProduct.getXid())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenProductPaymentMethodUri(this, mProduct.getXid()));
            startActivity(intent);
        }
    }

    @Override
    public void trackProductDetailEvent(@NonNull String category, @NonNull String action, @Nullable String label) {
        trackEvent(new TrackingEvent(category, action, label));
    }

    @Override
    public void onStarGalleryRequested(@Nullable String description, @NonNull ArrayList<ProductResource> resources, int initialResourceIndex) {
        Intent galleryIntent = new Intent(this, ProductGalleryActivity.class);
        galleryIntent.putExtra(ProductGalleryActivity.EXTRA_DESCRIPTION, description);
        galleryIntent.putParcelableArrayListExtra(ProductGalleryActivity.EXTRA_RESOURCES, resources);
        galleryIntent.putExtra(ProductGalleryActivity.EXTRA_RESOURCE_INDEX, initialResourceIndex);
        startActivity(galleryIntent);
    }
}

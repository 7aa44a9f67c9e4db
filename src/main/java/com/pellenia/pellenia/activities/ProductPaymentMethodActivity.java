/*
 * Shows the payment options for one product whose xid arrives through a deep link. onCreate
 * injects the repository, then loadProductPaymentMethod reads the xid from the intent and asks
 * ProductsRepository for the product's payment data, moving between the loading, content and error
 * views. On success the result is stored and updateProductPaymentMethodView builds one row per
 * card through a CardsDrawer. Tapping a row expands or collapses the list of that card's payment
 * methods. The error button re-runs the same load, and onDestroy stops the repository.
 */
package com.pellenia.pellenia.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.ProductPaymentMethod;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;
import com.pellenia.pellenia.repository.products.ProductsRepository;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.CardsDrawable;
import com.pellenia.pellenia.views.checkout.CardsDrawer;

import javax.inject.Inject;

/**
 * The {xid} path segment is read back under EXTRA_XID, so the two names have to stay identical.
 */
@DeepLink(BuildConfig.DEEPLINK_PREFIX + "/product/{xid}/paymentdata")
public class ProductPaymentMethodActivity extends ChildActivity {

    private static final String LOG_TAG = "ProductPaymentMethodActivity";

    private static final String EXTRA_XID = "xid";

    private LinearLayout mLlCardItemsContainer;

    /**
     * Holds the last successful load and is cleared to null on failure; only
     * updateProductPaymentMethodView reads it, right after a success.
     */
    private ProductPaymentMethod mProductPaymentMethod;

    /**
     * Rebuilt on each successful load; inflateCardItem and onCardItemClick index into it by card
     * position, so it must match the rows currently shown.
     */
    private CardsDrawable mCardsDrawable;

    @Inject
    ProductsRepository mProductsRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_payment_method);
        // Injection has to run before loadProductPaymentMethod, which uses mProductsRepository.
        getApplicationComponent().inject(this);
        mLlCardItemsContainer = (LinearLayout) findViewById(R.id.llCardItemsContainer);
        setErrorTitle(R.string.service_error_product_title);
        setErrorDescription(R.string.service_error_product_message);
        loadProductPaymentMethod();
    }

    @Override
    protected void onDestroy() {
        // Stops repository work through safeStop before the base class teardown.
        safeStop(mProductsRepository);
        super.onDestroy();
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "ProductDetailPaymentMethod";
    }

    @Override
    protected void onErrorButtonClick() {
        retryLoadProduct();
    }

    private void retryLoadProduct() {
        // Showing content first takes the error view away; the load then switches to the loading
        // view.
        showContentView();
        loadProductPaymentMethod();
    }

    private void loadProductPaymentMethod() {
        // Only deep-link launches carry the xid, so any other launch is logged as an exception and
        // the activity closes without loading.
        if (getIntent().getBooleanExtra(DeepLink.IS_DEEP_LINK, false)) {
            String xid = getIntent().getExtras().getString(EXTRA_XID);
            loadProductPaymentMethod(xid);
        } else {
            Logger.exception(LOG_TAG,
                    getResources().getString(R.string.deeplink_intent_error, getClass().toString()));
            finish();
        }
    }

    private void loadProductPaymentMethod(String xid) {
        showLoadingContentView();
        // On success the data is stored, drawn and then revealed; on failure the stored data is
        // dropped and the error view shown, whose button leads back here through retryLoadProduct.
        mProductsRepository.getProductPaymentMethodByXid(this, xid, new RepositoryCallback<ProductPaymentMethod>() {
            @Override
            public void onSuccess(final ProductPaymentMethod productPaymentMethod) {
                mProductPaymentMethod = productPaymentMethod;
                updateProductPaymentMethodView();
                showContentView();
            }

            @Override
            public void onFailure(@NonNull final RepositoryErrorType type, final String message) {
                mProductPaymentMethod = null;
                showErrorView();
            }
        });
    }

    private void updateProductPaymentMethodView() {
        // When the payment methods are null nothing is drawn, and rows from an earlier load are
        // left in place.
        if (mProductPaymentMethod.getPaymentMethods() != null) {
            mCardsDrawable = new CardsDrawer(mProductPaymentMethod.getPaymentMethods());
            // Clearing first keeps a retry from appending a second set of rows.
            mLlCardItemsContainer.removeAllViews();
            // One row per card as counted by getQuantity; a quantity of 3 inflates positions 0, 1
            // and 2.
            for (int i = 0; i < mCardsDrawable.getQuantity(); i++) {
                inflateCardItem(i);
            }
        }
    }

    private void inflateCardItem(final int position) {
        // The container is passed for layout parameters only (attach is false); addView at the end
        // attaches the row.
        final LinearLayout cardItemView = (LinearLayout) LayoutInflater
                .from(this).inflate(R.layout.card_item_product_detail, mLlCardItemsContainer, false);
        ImageView ivCard = (ImageView) cardItemView.findViewById(R.id.ivCard);
        mCardsDrawable.showCardImage(this, ivCard, position);
        TextView tvCardTitle = (TextView) cardItemView.findViewById(R.id.tvCardTitle);
        tvCardTitle.setText(mCardsDrawable.getCardTitle(position));
        // position is captured per row, so each listener reports its own card index.
        cardItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onCardItemClick(position, cardItemView);
            }
        });
        View vSeparator = cardItemView.findViewById(R.id.vSeparator);
        // shouldShowSeparator takes no position, so every row gets the same separator visibility.
        if (mCardsDrawable.shouldShowSeparator()) {
            vSeparator.setVisibility(View.VISIBLE);
        } else {
            vSeparator.setVisibility(View.GONE);
        }
        mLlCardItemsContainer.addView(cardItemView);
    }

    private void onCardItemClick(final int position, final View cardItemView) {
        CardAndPaymentMethods selectedCardAndPaymentMethods = mCardsDrawable.getCardAndPaymentMethods(position);
        // A null entry for this position makes the tap do nothing.
        if (selectedCardAndPaymentMethods != null) {
            LinearLayout paymentMethodItemsContainer = (LinearLayout) cardItemView.findViewById(R.id.llPaymentMethodItemsContainer);
            ImageView ivCheck = (ImageView) cardItemView.findViewById(R.id.ivCheck);
            // The child count is the expanded state: a filled list is cleared and gets the down
            // arrow, an empty one gets the up arrow and one item per payment method of the card.
            if (paymentMethodItemsContainer.getChildCount() > 0) {
                paymentMethodItemsContainer.removeAllViews();
                ivCheck.setBackgroundResource(R.drawable.ic_arrow_down_24);
            } else {
                ivCheck.setBackgroundResource(R.drawable.ic_arrow_up_24);
                for (PaymentMethod paymentMethod : selectedCardAndPaymentMethods.getPaymentMethods()) {
                    inflatePaymentMethodItem(paymentMethodItemsContainer, paymentMethod);
                }
            }
        }
    }

    private void inflatePaymentMethodItem(final LinearLayout paymentMethodItemsContainer, final PaymentMethod paymentMethod) {
        View paymentMethodItemView = LayoutInflater.from(this)
                .inflate(R.layout.payment_method_item_product_detail, paymentMethodItemsContainer, false);
        TextView tvPaymentMethodTitle = (TextView) paymentMethodItemView.findViewById(R.id.tvPaymentMethodTitle);
        // When isNotEmpty rejects the installments description the title is blank, while an empty
        // bank description falls back to the all-banks text.
        tvPaymentMethodTitle.setText(StringUtils.isNotEmpty(paymentMethod.getInstallmentsDescription())
                ? paymentMethod.getInstallmentsDescription() : "");
        TextView tvPaymentMethodSubtitle = (TextView) paymentMethodItemView.findViewById(R.id.tvPaymentMethodSubTitle);
        tvPaymentMethodSubtitle.setText(StringUtils.isNotEmpty(paymentMethod.getBankDescription())
                ? paymentMethod.getBankDescription() : getString(R.string.checkout_payment_method_all_banks));
        paymentMethodItemsContainer.addView(paymentMethodItemView);
    }
}

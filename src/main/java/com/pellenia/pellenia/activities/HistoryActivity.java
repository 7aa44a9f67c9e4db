/*
 * Lists the products whose ids HistoryRepository has stored. They are fetched through
 * ProductsRepository and shown in reverse of the returned order, under a footer row that clears
 * the whole history after confirmation. Each onResume reads the stored ids and, if there are any,
 * switches to the loading view and requests them; the callback then fills the adapter or picks the
 * network-error or empty-history view. Injection in onCreate must come before onResume, which uses
 * both repositories. An empty id list, a cleared history or a non-network failure with nothing
 * listed ends in the base error view, set up here as an empty-history screen whose button opens
 * the categories.
 */
package com.pellenia.pellenia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.ProductsAdapter;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.settings.ListingViewSettings;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;
import com.pellenia.pellenia.repository.products.ProductsRepository;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class HistoryActivity extends RootActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled by the member injector during onCreate and read from onResume onward.
     */
    @Inject
    ProductsRepository mProductsRepository;

    @Inject
    HistoryRepository mHistoryRepository;

    private ProductsAdapter mProductsAdapter;

    /**
     * Stays null when no listing view settings are available, and is passed to the product request
     * as it is.
     */
    private ProductDecorator productDecorator;

    /**
     * Product list from the last successful load; showHistory reads its products.
     */
    private ProductList mProductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Injection runs right after the layout is set and before any repository is used.
        getApplicationComponent().inject(this);

        setupDecorators();

        // The adapter must exist before onViewsCreated, which attaches it to the list view.
        mProductsAdapter = new ProductsAdapter(this);

        onViewsCreated();

        // These resources turn the base error view into the empty-history screen that
        // showEmptyHistoryViewIfNeeded reveals.
        setErrorImage(R.drawable.service_error_history);
        setErrorTitle(R.string.service_error_history_title);
        setErrorDescription(R.string.service_error_history_message);
        setErrorButtonText(R.string.service_error_history_button);
    }

    @Override
    protected void onDestroy() {
        // Both repositories are stopped before the base teardown; safeStop skips either one if it
        // is null.
        safeStop(mProductsRepository);
        safeStop(mHistoryRepository);
        super.onDestroy();
    }

    private void setupDecorators() {
        final AppSettingsRepository appSettingsRepository =
                new AppSettingsRepository(this, new AppSettingsService(AppPreferences.getBaseServiceUrl(this)));

        // May return null, in which case no decorator is built.
        final ListingViewSettings listingViewSettings = appSettingsRepository.getListingViewSettings();
        if (listingViewSettings != null) {
            productDecorator = new ProductDecorator(listingViewSettings.getBadgeTags());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up products added to or removed from the history while
        // another screen was in front.
        loadProducts();
    }

    private void loadProducts() {
        final List<String> xids = mHistoryRepository.getProductXids(this);
        loadProductsByIds(xids);
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "History";
    }

    private void loadProductsByIds(List<String> xids) {
        // Null and empty id lists both take the else branch, so no request is made for them.
        if (CollectionUtils.isNotEmpty(xids)) {
            showLoadingContentView();
            mProductsRepository.getProductListByXids(this, xids, productDecorator, new RepositoryCallback<ProductList>() {
                @Override
                public void onSuccess(ProductList productList) {
                    showContentView();
                    // Stored before showHistory, which reads it.
                    mProductList = productList;
                    showHistory();
                    showContentView();
                }

                @Override
                public void onFailure(@NonNull RepositoryErrorType errorType, String message) {
                    // Only network errors get the retry screen, whose button calls loadProducts
                    // again through onNetworkErrorButtonClick.
                    if (errorType == RepositoryErrorType.NETWORK) {
                        showNetworkErrorView();
                    } else {
                        // Other failures keep any products already listed and show the
                        // empty-history view only if the adapter holds none.
                        showEmptyHistoryViewIfNeeded();
                    }
                }
            });
        } else {
            // Clearing the adapter first lets the count check that follows see an empty list.
            mProductsAdapter.updateProducts(Collections.<Product>emptyList());
            showEmptyHistoryViewIfNeeded();
        }
    }

    @Override
    protected void onNetworkErrorButtonClick() {
        loadProducts();
    }

    private void showHistory() {
        setTitle(R.string.history_title);
        // A copy is reversed so that the list held by mProductList keeps the repository's order;
        // products [A, B, C] are shown as C, B, A.
        final List<Product> products = new ArrayList<>(mProductList.getProducts());
        Collections.reverse(products);
        mProductsAdapter.updateProducts(products);
    }

    private void showEmptyHistoryViewIfNeeded() {
        if (mProductsAdapter.getCount() == 0) {
            showErrorView();
        }
    }

    @Override
    protected void onErrorButtonClick() {
        // The empty-history button sends the user to the categories screen.
        startActivity(new Intent(this, CategoriesActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits after the last product, so with 3 products, positions 0 to 2 open
        // products and position 3 is the footer.
        if (position < mProductsAdapter.getCount()) {
            onHistoryItemClick(position);
        } else {
            onFooterItemClick();
        }
    }

    private void onViewsCreated() {
        final ListView productsListView = (ListView) findViewById(R.id.lvHistory);
        final View footerView = LayoutInflater.from(this).inflate(R.layout.history_footer_item, null);
        // The third argument marks the footer as selectable, so taps on it reach onItemClick.
        productsListView.addFooterView(footerView, mProductList, true);
        // The ListView shows the android.R.id.empty view whenever the adapter is empty.
        productsListView.setEmptyView(findViewById(android.R.id.empty));
        productsListView.setOnItemClickListener(this);
        productsListView.setAdapter(mProductsAdapter);
    }


    private void onHistoryItemClick(int position) {
        final Product product = mProductsAdapter.getItem(position);
        // Products without an xid cannot build a detail link, so taps on them do nothing.
        if (product.getXid() != null) {
            trackEvent(new TrackingEvent("History", "HistoryProductTap", product.getDescription()));

            // The detail screen is opened through a deep-link URI rather than an explicit activity
            // class.
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    DeepLinkingUrisUtils.getOpenProductDetailUri(this,
                            product.getXid()));
            startActivity(intent);
        }
    }

    private void onFooterItemClick() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.history_delete_confirm)
                .setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored ids, then reloads with null, which takes the empty
                        // branch of loadProductsByIds and empties the list.
                        mHistoryRepository.removeAllProductXids(HistoryActivity.this);
                        loadProductsByIds(null);
                        showEmptyHistoryViewIfNeeded();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create();
        dialog.show();
        // Styled after show(), once the dialog's buttons exist.
        AlertDialogUtils.setButtonsColors(this, dialog);
    }
}

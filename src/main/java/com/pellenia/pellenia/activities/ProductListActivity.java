/*
 * Shows a product list that can only be opened through a deep link. onCreate binds the views,
 * restores any saved sort and filters, builds the decorators, and then picks one of three
 * repository queries from the intent extras. Every query callback ends in onSuccess or onFailure.
 * onSuccess stores the ProductList, reapplies the user's sort and filters, gives the same products
 * to both the list and grid fragments, and rebuilds the menu. onFailure shows the error view,
 * whose button retries the load. mShowingAsGrid controls which fragment is visible and which
 * toggle menu item is offered, and FiltersActivity returns new sort and filter choices through
 * onActivityResult.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.fragments.productlist.AbstractProductListFragment;
import com.pellenia.pellenia.fragments.productlist.ProductGridFragment;
import com.pellenia.pellenia.fragments.productlist.ProductListFragment;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.Filter;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.SearchItem;
import com.pellenia.pellenia.models.Sort;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.settings.ListingViewSettings;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.ProductListContainerDecorator;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;
import com.pellenia.pellenia.repository.products.ProductsRepository;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The path placeholders {productListId} and {category} share their names with
 * EXTRA_PRODUCT_LIST_ID and EXTRA_CATEGORY_ID, and that is how loadProductFromBundle finds them
 * among the intent extras.
 */
@DeepLink({BuildConfig.DEEPLINK_PREFIX + "/products/{productListId}",
        BuildConfig.DEEPLINK_PREFIX + "/products",
        "https://www.shop.example/listado/{productListId}",
        "https://www.shop.example/productos/{categoryDescription}/{category}",
        "https://www.shop.example/productos"
})
public class ProductListActivity extends ChildActivity implements AbstractProductListFragment.ProductListFragmentInteractionListener {

    private static final String LOG_TAG = "ProductListActivity";

    // Optional initial title; on success it is replaced by the list's own title when that title is
    // non-null.
    private static final String EXTRA_TITLE = "title";

    // loadProductFromBundle checks these keys in the order product list id, category, search
    // string, and the first non-empty one wins.
    private static final String EXTRA_CATEGORY_ID = "category";
    private static final String EXTRA_SEARCH_STRING = "q";
    private static final String EXTRA_PRODUCT_LIST_ID = "productListId";

    // Request code that onActivityResult matches to recognise the result coming back from
    // FiltersActivity.
    private static final int FILTER_REQUEST = 1;

    // Keys for the user's sort and filter choices; each is written only when its value is
    // non-null.
    private static final String BUNDLE_SORT_KEY = "ProductListActivity.bundle.sort";
    private static final String BUNDLE_FILTERS_KEY = "ProductListActivity.bundle.filters";

    @Inject
    ProductsRepository mProductsRepository;

    @Inject
    HistoryRepository mHistoryRepository;

    // Last successfully loaded list; it stays null until the first onSuccess, and while it is null
    // onCreateOptionsMenu returns false.
    private ProductList mProductList;
    private TextView mProductsCountView;
    private View mProductsListsContainerLayout;
    private View mEmptyFilteredListLayout;

    private ProductGridFragment mGridFragment;
    private ProductListFragment mListFragment;

    private MenuItem mListItem;
    private MenuItem mGridItem;

    // True means the grid fragment is shown. Each onSuccess resets it from the list's showAsCards,
    // and the toolbar toggles flip it.
    private boolean mShowingAsGrid;

    // Sort chosen in FiltersActivity, null until one is returned; once non-null, getProducts
    // switches to the filtered-and-sorted products.
    private Sort mAppliedSort;

    private ArrayList<Filter> mAppliedFilters;

    // Both decorators stay null when no listing settings are available, and they are still passed
    // to the repository in that state.
    private ProductDecorator mProductDecorator;
    private ProductListContainerDecorator mProductListContainerDecorator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_list);
        // Injection has to come before loadProductList, because the load methods call the injected
        // repositories.
        getApplicationComponent().inject(this);

        // Only intents that DeepLinkDispatch marks with is_deep_link_flag are accepted here; any
        // other launch is logged and the activity finishes without loading anything.
        if (!getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            Logger.exception(LOG_TAG, getResources().getString(R.string.deeplink_intent_error, getClass().toString()));
            finish();
            return;
        }

        // Views and fragments are bound before loading starts, because the load callbacks write
        // into them.
        onMainLayoutLoaded();

        // Restored choices are not applied here; setSortAndFilters applies them to the list once
        // onSuccess has stored one.
        if (savedInstanceState != null) {
            mAppliedSort = savedInstanceState.getParcelable(BUNDLE_SORT_KEY);
            mAppliedFilters = savedInstanceState.getParcelableArrayList(BUNDLE_FILTERS_KEY);
        }

        setupDecorators();
        loadProductList();
        setErrorTitle(R.string.service_error_product_list_title);
        setErrorDescription(R.string.service_error_product_list_message);
    }

    // Builds a fresh AppSettingsRepository on every call and derives both decorators from its
    // listing settings.
    private void setupDecorators() {
        AppSettingsRepository appSettingsRepository =
                new AppSettingsRepository(this, new AppSettingsService(AppPreferences.getBaseServiceUrl(this)));

        ListingViewSettings listingViewSettings = appSettingsRepository.getListingViewSettings();
        if (listingViewSettings != null) {
            mProductListContainerDecorator = new ProductListContainerDecorator(listingViewSettings.getShowAsCards());
            mProductDecorator = new ProductDecorator(listingViewSettings.getBadgeTags());
        }
    }

    @Override
    protected void onDestroy() {
        safeStop(mProductsRepository);
        safeStop(mHistoryRepository);

        super.onDestroy();
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "Result";
    }

    @Override
    protected void onErrorButtonClick() {
        retryLoadProductList();
    }

    // Unlike the product-list-id query, this query receives only the product decorator and not the
    // container decorator.
    private void loadProductsByCategoryId(String categoryId) {
        Logger.i(LOG_TAG, "Load products by category id: " + categoryId);

        showLoadingContentView();
        safeStop(mProductsRepository);
        mProductsRepository.getProductListByCategory(this, categoryId, mProductDecorator,
                new RepositoryCallback<ProductList>() {
                    @Override
                    public void onSuccess(ProductList value) {
                        ProductListActivity.this.onSuccess(value);
                    }

                    @Override
                    public void onFailure(@NonNull RepositoryErrorType errorType, String message) {
                        ProductListActivity.this.onFailure();
                    }
                });
    }

    private void loadProductsByProductListId(String productListId) {
        Logger.i(LOG_TAG, "Load products by product list id: " + productListId);

        showLoadingContentView();
        safeStop(mProductsRepository);
        mProductsRepository.getProductListByProductListId(this, productListId, mProductDecorator,
                mProductListContainerDecorator, new RepositoryCallback<ProductList>() {
                    @Override
                    public void onSuccess(ProductList value) {
                        ProductListActivity.this.onSuccess(value);
                    }

                    @Override
                    public void onFailure(@NonNull RepositoryErrorType errorType, String message) {
                        ProductListActivity.this.onFailure();
                    }
                });
    }

    // searchString is final because the success callback reuses it to build the history entry.
    private void loadProductsBySearchString(final String searchString) {
        Logger.i(LOG_TAG, "Load products by search string: " + searchString);

        showLoadingContentView();
        safeStop(mProductsRepository);

        mProductsRepository.getProductListBySearchString(this, searchString, mProductDecorator,
                new RepositoryCallback<ProductList>() {
                    @Override
                    public void onSuccess(ProductList value) {
                        // A search is recorded in history only when it returned at least one
                        // product.
                        if (CollectionUtils.isNotEmpty(value.getProducts())) {
                            mHistoryRepository.addRecentItem(ProductListActivity.this,
                                    new SearchItem(searchString, SearchItem.SearchItemType.USER_TEXT.toString()));
                        }
                        ProductListActivity.this.onSuccess(value);
                    }

                    @Override
                    public void onFailure(@NonNull RepositoryErrorType errorType, String message) {
                        ProductListActivity.this.onFailure();
                    }
                });
    }

    // The order of steps matters here. mShowingAsGrid is set before updateProductListViews, which
    // reads it. setSortAndFilters runs before the views so that restored or returned choices are
    // already in effect. invalidateOptionsMenu runs last so the filter and toggle items reflect
    // the new list.
    private void onSuccess(@NonNull ProductList productList) {
        mProductList = productList;
        // The tracked quantity is the list's total product count, not the number left after
        // filtering.
        trackEvent(new TrackingEvent("Result", "ResultQuantityList", String.valueOf(mProductList.getProductsCount())));
        mShowingAsGrid = mProductList.getShowAsCards();
        updateTitle();
        setSortAndFilters();
        updateProductListViews();
        invalidateOptionsMenu();

        showContentView();
    }

    // Title and logo change only when the list provides them; otherwise any title taken from the
    // extras stays.
    private void updateTitle() {
        if (mProductList != null) {
            if (mProductList.getTitle() != null) {
                setTitle(mProductList.getTitle());
            }
            if (StringUtils.isNotEmpty(mProductList.getTitleImage())) {
                setupActionBarLogo(mProductList.getTitleImage());
            }
        }
    }

    // The custom logo view is installed only after the image loads, so a failed request leaves the
    // text title in place.
    private void setupActionBarLogo(@NonNull String imageUrl) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final View customActionBarView =
                    LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);

            ImageView logoImageView = (ImageView) customActionBarView.findViewById(R.id.actionBarLogo);

            new ImageRequest(this, imageUrl, logoImageView).execute(new ImageRequest.ImageRequestCallback() {
                @Override
                public void onSuccess() {
                    actionBar.setCustomView(customActionBarView);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                }

                @Override
                public void onError() {
                    // Do nothing, the logo shouldn't be set.
                }
            });
        }
    }

    // The label is typeTitle, then the separator formatted with the count, then a singular or
    // plural word. For example, a count of 1 appends R.string.result, while a count of 0 or 3
    // appends R.string.results.
    private void updateHeader(String typeTitle, int productsCount) {
        String label = typeTitle + getString(R.string.results_separator, productsCount);
        if (productsCount == 1) {
            label = label + getString(R.string.result);
        } else {
            label = label + getString(R.string.results);
        }
        mProductsCountView.setText(label);
    }

    // The menu is rebuilt here too, and onCreateOptionsMenu returns false while no list has ever
    // loaded.
    private void onFailure() {
        showContentView();
        invalidateOptionsMenu();
        showErrorView();
    }

    // Re-binds the views and repeats the same intent-driven load that onCreate started.
    private void retryLoadProductList() {
        showContentView();
        onMainLayoutLoaded();
        loadProductList();
    }

    // Looks up the header, the containers and both fragments by id; this runs both on creation and
    // on every retry.
    private void onMainLayoutLoaded() {
        mProductsListsContainerLayout = findViewById(R.id.rlLists);
        mProductsCountView = (TextView) findViewById(R.id.tvProductListHeader);
        mListFragment = (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.fProductListView);
        mGridFragment = (ProductGridFragment) getSupportFragmentManager().findFragmentById(R.id.fProductGridView);
        mEmptyFilteredListLayout = findViewById(R.id.empty);

        showContentView();
    }

    // With no extras at all, nothing is loaded and the activity stays open.
    private void loadProductList() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            loadTitleFromBundle(extras);
            loadProductFromBundle(extras);
        }
    }

    // Example: extras that carry both productListId and q load by list id only. When all three
    // values are empty, the malformed-link message is logged and the activity finishes.
    private void loadProductFromBundle(Bundle extras) {
        String productListId = extras.getString(EXTRA_PRODUCT_LIST_ID);
        String categoryId = extras.getString(EXTRA_CATEGORY_ID);
        String searchString = extras.getString(EXTRA_SEARCH_STRING);

        if (StringUtils.isNotEmpty(productListId)) {
            loadProductsByProductListId(productListId);
        } else if (StringUtils.isNotEmpty(categoryId)) {
            loadProductsByCategoryId(categoryId);
        } else if (StringUtils.isNotEmpty(searchString)) {
            loadProductsBySearchString(searchString);
        } else {
            Logger.exception(LOG_TAG, getResources().getString(R.string.deeplink_intent_malformed, getClass().toString()));
            finish();
        }
    }

    private void loadTitleFromBundle(Bundle extras) {
        String title = extras.getString(EXTRA_TITLE);
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
    }

    // The filter item shows only for a loaded list that has filters. Returning false until a list
    // exists keeps the menu hidden.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_list, menu);

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        filterItem.setVisible(shouldShowFilters());

        mListItem = menu.findItem(R.id.action_list);
        mGridItem = menu.findItem(R.id.action_cards);

        updateMenuItemsVisibility();

        return (mProductList != null);
    }

    // Only the item that switches to the other mode is shown: the list item while the grid is
    // showing, and the grid item otherwise.
    private void updateMenuItemsVisibility() {
        if (mShowingAsGrid) {
            mListItem.setVisible(true);
            mGridItem.setVisible(false);
        } else {
            mListItem.setVisible(false);
            mGridItem.setVisible(true);
        }
    }

    private boolean shouldShowFilters() {
        return ((mProductList != null) && (CollectionUtils.isNotEmpty(mProductList.getFilters())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();

        if (itemId == R.id.action_filter) {
            trackEvent(new TrackingEvent("Result", "FilterButtonTap"));
            startFiltersActivity();
        } else if (itemId == R.id.action_list) {
            showListFragmentVisibility();
        } else if (itemId == R.id.action_cards) {
            showGridFragmentVisibility();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // This is reachable only through the filter item, which is visible only when mProductList is
    // loaded and has filters.
    private void startFiltersActivity() {
        Intent intent = new Intent(this, FiltersActivity.class);

        Bundle extras = new Bundle();

        // The filters are copied into an ArrayList because putParcelableArrayList requires that
        // type.
        ArrayList<Filter> filters = new ArrayList<>(mProductList.getFilters());

        if (CollectionUtils.isNotEmpty(filters)) {
            extras.putParcelableArrayList(FiltersActivity.EXTRA_FILTERS, filters);
        }

        Sort sort = mProductList.getSort();
        if (sort != null) {
            extras.putParcelable(FiltersActivity.EXTRA_SORT, sort);
        }

        intent.putExtras(extras);
        startActivityForResult(intent, FILTER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or another request leaves the applied choices untouched. An OK result
        // without one of these extras sets that field back to null.
        if ((requestCode == FILTER_REQUEST) && (resultCode == RESULT_OK)) {
            mAppliedFilters = data.getParcelableArrayListExtra(FiltersActivity.EXTRA_FILTERS);
            mAppliedSort = data.getParcelableExtra(FiltersActivity.EXTRA_SORT);

            setSortAndFilters();
            updateProductListViews();
        }
    }

    // This does nothing before a list has loaded, and a null choice leaves the list's current sort
    // or filter state unchanged.
    private void setSortAndFilters() {
        if (mProductList != null) {
            if (mAppliedFilters != null) {
                mProductList.applyFilters(mAppliedFilters);
            }

            if (mAppliedSort != null) {
                mProductList.setSort(mAppliedSort);
            }
        }
    }

    // Returns an empty list before the first load. Once either a sort or filters has been chosen,
    // it returns the filtered-and-sorted products, and otherwise the raw list.
    @NonNull
    private List<Product> getProducts() {
        List<Product> products;
        if (mProductList != null) {
            if ((mAppliedSort != null) || (mAppliedFilters != null)) {
                products = mProductList.getProductsFilteredAndSorted();
            } else {
                products = mProductList.getProducts();
            }
        } else {
            products = Collections.emptyList();
        }
        return products;
    }

    // Only non-null choices are saved, so a restore gives null for anything the user never picked.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mAppliedSort != null) {
            outState.putParcelable(BUNDLE_SORT_KEY, mAppliedSort);
        }

        if (mAppliedFilters != null) {
            outState.putParcelableArrayList(BUNDLE_FILTERS_KEY, mAppliedFilters);
        }

        super.onSaveInstanceState(outState);
    }

    // Both fragments receive the same products, and updateFragmentVisibility decides which of them
    // is seen.
    private void updateProductListViews() {
        if (mProductList != null) {
            List<Product> products = getProducts();

            String listType = mProductList.getTitle();

            if (CollectionUtils.isNullOrEmpty(products)) {
                updateHeader(listType, 0);
            } else {
                updateHeader(listType, products.size());
            }

            mListFragment.showProducts(products);
            mGridFragment.showProducts(products);

            updateFragmentVisibility();

            // The empty-filter layout appears only when the list is empty and filters exist. An
            // empty list without filters still shows the (empty) fragments.
            if (CollectionUtils.isNullOrEmpty(products) && shouldShowFilters()) {
                mProductsListsContainerLayout.setVisibility(View.GONE);
                mEmptyFilteredListLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyFilteredListLayout.setVisibility(View.GONE);
                mProductsListsContainerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Applies mShowingAsGrid to the fragment views, skipping any fragment or view that is still
    // null.
    private void updateFragmentVisibility() {
        int gridVisibility;
        int listVisibility;

        if (mShowingAsGrid) {
            gridVisibility = View.VISIBLE;
            listVisibility = View.GONE;
        } else {
            gridVisibility = View.GONE;
            listVisibility = View.VISIBLE;
        }

        if (mGridFragment != null && mGridFragment.getView() != null) {
            mGridFragment.getView().setVisibility(gridVisibility);
        }

        if (mListFragment != null && mListFragment.getView() != null) {
            mListFragment.getView().setVisibility(listVisibility);
        }
    }

    private void showGridFragmentVisibility() {
        showFragmentsVisibility(View.VISIBLE, View.GONE);
    }

    private void showListFragmentVisibility() {
        showFragmentsVisibility(View.GONE, View.VISIBLE);
    }

    // Both fragment views must exist. If either is missing, the tap is ignored and neither
    // mShowingAsGrid nor the menu changes.
    private void showFragmentsVisibility(int gridFragmentVisibility, int listFragmentVisibility) {
        if (mGridFragment != null && mListFragment != null && mGridFragment.getView() != null
                && mListFragment.getView() != null) {
            mGridFragment.getView().setVisibility(gridFragmentVisibility);
            mListFragment.getView().setVisibility(listFragmentVisibility);

            mShowingAsGrid = (gridFragmentVisibility == View.VISIBLE);

            invalidateOptionsMenu();
        }
    }

    // Products without an xid do nothing when tapped, and the selection is tracked only after the
    // detail screen has been started.
    @Override
    public void onProductSelected(@NonNull Product product, int selectedItemIndex) {
        if (StringUtils.isNotEmpty(product.getXid())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenProductDetailUri(this, product.getXid()));
            startActivity(intent);
            trackEvent(new TrackingEvent("Result", "ResultProductIndex", String.valueOf(selectedItemIndex)));
            trackEvent(new TrackingEvent("Result", "ResultProductName", product.getDescription()));
        }
    }
}

/*
 * Shows a category tree one level at a time. Opened without extras, it fetches the top-level
 * categories from the service at the configured base URL and shows loading, content or error views
 * around the request. Opened with a parceled category, it skips the network, titles itself with
 * that category and lists its children under a bold "all" header row. Tapping a row either opens
 * the product list through a deep-link URI or pushes another instance of this activity one level
 * deeper. Each tap is sent as a tracking event.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.CategoriesAdapter;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.Category;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.network.CategoriesService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;
import com.pellenia.pellenia.utils.Logger;

import java.util.List;

public class CategoriesActivity extends RootActivity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_SUBCATEGORY = "EXTRA_SUBCATEGORY";
    private static final String LOG_TAG = "CategoriesActivity";

    private ListView mCategoriesListView;
    private CategoriesAdapter mCategoriesAdapter;
    /**
     * Null for the top level. It is set from the intent extra when this instance shows a
     * category's children.
     */
    private Category mSubCategory;
    private View mHeaderView;
    private CategoriesService mCategoriesService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        setErrorTitle(R.string.service_error_categories_title);
        setErrorDescription(R.string.service_error_categories_message);

        onMainLayoutLoaded();
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        safeStop(mCategoriesService);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only a subcategory screen finishes on the home button. At the top level the press goes
        // to the parent class.
        if (mSubCategory != null && item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @NonNull
    @Override
    protected String getTrackingScreenName() {
        return "Category";
    }

    private void loadCategories(CategoriesService service) {
        Logger.i(LOG_TAG, "Load categories");

        // Kept so that onDestroy and retries can pass the running service to safeStop.
        mCategoriesService = service;

        showLoadingContentView();
        mCategoriesService.getCategories(new ServiceCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> responseObject) {
                mCategoriesAdapter.updateCategories(responseObject);
                mCategoriesListView.setAdapter(mCategoriesAdapter);
                showContentView();
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType serviceErrorType, String description) {
                showErrorView();
            }
        });
    }

    private void loadSubcategory(Category subCategory) {
        if (subCategory != null) {
            Logger.i(LOG_TAG, "Load sub category: " + subCategory.getName());

            setTitle(subCategory.getName());

            // The header is inflated from the item layout so it looks like a row, and it is added
            // as a selectable list entry at position 0.
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.category_list_item, null);
            TextView textName = (TextView) mHeaderView.findViewById(R.id.textName);
            textName.setTypeface(null, Typeface.BOLD);
            textName.setText(getString(R.string.categories_all, subCategory.getName()));
            mCategoriesListView.addHeaderView(mHeaderView, false, true);

            mCategoriesAdapter.updateCategories(subCategory.getChildren());
            mCategoriesListView.setAdapter(mCategoriesAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Category category;

        // The header row opens products for the whole subcategory instead of for one child.
        if (view == mHeaderView) {
            // Header
            startProductListActivity(mSubCategory);
            trackEvent(new TrackingEvent("Category", "CategoryViewAll", mSubCategory.getName()));
        } else {
            // Item
            if (mHeaderView != null) {
                // The header takes position 0, so list positions are shifted by one. With a
                // header, tapping position 3 reads adapter item 2.
                category = mCategoriesAdapter.getItem(position - 1);
            } else {
                category = mCategoriesAdapter.getItem(position);
            }

            // A category with no children or exactly one goes straight to its products, while two
            // or more children open a deeper category list. For example, 1 child opens products
            // and 3 children open a new screen.
            if (CollectionUtils.isNullOrEmpty(category.getChildren()) || category.getChildren().size() == 1) {
                startProductListActivity(category);
            } else {
                startCategoriesActivity(category);
            }
            trackEvent(new TrackingEvent("Category", "CategoryTap", category.getName()));
        }
    }

    private void startProductListActivity(Category category) {
        Uri uri = DeepLinkingUrisUtils.getOpenProductsByCategoryUri(this, category.getId(), category.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void startCategoriesActivity(Category category) {
        Intent intent = new Intent(this, CategoriesActivity.class);
        Bundle bundle = new Bundle();
        // The whole category is passed as a Parcelable. The next instance reads it in
        // loadCategories and lists its children without a service call.
        bundle.putParcelable(EXTRA_SUBCATEGORY, category);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onErrorButtonClick() {
        retryLoadCategories();
    }

    private void retryLoadCategories() {
        // Leaves the error view and passes the old service to safeStop. It then rebuilds the list
        // view's listener and a fresh adapter before loading again.
        showContentView();

        safeStop(mCategoriesService);

        onMainLayoutLoaded();
        loadCategories();
    }

    private void onMainLayoutLoaded() {
        mCategoriesListView = (ListView) findViewById(R.id.lvCategories);
        mCategoriesListView.setOnItemClickListener(this);

        mCategoriesAdapter = new CategoriesAdapter(this);
    }

    private void loadCategories() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            loadCategories(new CategoriesService(AppPreferences.getBaseServiceUrl(this)));
        } else {
            if (getSupportActionBar() != null) {
                // Passing 0 resets the up indicator to the theme's default for this nested screen.
                getSupportActionBar().setHomeAsUpIndicator(0);
            }

            mSubCategory = extras.getParcelable(EXTRA_SUBCATEGORY);
            loadSubcategory(mSubCategory);
        }
    }
}

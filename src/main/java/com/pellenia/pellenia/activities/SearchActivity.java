/*
 * Product search screen. While the search text is empty it shows the recent items kept by the
 * history repository. Once text is typed, it waits one second and then asks the autocomplete
 * service for suggestions, which are shown in category, product-list and product sections. Each
 * keystroke cancels any timer that has not fired yet, and a response is applied only if it still
 * matches the current query. Tapping a recent item or a suggestion, or submitting text, opens a
 * view intent built from a deep-link URI, and a tapped suggestion is also saved to history. The
 * search view exists only after onCreateOptionsMenu, so restored text waits in previousQuery until
 * then.
 */
package com.pellenia.pellenia.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.AutocompleteAdapter;
import com.pellenia.pellenia.adapters.RecentSearchItemsAdapter;
import com.pellenia.pellenia.adapters.SectionedListAdapter;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.SearchItem;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.network.AutocompleteService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.repository.HistoryRepository;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class SearchActivity extends RootActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {
    private static final String LOG_TAG = "SearchActivity";
    /**
     * Delay in milliseconds, as Timer.schedule expects: the text must stay unchanged for one
     * second before a request is made.
     */
    private static final long AUTOCOMPLETE_TIMER_DELAY = 1000;
    /**
     * Bundle key under which the search text survives activity recreation.
     */
    private static final String BUNDLE_SEARCH_KEY = "SearchActivity.Bundle.searchText";

    private TextView mEmptyAutocomplete;
    private View mListViewRecentEmptyView;

    @Inject
    HistoryRepository mHistoryRepository;

    private ListView mListViewRecent;
    private View mRecentFooterView;
    private RecentSearchItemsAdapter mRecentSearchItemsAdapter;
    private ListView mListViewAutocomplete;
    private LinearLayout mListViewAutocompleteContainer;
    private RelativeLayout mListViewAutocompleteLoading;
    private SectionedListAdapter mSectionedListAdapter;
    private AutocompleteAdapter mCategoriesAdapter;
    private AutocompleteAdapter mProductListsAdapter;
    private AutocompleteAdapter mProductsAdapter;

    private SearchView mSearchView;
    /**
     * Text restored from saved state and applied when the search view is set up. It is null when
     * nothing was restored.
     */
    private CharSequence previousQuery;
    /**
     * A new Timer is created for every scheduled request. This field holds the latest one so the
     * next keystroke or onDestroy can cancel it.
     */
    private Timer mAutocompleteTimer;
    /**
     * Replaced on every request, and the previous instance is stopped first.
     */
    private AutocompleteService mAutocompleteService;

    //region overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Injection must come before the list setup, because setupListViewRecent reads
        // mHistoryRepository through updateEmptyHistoryVisibility.
        getApplicationComponent().inject(this);
        setupListViewRecent();
        setupListViewAutocomplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, so an item added when a suggestion was tapped shows
        // up on return from the opened screen.
        refreshRecent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved before the options menu has been created, and in that case there is
        // no search view to read from.
        if (mSearchView != null) {
            outState.putCharSequence(BUNDLE_SEARCH_KEY, mSearchView.getQuery());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept only in this field, because the search view may not exist yet. setupSearchView
        // applies it later.
        previousQuery = savedInstanceState.getCharSequence(BUNDLE_SEARCH_KEY);
    }

    @Override
    protected void onDestroy() {
        // Stops any pending or running autocomplete request and the repository before teardown.
        // mAutocompleteService stays null until the first request fires.
        cancelPreviousScheduledGetAutocompleteItems();
        safeStop(mAutocompleteService);
        safeStop(mHistoryRepository);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The menu item's action view is the support SearchView declared in the search menu.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setupSearchView();

        return true;
    }

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "Search";
    }

    //endregion

    //region recent list

    private void refreshRecent() {
        List<SearchItem> recentItems = mHistoryRepository.getRecentItems(this);
        mRecentSearchItemsAdapter.updateRecentSearchItems(recentItems);

        // The footer is the clear-history entry, so it is shown only when there is something to
        // clear.
        if (recentItems.size() > 0) {
            mRecentFooterView.setVisibility(View.VISIBLE);
        } else {
            mRecentFooterView.setVisibility(View.GONE);
        }

        updateEmptyHistoryVisibility();
    }

    //endregion

    //region setup

    private void setupListViewRecent() {
        mListViewRecent = (ListView) findViewById(R.id.listViewRecent);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRecentFooterView = inflater.inflate(R.layout.search_recent_list_footer_item, null);
        // The footer is selectable, so a tap on it reaches onItemClick with a position equal to
        // the adapter's item count. It is added before the adapter is set, which older platform
        // versions require.
        mListViewRecent.addFooterView(mRecentFooterView, mListViewRecent, true);

        setupAdaptersRecent(mListViewRecent);
        mListViewRecent.setOnItemClickListener(this);
        mListViewRecent.setVisibility(View.VISIBLE);
        mListViewRecentEmptyView = findViewById(R.id.searchRecentListEmptyView);
        // Sets the first state. The list is visible at this point, so an empty history swaps it
        // for the empty view.
        updateEmptyHistoryVisibility();
    }

    private void setupListViewAutocomplete() {
        mListViewAutocomplete = (ListView) findViewById(R.id.listViewAutocomplete);
        mListViewAutocompleteContainer = (LinearLayout) findViewById(R.id.llAutocompleteContainer);
        mListViewAutocompleteLoading = (RelativeLayout) findViewById(R.id.pbLoadingContainer);
        // The autocomplete area, its loading view and its empty message all start hidden and
        // appear only once text is typed.
        mListViewAutocompleteLoading.setVisibility(View.GONE);
        setupAdaptersAutocomplete(mListViewAutocomplete);
        mListViewAutocomplete.setOnItemClickListener(this);
        mListViewAutocompleteContainer.setVisibility(View.GONE);
        mEmptyAutocomplete = (TextView) findViewById(R.id.tvEmptyAutocomplete);
        mEmptyAutocomplete.setVisibility(View.GONE);
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.search_products));
        mSearchView.setFocusable(true);
        mSearchView.setIconifiedByDefault(false);
        // The second argument of setQuery is false, so restored text is put back without being
        // submitted.
        mSearchView.requestFocusFromTouch();
        mSearchView.setQuery(previousQuery, false);
        mSearchView.setOnQueryTextFocusChangeListener(this);
    }

    private void setupAdaptersRecent(ListView listViewRecent) {
        mRecentSearchItemsAdapter = new RecentSearchItemsAdapter(this);
        listViewRecent.setAdapter(mRecentSearchItemsAdapter);
    }

    private void setupAdaptersAutocomplete(ListView listViewAutocomplete) {
        // Three sections in a fixed order: categories, then product lists, then products. Each is
        // filled by updateAdapters.
        mSectionedListAdapter = new SectionedListAdapter(this, R.layout.list_header_item);
        mCategoriesAdapter = new AutocompleteAdapter(this);
        mSectionedListAdapter.addSection(getString(R.string.title_autocomplete_categories), mCategoriesAdapter);
        mProductListsAdapter = new AutocompleteAdapter(this);
        mSectionedListAdapter.addSection(getString(R.string.title_autocomplete_product_list), mProductListsAdapter);
        mProductsAdapter = new AutocompleteAdapter(this);
        mSectionedListAdapter.addSection(getString(R.string.title_autocomplete_products), mProductsAdapter);

        listViewAutocomplete.setAdapter(mSectionedListAdapter);
    }

    //endregion

    //region listener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the parent's id decides the branch. Any list other
        // than the recent one is treated as autocomplete.
        if (R.id.listViewRecent == parent.getId()) {
            onListViewRecentItemClick(parent, view, position, id);
        } else {
            onListViewAutocompleteItemClick(parent, view, position, id);
        }
    }

    private void onListViewRecentItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the item count are history rows, and the next position is the footer.
        // For example, with 3 items, positions 0 to 2 open items and position 3 asks to clear
        // history.
        if (position < mRecentSearchItemsAdapter.getCount()) {
            onRecentItemClick(position);
        } else {
            onRecentFooterItemClick();
        }
    }

    private void onRecentItemClick(int position) {
        SearchItem item = mRecentSearchItemsAdapter.getItem(position);
        startActivity(item);
        trackEvent(new TrackingEvent(getTrackingScreenName(), "HistoryTap", item.getTrackingName()));
    }

    private void onRecentFooterItemClick() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.history_delete_confirm)
                .setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, refreshRecent hides the footer and shows the empty view
                        // in place of the list.
                        mHistoryRepository.removeAllRecentItems(SearchActivity.this);
                        refreshRecent();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create();

        dialog.show();
        // Called after show, because the dialog's buttons are created only when it is shown.
        AlertDialogUtils.setButtonsColors(this, dialog);
    }

    private void onListViewAutocompleteItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchItem item = (SearchItem) mSectionedListAdapter.getItem(position);
        // The suggestion is saved to history before navigating. Taps on recent items do not save
        // again.
        mHistoryRepository.addRecentItem(this, item);
        startActivity(item);
        trackEvent(new TrackingEvent(getTrackingScreenName(), item.getTrackingItemClickName(), item.getLabel()));
        trackEvent(new TrackingEvent(getTrackingScreenName(), "AutocompleteResultTap", mSearchView.getQuery().toString()));
    }

    //endregion

    //region routing

    private void startActivity(SearchItem item) {
        // Each type maps to its own deep-link URI. A type not listed here opens nothing.
        switch (item.getType()) {
            case CATEGORY:
                Intent csearchIntent = new Intent(Intent.ACTION_VIEW,
                        DeepLinkingUrisUtils.getOpenProductsByCategoryUri(this, item.getKey(), item.getLabel()));
                startActivity(csearchIntent);
                break;
            case PRODUCT_LIST:
                Intent psearchIntent = new Intent(Intent.ACTION_VIEW,
                        DeepLinkingUrisUtils.getOpenProductsByListUri(this, item.getKey(), item.getLabel()));
                startActivity(psearchIntent);
                break;
            case PRODUCT:
                Intent pdetailIntent = new Intent(Intent.ACTION_VIEW,
                        DeepLinkingUrisUtils.getOpenProductDetailUri(this, item.getKey()));
                startActivity(pdetailIntent);
                break;
            case USER_TEXT:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        DeepLinkingUrisUtils.getOpenProductsBySearchUri(this, item.getKey(), item.getLabel()));
                startActivity(intent);
                break;
        }
    }

    //endregion

    //region search view listener

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (StringUtils.isNotEmpty(query)) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    DeepLinkingUrisUtils.getOpenProductsBySearchUri(this, query, ""));
            startActivity(intent);
            trackEvent(new TrackingEvent(getTrackingScreenName(), "TextTap", mSearchView.getQuery().toString()));
        }

        // Returning true tells the SearchView the submit was handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including clearing the text, drops any request that has not fired yet.
        cancelPreviousScheduledGetAutocompleteItems();

        // Empty text switches back to the recent area.
        if (StringUtils.isEmpty(newText)) {
            mListViewAutocompleteContainer.setVisibility(View.GONE);
            mEmptyAutocomplete.setVisibility(View.GONE);
            mListViewRecent.setVisibility(View.VISIBLE);
            // Runs after the list is made visible, so recentShown is true and the empty view can
            // take the list's place when there is no history.
            updateEmptyHistoryVisibility();
        } else {
            scheduleGetAutocompleteItems(newText);
            // Hiding the recent list also makes updateEmptyHistoryVisibility leave the recent area
            // hidden while suggestions are showing.
            mListViewRecent.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Focus on the search field closes the navigation drawer of the base activity.
            closeDrawer();
        }
    }

    //endregion

    //region empty list view

    private void updateEmptyHistoryVisibility () {
        // The empty view replaces the list only while the recent area (the list or the empty view
        // itself) is showing, so it stays hidden while autocomplete is showing.
        List<SearchItem> recentItems = mHistoryRepository.getRecentItems(this);
        // For example, if the text is non-empty, both the list and the empty view are GONE,
        // recentShown is false, and both stay hidden.
        boolean recentShown = mListViewRecent.getVisibility() == View.VISIBLE || mListViewRecentEmptyView.getVisibility() == View.VISIBLE;
        if (CollectionUtils.isNullOrEmpty(recentItems) && recentShown) {
            mListViewRecentEmptyView.setVisibility(View.VISIBLE);
            mListViewRecent.setVisibility(View.GONE);
        } else {
            mListViewRecentEmptyView.setVisibility(View.GONE);
            mListViewRecent.setVisibility(recentShown ? View.VISIBLE : View.GONE);
        }
    }

    //endregion

    //region service call

    private void cancelPreviousScheduledGetAutocompleteItems() {
        if (mAutocompleteTimer != null) {
            // Timer.cancel drops a task that has not run yet and ends the timer's thread. It does
            // not interrupt a task that is already running.
            mAutocompleteTimer.cancel();
        }
    }

    private void scheduleGetAutocompleteItems(final String searchString) {
        // The loading state is shown at once, before the delay has passed.
        mListViewRecentEmptyView.setVisibility(View.GONE);
        mListViewAutocompleteContainer.setVisibility(View.VISIBLE);
        mListViewAutocompleteLoading.setVisibility(View.VISIBLE);

        // A cancelled Timer cannot schedule again, so each request gets a new one.
        mAutocompleteTimer = new Timer();
        mAutocompleteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the main thread.
                getAutocompleteItems(searchString);
            }
        }, AUTOCOMPLETE_TIMER_DELAY);
    }

    private void getAutocompleteItems(final String searchString) {
        // Only one service call is kept alive. The previous one is stopped before a new one
        // starts.
        safeStop(mAutocompleteService);

        mAutocompleteService = new AutocompleteService(AppPreferences.getBaseServiceUrl(this));
        mAutocompleteService.getAutocompleteItems(searchString, new ServiceCallback<List<SearchItem>>() {

            @Override
            public void onSuccess(List<SearchItem> searchItems) {
                String currentQuery = mSearchView.getQuery().toString();
                // Drops stale responses. For example, if the answer for "sho" arrives after the
                // text has become "shoe", it is ignored and the newer request's answer is used
                // instead.
                if (searchString.equals(currentQuery)) {
                    updateAdapters(searchItems);
                    updateResultsLayout(searchString);
                }
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType errorType, String details) {
                Logger.e(LOG_TAG, "Failed to call autocomplete " + details);
                // Like the no-results layout, a message replaces the loading view, unless the text
                // has changed since.
                if (searchString.equals(mSearchView.getQuery().toString())) {
                    mListViewAutocompleteContainer.setVisibility(View.GONE);
                    mEmptyAutocomplete.setVisibility(View.VISIBLE);
                    mEmptyAutocomplete.setText(R.string.checkout_network_error);
                }
            }
        });
    }

    private void updateAdapters(List<SearchItem> searchItems) {
        // Items are split by type. Only the categories, product lists and products groups are
        // shown; any other type is left out of the sections.
        Map<SearchItem.SearchItemType, List<SearchItem>> groups = SearchItem.groupByType(searchItems);

        List<SearchItem> categories = groups.get(SearchItem.SearchItemType.CATEGORY);
        List<SearchItem> productLists = groups.get(SearchItem.SearchItemType.PRODUCT_LIST);
        List<SearchItem> products = groups.get(SearchItem.SearchItemType.PRODUCT);

        mCategoriesAdapter.updateAutocompleteItems(categories);
        mProductListsAdapter.updateAutocompleteItems(productLists);
        mProductsAdapter.updateAutocompleteItems(products);
        // A single notify on the sectioned adapter, made after all three sections have new data.
        mSectionedListAdapter.notifyDataSetChanged();
    }

    private void updateResultsLayout(String searchString) {
        // The no-results layout is shown only when all three sections are empty.
        if (shouldShowNoResultsLayout()) {
            trackEvent(new TrackingEvent(getTrackingScreenName(), "NoResultsFound", mSearchView.getQuery().toString()));

            mListViewAutocompleteContainer.setVisibility(View.GONE);
            mEmptyAutocomplete.setVisibility(View.VISIBLE);
            mEmptyAutocomplete.setText(getString(R.string.autocomplete_empty, searchString));
        } else {
            mListViewAutocompleteContainer.setVisibility(View.VISIBLE);
            mEmptyAutocomplete.setVisibility(View.GONE);
        }
        // The loading view is hidden on both branches.
        mListViewAutocompleteLoading.setVisibility(View.GONE);
    }

    private boolean shouldShowNoResultsLayout() {
        return mCategoriesAdapter.getCount() == 0 && mProductListsAdapter.getCount() == 0 && mProductsAdapter.getCount() == 0;
    }

    //endregion
}

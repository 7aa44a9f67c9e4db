/*
 * Runs the home screen. It first checks whether the app needs an update, then builds the banner
 * pager, then loads the home content. The update check hands off to the home load on success, on
 * failure and on a thrown exception alike. A successful load stores the Home model and rebuilds
 * the list's banner header, product adapter and footer; a failed load clears it and shows the
 * error view, whose button runs the whole sequence again. A Timer pages the banners while they
 * exist: it starts after banners are shown and in onResume, and it stops in onStop and before each
 * banner rebuild. Pull-to-refresh reloads only the content, without the loading view or the update
 * check.
 */
package com.pellenia.pellenia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.HomeProductListAdapter;
import com.pellenia.pellenia.adapters.HomeTopBannerAdapter;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.home.Home;
import com.pellenia.pellenia.models.home.HomeBanner;
import com.pellenia.pellenia.models.settings.ListingViewSettings;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.UpdateApp;
import com.pellenia.pellenia.network.AbstractService;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.HomeService;
import com.pellenia.pellenia.network.OnCompleteServiceListener;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.ScreenUtils;
import com.pellenia.pellenia.utils.StringUtils;
import com.localytics.android.Localytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the product list adapter's listener, so product taps and their tracking reach this
 * activity.
 */
public class HomeActivity extends RootActivity implements HomeProductListAdapter.OnHomeProductSelectedListener {

    private static final String LOG_TAG = "HomeActivity";

    /**
     * Assigned in setupRefreshHandler; the load callbacks check it for null before stopping the
     * spinner.
     */
    private SwipeRefreshLayout refreshControl;

    /**
     * Holds the current content request; the previous one is passed to safeStop before this field
     * is replaced, and again on destroy.
     */
    private HomeService mHomeService;
    private ListView mHomeListView;

    /**
     * The last loaded content, or null after a failed load; the banner code reads its banners and
     * banner size.
     */
    private Home mHome;
    private HomeProductListAdapter mHomeAdapter;
    /**
     * Set only when listing settings are available, so a load without them passes the previous
     * decorator, or null if none was ever set.
     */
    private ProductDecorator mProductDecorator;

    /**
     * Inflated once and reused as the list header across reloads and retries.
     */
    private ViewPager mBannerPager;
    /**
     * Null whenever there are no banners; the auto pager uses this both as its start condition and
     * as its per-tick guard.
     */
    private HomeTopBannerAdapter mBannerPagerAdapter;
    private GestureDetectorCompat mPagerTapDetector;

    /**
     * Used as both the first delay and the period: 10 * 1000 = 10000 ms.
     */
    private static final int BANNER_AUTO_PAGER_SECONDS = 10;
    /**
     * Non-null only while a timer is scheduled, which keeps startBannerAutoPager from creating a
     * second timer.
     */
    private Timer mBannerAutoPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before setupRefreshHandler looks up its views, and the error texts are
        // set before any load can fail.
        setContentView(R.layout.activity_home);
        setErrorTitle(R.string.service_error_home_title);
        setErrorDescription(R.string.service_error_home_message);
        Localytics.registerPush(getString(R.string.SENDER_ID));

        setupActionBarLogo();
        // Shows the loading view at once; the content load waits for the update check to finish.
        showLoadingAndCheckForUpdate();
        setupRefreshHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Does nothing until banners have been shown, because the adapter is still null; after a
        // stop it resumes the paging.
        startBannerAutoPager();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onStop() {
        // Cancels the background timer so no page changes are posted while the screen is stopped.
        stopBannerAutoPager();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        safeStop(mHomeService);
        super.onDestroy();
    }

    private void setupRefreshHandler() {
        refreshControl = (SwipeRefreshLayout) findViewById(R.id.srlHome);
        // A pull calls doLoadHome directly, so the current list stays visible under the spinner;
        // both load callbacks turn the spinner off.
        refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshRequested();
            }

        });
        refreshControl.setColorSchemeResources(R.color.red00);
    }

    private void onRefreshRequested() {
        doLoadHome();
    }

    /**
     * Builds a fresh repository on every load, so each reload picks up the current listing
     * settings.
     */
    private void setupDecorator() {
        AppSettingsRepository appSettingsRepository = new AppSettingsRepository(this, new AppSettingsService(AppPreferences.getBaseServiceUrl(this)));

        // LISTING SETTING
        ListingViewSettings listingViewSettings = appSettingsRepository.getListingViewSettings();
        if (listingViewSettings != null) {
            mProductDecorator = new ProductDecorator(listingViewSettings.getBadgeTags());
        }
    }

    private void showLoadingAndCheckForUpdate() {
        showLoadingContentView();

        // Runs whatever the update check's outcome is, so the home screen still loads when the
        // check fails.
        checkUpdateApp(new OnCompleteServiceListener() {
            @Override
            public void onComplete() {
                onMainLayoutLoaded();
                loadHome();
            }
        });
    }

    /**
     * Success, repository failure and an exception thrown while building the repository or
     * starting the request each end by calling the listener; a null listener is skipped.
     */
    private void checkUpdateApp(final OnCompleteServiceListener listener) {
        try {
            AppSettingsRepository repository = new AppSettingsRepository(HomeActivity.this, new AppSettingsService(AppPreferences.getBaseServiceUrl(HomeActivity.this)));
            repository.getUpdateApp(new RepositoryCallback<UpdateApp>() {
                @Override
                public void onSuccess(UpdateApp updateApp) {
                    // The update screen is launched before the listener runs, so the home load
                    // continues behind it.
                    startUpdateActivityIfNeeded(updateApp);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onFailure(@NonNull RepositoryErrorType type, String errorMessage) {
                    Logger.e(LOG_TAG, errorMessage);
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
        catch (Exception e) {
            Logger.e(LOG_TAG, e.toString());
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private void startUpdateActivityIfNeeded(UpdateApp updateApp) {
        if (updateApp != null && updateApp.shouldPromptToUpdate(HomeActivity.this)) {

            Intent i = new Intent(HomeActivity.this, UpdateActivity.class);
            i.putExtra(UpdateActivity.EXTRA_MESSAGE, updateApp.getTitle(HomeActivity.this));
            i.putExtra(UpdateActivity.EXTRA_POSITIVE_TITLE, updateApp.getPositiveTitle(HomeActivity.this));
            i.putExtra(UpdateActivity.EXTRA_NEGATIVE_TITLE, updateApp.getNegativeTitle(HomeActivity.this));
            i.putExtra(UpdateActivity.EXTRA_POSITIVE_ACTION, updateApp.getAction());

            // When the prompt cannot be closed, NEW_TASK with CLEAR_TASK removes this activity
            // from the task, so back cannot return to the home screen.
            if (!updateApp.shouldEnableToClosePromptToUpdate()) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(i);
        }
    }

    private void setupActionBarLogo() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the custom logo view is skipped.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_custom_view_home);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    private void startBannerAutoPager() {
        // Starts only when banners are shown and no timer is running. Timer runs on a background
        // thread, so each page change is posted to the UI thread.
        if (mBannerPagerAdapter != null && mBannerAutoPager == null) {
            mBannerAutoPager = new Timer();
            mBannerAutoPager.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reload without banners may have cleared the adapter after this
                            // tick was posted; there is then nothing to page.
                            if (mBannerPagerAdapter == null) {
                                return;
                            }
                            // Wraps around: with 3 pages and page 2 showing, (2 + 1) % 3 = 0
                            // returns to the first page.
                            int nextSlide = (mBannerPager.getCurrentItem() + 1) % mBannerPagerAdapter.getCount();
                            mBannerPager.setCurrentItem(nextSlide);
                        }
                    });
                }
            }, BANNER_AUTO_PAGER_SECONDS * 1000, BANNER_AUTO_PAGER_SECONDS * 1000);
        }
    }

    private void stopBannerAutoPager() {
        if (mBannerAutoPager != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled and the next
            // start creates a new one.
            mBannerAutoPager.cancel();
            mBannerAutoPager = null;
        }
    }

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "Home";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent rather than the one that created
        // the activity.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Only the search item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void onMainLayoutLoaded() {
        // Looked up again on each retry, since the update check may have run before.
        mHomeListView = (ListView) findViewById(R.id.lvHome);

        // A retry runs this again: the pager already made is kept, so showTopBanner replaces the
        // list's banner header instead of adding a second one.
        if (mBannerPager == null) {
            LayoutInflater inflater = getLayoutInflater();
            // Passing the list as parent without attaching gives the pager list layout params,
            // which updateBannerHeight then edits.
            mBannerPager = (ViewPager) inflater.inflate(R.layout.home_banner, mHomeListView, false);
            // Keeps up to 3 pages on each side of the current one alive, so auto paging does not
            // recreate them.
            mBannerPager.setOffscreenPageLimit(3);
        }
    }

    private void loadHome() {
        // Used on the first load and on retries; a pull-to-refresh skips this loading view.
        showLoadingContentView();
        doLoadHome();
    }

    private void doLoadHome() {
        setupDecorator();
        
        // The previous request is stopped before a new service replaces the field.
        safeStop(mHomeService);
        mHomeService = new HomeService(AppPreferences.getBaseServiceUrl(this));
        mHomeService.getHomeContent(mProductDecorator, new ServiceCallback<Home>() {

            @Override
            public void onSuccess(Home home) {
                mHome = home;
                showContentView();
                // The content view is shown before showHome fills the list.
                showHome();

                if(refreshControl != null) {
                    refreshControl.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType errorType, String errorMessage) {
                // Clearing the model means the error view's retry starts from nothing.
                mHome = null;
                showContentView();
                showErrorView();

                if(refreshControl != null) {
                    refreshControl.setRefreshing(false);
                }
            }

        });
    }

    private void retryLoadHome() {
        // Repeats the full startup path: loading view, update check, pager setup, then content
        // load.
        showContentView();
        safeStop(mHomeService);
        showLoadingAndCheckForUpdate();
    }

    @Override
    protected void onErrorButtonClick() {
        retryLoadHome();
    }

    private void showHome() {
        // The banner header and footer are prepared before the new adapter is set, so each load
        // rebuilds the list with them in place.
        showTopBanner();
        showProducts();
        showFooter();

        mHomeListView.setAdapter(mHomeAdapter);
    }

    private void showTopBanner() {
        List<HomeBanner> banners = null;
        if (mHome != null) {
            banners = mHome.getMobileBanners();
        }

        // Stopped first so no tick pages the pager while its adapter is being replaced.
        stopBannerAutoPager();

        int bannerVisibility;
        // Always removed and re-added only when banners exist, so the list never holds two banner
        // headers.
        mHomeListView.removeHeaderView(mBannerPager);

        if (CollectionUtils.isNotEmpty(banners)) {

            updateBannerHeight();

            // Added as non-selectable, so list item clicks do not target it; banner taps go
            // through the gesture detector instead.
            mHomeListView.addHeaderView(mBannerPager, null, false);

            // Set adapter
            mBannerPagerAdapter = new HomeTopBannerAdapter(getSupportFragmentManager(), banners);
            mBannerPager.setAdapter(mBannerPagerAdapter);

            // Setup interaction
            setPagerTapAdapter(banners);

            bannerVisibility = View.VISIBLE;
            // Called only after the adapter is set, since the start condition needs a non-null
            // adapter.
            startBannerAutoPager();
        } else {
            bannerVisibility = View.GONE;
            // A null adapter keeps onResume from restarting the timer and makes any pending tick
            // return.
            mBannerPagerAdapter = null;
        }

        mBannerPager.setVisibility(bannerVisibility);
    }

    /**
     * Resize the banner's height depending on the device's width.
     */
    private void updateBannerHeight() {
        // Keeps the server's banner aspect ratio at full screen width. For a banner 320 high by
        // 640 wide on a 1080-pixel screen: 320 * 1080 / 640 = 540. The double math is truncated to
        // int.
        int currentWidth = ScreenUtils.getScreenWidthInPixels(getWindowManager());
        ViewGroup.LayoutParams params = mBannerPager.getLayoutParams();
        params.height = (int) (((double) mHome.getBannerHeight() * currentWidth) / mHome.getBannerWidth());
        mBannerPager.setLayoutParams(params);
    }

    private void setPagerTapAdapter(final List<HomeBanner> banners) {
        // onSingleTapConfirmed fires only for a tap that is not part of a double tap, so swipes
        // that page the banners do not open them.
        mPagerTapDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Get selected item
                HomeBanner banner = banners.get(mBannerPager.getCurrentItem());
                onBannerTouched(banner);
                return true;
            }
        });

        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mPagerTapDetector.onTouchEvent(event);
            }
        });
    }

    private void onBannerTouched(HomeBanner banner) {
        // Each known banner type logs its own tap event and opens a deep link by the banner's id;
        // any other type is ignored.
        switch (banner.getBannerType()) {
            case PRODUCT:
                trackEvent(new TrackingEvent("Home", "BannerTap", "Product"));
                startProductActivity(banner.getBannerId());
                break;
            case CATEGORY:
                trackEvent(new TrackingEvent("Home", "BannerTap", "Category"));
                startProductListActivityForCategory(banner.getBannerId());
                break;
            case LIST:
                trackEvent(new TrackingEvent("Home", "BannerTap", "List"));
                startProductListActivityForList(banner.getBannerId());
                break;
            default:
                // none
        }
    }

    private void startProductActivity(@Nullable String productId) {
        // An empty or null id opens nothing.
        if (StringUtils.isNotEmpty(productId)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenProductDetailUri(this, productId));
            startActivity(intent);
        }
    }

    private void startProductListActivityForCategory(@Nullable String categoryId) {
        // An empty or null id opens nothing.
        if (StringUtils.isNotEmpty(categoryId)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenProductsByCategoryUri(this, categoryId, ""));
            startActivity(intent);
        }
    }

    private void startProductListActivityForList(@Nullable String listId) {
        // An empty or null id opens nothing.
        if (StringUtils.isNotEmpty(listId)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenProductsByListUri(this, listId, ""));
            startActivity(intent);
        }
    }

    private void showProducts() {
        // A new adapter is built on every successful load, and showHome then sets it on the list.
        mHomeAdapter = new HomeProductListAdapter(HomeActivity.this, this, mHome.getProductsList());
    }

    private void showFooter(){
        // The footer is added only once; later reloads keep the existing one and its click
        // handlers.
        if (mHomeListView.getFooterViewsCount() == 0) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View footer = inflater.inflate(R.layout.home_footer, null);

            mHomeListView.addFooterView(footer);

            LinearLayout llHomeTerms = (LinearLayout) footer.findViewById(R.id.llHomeTerms);
            LinearLayout llHomePromotions  = (LinearLayout) footer.findViewById(R.id.llHomePromotions);
            LinearLayout llHomePrivacy  = (LinearLayout) footer.findViewById(R.id.llHomePrivacy);

            showFooterButton(llHomeTerms, AbstractService.DefaultUrls.getTermsAndConditionsUrl(), getString(R.string.terms), true);
            // Promotions is always hidden; terms and privacy are shown and open their URLs.
            showFooterButton(llHomePromotions, AbstractService.DefaultUrls.getPromotionsUrl(), getString(R.string.promotions), false);
            showFooterButton(llHomePrivacy, AbstractService.DefaultUrls.getPrivacyPolicyUrl(), getString(R.string.privacy), true);
        }
    }

    private void showFooterButton(@Nullable LinearLayout linearLayout, @NonNull final String url, @NonNull final String title, boolean isVisible) {
        // A missing row in the footer layout is skipped.
        if (linearLayout != null) {
            if (isVisible) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startWebViewActivity(url, title);
                    }
                });

            } else {
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    private void startWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("TITLE", title);
        // SINGLE_TOP reuses a WebViewActivity already at the top instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // region OnHomeProductSelectedListener implementation

    @Override
    public void trackProductSelectedEvents(String productListDescription, String productDescription, String position) {
        // Each product tap logs three separate events: list name, product name and position.
        trackEvent(new TrackingEvent("Home", "SliderTapListName", productListDescription));
        trackEvent(new TrackingEvent("Home", "SliderTapProductName", productDescription));
        trackEvent(new TrackingEvent("Home", "SliderTapProductPosition", position));
    }

    @Override
    public void onProductSelected(String productId) {
        // SINGLE_TOP keeps repeated taps from stacking copies of an activity already at the top.
        Intent intent = new Intent(Intent.ACTION_VIEW, DeepLinkingUrisUtils.getOpenProductDetailUri(this, productId)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // endregion

}

/*
 * Drives HomeActivity, and the UpdateActivity it may start, under Robolectric against the
 * ShopServer from ShopFixture. The server's minVersion and latestVersion settings decide whether
 * home starts a forced update prompt, a suggested one or none, and a dismissal time is kept in the
 * prompt's own SharedPreferences. openHome waits until the home list has more than three rows;
 * other helpers tap views, reach slider cards and fire a refresh without the spinner's animation.
 * Tests that change shop.host or the version settings rely on the @After method to put them back.
 */
package com.pellenia.pellenia.browse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellenia.pellenia.BuildConfig;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.HomeActivity;
import com.pellenia.pellenia.activities.ProductActivity;
import com.pellenia.pellenia.activities.ProductListActivity;
import com.pellenia.pellenia.activities.UpdateActivity;
import com.pellenia.pellenia.activities.WebViewActivity;
import com.pellenia.pellenia.adapters.HomeProductAdapter;
import com.pellenia.pellenia.adapters.HomeTopBannerAdapter;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.home.HomeBanner;
import com.pellenia.pellenia.network.AbstractService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.sephiroth.android.library.widget.HListView;
import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and the home screen, on the server stand-in: the update check, banners and sliders, the footer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeTest {

    /**
     * Kept so the version settings and shop.host can be restored after each test.
     */
    private ShopServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ShopFixture.server();
    }

    @After
    public void restoreServer() {
        System.setProperty("shop.host", mServer.getAddress());
        // Sets both version settings back to app and os "1", undoing whatever a test changed.
        mServer.setSetting("minVersion", "{\"app\":\"1\",\"os\":\"1\"}");
        mServer.setSetting("latestVersion", "{\"app\":\"1\",\"os\":\"1\"}");
    }

    private static HomeActivity openHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvHome);
        // Waits for an adapter and more than three rows, so the banner and sliders are laid out
        // before a test reads them.
        ShopFixture.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
        return home;
    }

    @Test
    public void homeShowsTheServersBannersAndLists() throws Exception {
        HomeActivity home = openHome();

        HomeTopBannerAdapter banners = (HomeTopBannerAdapter) ((ViewPager) home.findViewById(R.id.vpHomeBanner)).getAdapter();
        List<String> bannerIds = new ArrayList<>();
        for (int i = 0; i < banners.getCount(); i++) {
            // Each banner page is a fragment whose arguments carry its HomeBanner under
            // ARG_BANNER; the three ids are a product xid, a category id and a list id, as the
            // taps in bannerAndProductTapsOpenTheirScreens show.
            bannerIds.add(((HomeBanner) banners.getItem(i).getArguments().getParcelable("ARG_BANNER")).getBannerId());
        }
        assertEquals(Arrays.asList("1007", "11", "ofertas"), bannerIds);

        // Two slider titles, each followed by its products; one product appears in both sliders.
        List<String> sliders = Arrays.asList("Destacados", "Celular Samsung Galaxy A10 32 GB", "Smart TV LG 43 pulgadas Full HD",
                "Heladera Whirlpool No Frost 350 litros", "Bicicleta Raleigh rodado 29", "Ofertas", "Notebook Lenovo IdeaPad 330 15 pulgadas",
                "Smart TV LG 43 pulgadas Full HD", "Lavarropas Drean carga frontal 7 kg", "Licuadora Philips 600 W");
        // shownOf keeps the shown order and repeated texts, so the shared product must show once
        // in each slider.
        assertEquals(sliders, Browsing.shownOf(ShopFixture.shownTexts(home.findViewById(R.id.lvHome)), sliders));
    }

    @Test
    public void forcedUpdatePromptsOpenTheStoreOrTheWeb() throws Exception {
        // A minVersion app of "2" makes home start the prompt as forced, clearing the task.
        mServer.setSetting("minVersion", "{\"app\":\"2\",\"os\":\"1\"}");
        UpdateActivity store = openUpdatePrompt(true);
        assertEquals(Arrays.asList(store.getString(R.string.app_update_forced), store.getString(R.string.app_update_positive_update)),
                ShopFixture.shownTexts(store.findViewById(android.R.id.content)));
        store.findViewById(R.id.bUpdatePositiveAction).performClick();
        // The positive action opens the store listing for BuildConfig.MARKET_ID.
        assertEquals("market://details?id=" + BuildConfig.MARKET_ID, shadowOf(store).getNextStartedActivity().getDataString());
        // On a device with no app for the link, the prompt stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        store.findViewById(R.id.bUpdatePositiveAction).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertFalse(store.isFinishing());
        // A forced prompt finishes on back.
        store.onBackPressed();
        assertTrue(store.isFinishing());

        // With latestVersion's os at "99" and minVersion still forcing, the prompt switches to the
        // web text, which quotes "99", and its action opens the web URL.
        mServer.setSetting("latestVersion", "{\"app\":\"2\",\"os\":\"99\"}");
        UpdateActivity web = openUpdatePrompt(true);
        assertEquals(Arrays.asList(web.getString(R.string.app_update_forced_web, "99"), web.getString(R.string.app_update_positive_web)),
                ShopFixture.shownTexts(web.findViewById(android.R.id.content)));
        web.findViewById(R.id.bUpdatePositiveAction).performClick();
        assertEquals(AbstractService.DefaultUrls.getWebUrl(), shadowOf(web).getNextStartedActivity().getDataString());
        // A forced prompt stores no dismissal timestamp.
        assertFalse(web.getSharedPreferences(UpdateActivity.PREFS_NAME, 0).contains(UpdateActivity.PREFS_TIMESTAMP));
    }

    @Test
    public void suggestedUpdateOnceDismissedStaysAway() throws Exception {
        // Raising only latestVersion gives a suggested prompt, which keeps the task and offers a
        // negative action.
        mServer.setSetting("latestVersion", "{\"app\":\"2\",\"os\":\"1\"}");
        UpdateActivity prompt = openUpdatePrompt(false);
        assertEquals(Arrays.asList(prompt.getString(R.string.app_update_suggested), prompt.getString(R.string.app_update_positive_download),
                prompt.getString(R.string.app_update_negative)), ShopFixture.shownTexts(prompt.findViewById(android.R.id.content)));
        prompt.findViewById(R.id.bUpdatePositiveAction).performClick();
        assertEquals("market://details?id=" + BuildConfig.MARKET_ID, shadowOf(prompt).getNextStartedActivity().getDataString());
        // The negative action finishes the prompt and records the dismissal, so the next home
        // start opens nothing.
        prompt.findViewById(R.id.bUpdateNegativeAction).performClick();
        assertTrue(prompt.isFinishing());

        HomeActivity home = openHome();
        assertNull(shadowOf(home).getNextStartedActivity());

        SharedPreferences dismissal = home.getSharedPreferences(UpdateActivity.PREFS_NAME, 0);
        // Backdating the timestamp by two days lets the prompt come back; commit writes it
        // synchronously before home reads it.
        dismissal.edit().putLong(UpdateActivity.PREFS_TIMESTAMP, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit();
        // Back on a suggested prompt also counts as a dismissal: the timestamp is renewed to
        // within the last minute.
        openUpdatePrompt(false).onBackPressed();
        assertTrue(dismissal.getLong(UpdateActivity.PREFS_TIMESTAMP, 0) > System.currentTimeMillis() - 60000);
    }

    /** Home started; the update prompt it opens, checked to be forced (clearing the task) or not. */
    private static UpdateActivity openUpdatePrompt(boolean forced) throws Exception {
        HomeActivity home = openHome();
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), prompt.getComponent().getClassName());
        // forced must match whether FLAG_ACTIVITY_CLEAR_TASK is set on the started intent.
        assertEquals(forced, (prompt.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
    }

    @Test
    public void homeShowsBadgesRefreshesAndRetriesAfterAnError() throws Exception {
        HomeActivity home = openHome();
        ListView list = home.findViewById(R.id.lvHome);
        // The first HListView under the home list is the first slider.
        HListView featured = Browsing.findAll(list, HListView.class).get(0);
        View galaxy = sliderItem(featured, 0);
        View bicycle = sliderItem(featured, 3);
        assertEquals(View.VISIBLE, galaxy.findViewById(R.id.ivBadge).getVisibility());
        // The first product's first thumbnail tag ends in a badge image path, matching its visible
        // badge; the card at position 3 has its badge GONE.
        assertTrue(((ProductList) list.getItemAtPosition(1)).getProducts().get(0).getFirstThumbsImageTag().endsWith("/images/badge-envio-gratis-thumb.png"));
        assertEquals(View.GONE, bicycle.findViewById(R.id.ivBadge).getVisibility());
        // A card reused for a product without an image shows none.
        ImageView image = galaxy.findViewById(R.id.ivProductImage);
        assertNotNull(image.getDrawable());
        // Rebinding the same card to a product built from just "9" and BigDecimal.TEN clears the
        // earlier picture, so a reused card does not keep the old image.
        new HomeProductAdapter(home, R.layout.home_product_element, Arrays.asList(new Product("9", BigDecimal.TEN))).getView(0, galaxy, featured);
        assertNull(image.getDrawable());

        // Refreshing against the failing address ends the spinner, hides the list and shows the
        // home error view.
        System.setProperty("shop.host", "127.0.0.1:1");
        SwipeRefreshLayout refresh = home.findViewById(R.id.srlHome);
        pullToRefresh(refresh);
        ShopFixture.waitFor(() -> home.findViewById(R.id.rootErrorContainer).isShown());
        assertFalse(refresh.isRefreshing());
        assertTrue(ShopFixture.shownTexts(home.findViewById(R.id.rootErrorContainer)).contains(home.getString(R.string.service_error_home_title)));
        assertFalse(list.isShown());

        System.setProperty("shop.host", mServer.getAddress());
        // Retry with the host restored brings the list back with a single banner ViewPager, not a
        // second one added by the reload.
        home.findViewById(R.id.childRetry).performClick();
        ShopFixture.waitFor(() -> list.isShown() && list.getChildCount() > 3);
        assertTrue(ShopFixture.shownTexts(list).containsAll(Arrays.asList("Destacados", "Ofertas", "Celular Samsung Galaxy A10 32 GB")));
        assertEquals(1, Browsing.findAll(list, ViewPager.class).size());
    }

    @Test
    public void bannerAndProductTapsOpenTheirScreens() throws Exception {
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.vpHomeBanner);
        // The pager starts on page 0, the product banner.
        tap(pager);
        Intent product = Browsing.throughDeepLink(home);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1007", product.getStringExtra("xid"));

        // setCurrentItem without smooth scrolling, so the next tap lands on page 1 at once.
        pager.setCurrentItem(1, false);
        tap(pager);
        Intent category = Browsing.throughDeepLink(home);
        assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("11", category.getStringExtra("category"));

        pager.setCurrentItem(2, false);
        tap(pager);
        assertEquals("ofertas", Browsing.throughDeepLink(home).getStringExtra("productListId"));

        // The second HListView is the second slider; its third card opens a product.
        HListView offers = Browsing.findAll(home.findViewById(R.id.lvHome), HListView.class).get(1);
        sliderItem(offers, 2).performClick();
        Intent slider = Browsing.throughDeepLink(home);
        assertEquals(ProductActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals("1009", slider.getStringExtra("xid"));
    }

    @Test
    public void footerOpensTermsAndPrivacy() throws Exception {
        HomeActivity home = openHome();
        List<String> opened = new ArrayList<>();
        // Each footer row starts a WebViewActivity, which is built from that intent to read its
        // title and the URL its WebView loaded.
        for (int id : new int[]{R.id.llHomeTerms, R.id.llHomePrivacy}) {
            home.findViewById(id).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            opened.add(web.getTitle() + " " + shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // Both pages load from the server's own address over http.
        String site = "http://" + mServer.getAddress();
        assertEquals(Arrays.asList("Términos y condiciones " + site + "/htmlcontent/terminos",
                "Políticas de privacidad " + site + "/htmlcontent/politicas-de-privacidad"), opened);
        // The promotions row stays hidden here.
        assertFalse(home.findViewById(R.id.llHomePromotions).isShown());
    }

    /** A finger's tap, confirmed as single once the double-tap time has passed. */
    private static void tap(View view) {
        // Both events share the down time; the up follows 50 ms later at the same point, (50, 50)
        // in the view's coordinates.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // A second of looper time covers that wait, so the pager's tap handling has run before the
        // test reads the started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View sliderItem(HListView slider, int position) {
        // The HListView's child 0 wraps another group whose children are the cards, so position
        // counts laid-out cards, not adapter positions.
        return ((ViewGroup) ((ViewGroup) slider.getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    /**
     * What a pull on the list ends in: the spinner turns and the layout calls its refresh listener
     * (Robolectric doesn't run the spinner's animation, at whose end the layout makes the call).
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is called directly below.
        layout.setRefreshing(true);
        // mListener is a private field of SwipeRefreshLayout and is read by reflection;
        // getDeclaredField throws NoSuchFieldException if the class has no such field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}

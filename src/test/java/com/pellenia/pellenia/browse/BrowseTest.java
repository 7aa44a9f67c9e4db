/*
 * Drives the categories, search and history screens under Robolectric against the ShopServer that
 * ShopFixture returns, checking what each screen shows and which intent each tap starts. Taps that
 * lead to another screen are followed through Browsing.throughDeepLink, so each check is on the
 * screen the deep-link handler finally starts, not on the raw VIEW intent. Network failures come
 * from pointing the shop.host system property at an address that does not answer, and the property
 * is set back to the server's address both inside the tests and in the @After method. Waits use
 * ShopFixture.waitFor or idle the main looper.
 */
package com.pellenia.pellenia.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.CategoriesActivity;
import com.pellenia.pellenia.activities.HistoryActivity;
import com.pellenia.pellenia.activities.ProductActivity;
import com.pellenia.pellenia.activities.ProductListActivity;
import com.pellenia.pellenia.activities.SearchActivity;
import com.pellenia.pellenia.repository.HistoryRepositoryImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories, search with its recent searches and the history, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BrowseTest {

    /**
     * Kept so shop.host can be pointed back at this server after a test has switched it to a
     * failing address.
     */
    private ShopServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ShopFixture.server();
    }

    @After
    public void restoreServer() {
        // Resets shop.host even when a test failed before its own reset, so a test that ended
        // while pointed at the failing address cannot leave later tests unable to reach the
        // server.
        System.setProperty("shop.host", mServer.getAddress());
    }

    @Test
    public void categoriesOpenTheirChildrenOrTheirProducts() throws Exception {
        // setup() runs create, start and resume, so the screen begins loading its categories
        // before the first assertion.
        CategoriesActivity top = Robolectric.buildActivity(CategoriesActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
        assertEquals("Categorías", top.getSupportActionBar().getTitle().toString());
        ListView list = top.findViewById(R.id.lvCategories);
        // The categories arrive asynchronously, so the test waits until the three top-level rows
        // are laid out before reading their texts.
        ShopFixture.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Tecnología", "Hogar", "Deportes"), ShopFixture.shownTexts(list));

        // Row 2 reaches a product list through the deep-link handler, while row 0 below starts
        // another CategoriesActivity directly from the intent the tap started.
        Browsing.clickRow(list, 2);
        Intent sports = Browsing.throughDeepLink(top);
        assertEquals(ProductListActivity.class.getName(), sports.getComponent().getClassName());
        assertEquals("3", sports.getStringExtra("category"));

        Browsing.clickRow(list, 0);
        // The started intent is built into a second CategoriesActivity, which lists the tapped
        // category's children and takes its name as the title.
        CategoriesActivity technology = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        ListView children = technology.findViewById(R.id.lvCategories);
        // Idling the main looper lets this screen's load finish without a waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tecnología", technology.getTitle().toString());
        // The first row is an all-of-category entry, placed ahead of the child categories.
        assertEquals(Arrays.asList("Todo Tecnología", "Celulares", "Notebooks", "TV y Video"), ShopFixture.shownTexts(children));

        Browsing.clickRow(children, 2);
        Intent notebooks = Browsing.throughDeepLink(technology);
        assertEquals(Arrays.asList("12", "Notebooks"), Arrays.asList(notebooks.getStringExtra("category"), notebooks.getStringExtra("title")));
        // The all-of-category row opens the parent's own list, so the category extra is "1" rather
        // than a child's id.
        Browsing.clickRow(children, 0);
        assertEquals("1", Browsing.throughDeepLink(technology).getStringExtra("category"));
    }

    @Test
    public void searchSuggestsAfterThePauseAndSubmitsText() throws Exception {
        // openSearch has already idled the looper, so the screen is ready before the first text is
        // typed.
        SearchActivity search = openSearch().get();
        ListView suggestions = search.findViewById(R.id.listViewAutocomplete);
        // Typing does not show suggestions at once: right after the text changes, the spinner is
        // shown and the list adapter is still empty.
        type(search, "tv");
        assertTrue(search.findViewById(R.id.pbLoadingContainer).isShown());
        assertEquals(0, suggestions.getAdapter().getCount());
        // Five rows in this example: a Categorías header, one category, a Productos header and two
        // products.
        ShopFixture.waitFor(() -> suggestions.getChildCount() == 5);
        assertFalse(search.findViewById(R.id.pbLoadingContainer).isShown());
        assertEquals(Arrays.asList("Categorías", "TV y Video", "Productos", "Smart TV LG 43 pulgadas Full HD", "Smart TV Samsung 55 pulgadas 4K"),
                ShopFixture.shownTexts(suggestions));

        // A query with no matches replaces the suggestions with an empty message that quotes the
        // query.
        type(search, "heladera lg");
        ShopFixture.waitFor(() -> search.findViewById(R.id.tvEmptyAutocomplete).isShown());
        assertEquals(search.getString(R.string.autocomplete_empty, "heladera lg"),
                ShopFixture.shownTexts(search.findViewById(R.id.tvEmptyAutocomplete)).get(0));

        // Pointing shop.host at an address that does not answer makes the next suggestion request
        // fail; the empty view then shows the checkout network-error string and the spinner goes
        // away.
        System.setProperty("shop.host", "127.0.0.1:1");
        type(search, "lavarropas");
        ShopFixture.waitFor(() -> ShopFixture.shownTexts(search.findViewById(R.id.tvEmptyAutocomplete))
                .equals(Arrays.asList(search.getString(R.string.checkout_network_error))));
        assertFalse(search.findViewById(R.id.pbLoadingContainer).isShown());
        // Restored at once so the submit checks below can reach the server.
        System.setProperty("shop.host", mServer.getAddress());

        // Submitting an empty query starts no activity.
        searchView(search).setQuery("", true);
        assertNull(shadowOf(search).getNextStartedActivity());
        // A non-empty submit goes through the deep-link handler to a product list with the typed
        // text in the q extra.
        searchView(search).setQuery("notebook", true);
        Intent results = Browsing.throughDeepLink(search);
        assertEquals(ProductListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("notebook", results.getStringExtra("q"));
    }

    @Test
    public void recentSearchesAreKeptReusedAndCleared() throws Exception {
        // The controller is kept so the test can take the screen through pause, stop, restart,
        // start and resume, as leaving and coming back would.
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity search = controller.get();
        ListView recent = search.findViewById(R.id.listViewRecent);
        // With no stored history the empty view is shown, both at first and after the screen comes
        // back.
        assertTrue(search.findViewById(R.id.searchRecentListEmptyView).isShown());
        controller.pause().stop().restart().start().resume();
        assertTrue(search.findViewById(R.id.searchRecentListEmptyView).isShown());
        ListView suggestions = search.findViewById(R.id.listViewAutocomplete);
        type(search, "tv");
        ShopFixture.waitFor(() -> suggestions.getChildCount() == 5);
        // Tapping suggestions records them as recent searches: row 1 is the category, row 4 a
        // product.
        Browsing.clickRow(suggestions, 1);
        assertEquals("13", Browsing.throughDeepLink(search).getStringExtra("category"));
        Browsing.clickRow(suggestions, 4);
        assertEquals("1007", Browsing.throughDeepLink(search).getStringExtra("xid"));

        // After coming back, clearing the text brings the recent list back into view.
        controller.pause().stop().restart().start().resume();
        type(search, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The two tapped items appear in the order they were tapped in this test, followed by a
        // row that clears the list.
        assertEquals(Arrays.asList("TV y Video", "Smart TV Samsung 55 pulgadas 4K", search.getString(R.string.layout_search_recent_clear)),
                ShopFixture.shownTexts(recent));
        // Reopening the recent product reaches ProductActivity with the same xid, and the
        // repository still holds two items afterwards, so the repeat is not stored a second time.
        Browsing.clickRow(recent, 1);
        Intent again = Browsing.throughDeepLink(search);
        assertEquals(ProductActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1007", again.getStringExtra("xid"));
        assertEquals(2, new HistoryRepositoryImpl().getRecentItems(search).size());

        // The last row only asks for confirmation; nothing is cleared until the positive button is
        // pressed.
        Browsing.clickRow(recent, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.history_delete_confirm), ShopFixture.shownTexts(confirm.getWindow().getDecorView()).get(0));
        // Confirming empties the stored recents, and after the looper runs the list is replaced by
        // the empty view.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recent.isShown());
        assertTrue(search.findViewById(R.id.searchRecentListEmptyView).isShown());
        assertEquals(Collections.emptyList(), new HistoryRepositoryImpl().getRecentItems(search));
    }

    @Test
    public void historyShowsNewestFirstRetriesAndClears() throws Exception {
        // History is seeded straight through the repository as 1001, 1004, 1012, and the screen is
        // expected to list them in reverse, the last one added first.
        HistoryRepositoryImpl history = new HistoryRepositoryImpl();
        for (String xid : new String[]{"1001", "1004", "1012"}) {
            history.addProductXid(RuntimeEnvironment.getApplication(), xid);
        }
        // The screen's first load runs against the failing address and ends in the network-error
        // view.
        System.setProperty("shop.host", "127.0.0.1:1");
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShopFixture.waitFor(() -> screen.findViewById(R.id.rootNetworkErrorContainer).isShown());

        // With the host restored, retry loads the list: three products plus one extra row, four
        // children in all.
        System.setProperty("shop.host", mServer.getAddress());
        screen.findViewById(R.id.networkErrorRetry).performClick();
        ListView list = screen.findViewById(R.id.lvHistory);
        ShopFixture.waitFor(() -> list.isShown() && list.getChildCount() == 4);
        // shownOf drops every other text in the rows and keeps the order shown, so the order of
        // its second argument does not matter.
        assertEquals(Arrays.asList("Bicicleta Raleigh rodado 29", "Notebook Lenovo IdeaPad 330 15 pulgadas", "Celular Samsung Galaxy A10 32 GB"),
                Browsing.shownOf(ShopFixture.shownTexts(list), Arrays.asList("Celular Samsung Galaxy A10 32 GB",
                        "Notebook Lenovo IdeaPad 330 15 pulgadas", "Bicicleta Raleigh rodado 29")));

        // Row 3, after the three products, asks to clear the history; confirming empties the
        // stored xids and swaps in the history error view with its title, message and button.
        Browsing.clickRow(list, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), history.getProductXids(screen));
        assertEquals(Arrays.asList(screen.getString(R.string.service_error_history_title), screen.getString(R.string.service_error_history_message),
                screen.getString(R.string.service_error_history_button)), ShopFixture.shownTexts(screen.findViewById(R.id.rootErrorContainer)));
        // The error view's button leads to CategoriesActivity.
        screen.findViewById(R.id.childRetry).performClick();
        assertEquals(CategoriesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Built with FLAG_ACTIVITY_SINGLE_TOP and idled once, so the recent-searches view has been set
     * before a test reads it.
     */
    private static ActivityController<SearchActivity> openSearch() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The first shown SearchView in the window; findAll skips hidden views, so a hidden one is
     * never returned.
     */
    private static SearchView searchView(SearchActivity search) {
        return Browsing.findAll(search.getWindow().getDecorView(), SearchView.class).get(0);
    }

    /**
     * Sets text on the SearchView's inner EditText, as typing would, which fires the screen's text
     * listeners; setQuery is used only where a submit is needed.
     */
    private static void type(SearchActivity search, String text) {
        Browsing.findAll(searchView(search), EditText.class).get(0).setText(text);
    }
}

/*
 * Drives the product list screen end to end under Robolectric and checks the list model on its
 * own. Each scenario opens ProductListActivity from a deep link via open, which calls
 * ShopFixture.server() first and waits for the list adapter. Small helpers then read the header,
 * rows and menus. The filters screen is reached with openFilters, which captures the for-result
 * intent and builds FiltersActivity by hand. done then finishes that screen and hands its result
 * back to the list, so the two must be called in that order. The last test builds a ProductList
 * directly to pin down how filter options combine and how price sorting treats ties.
 */
package com.pellenia.pellenia.browse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.FiltersActivity;
import com.pellenia.pellenia.activities.ProductListActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.Filter;
import com.pellenia.pellenia.models.FilterOption;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.Sort;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 product lists by list, category or text; J8 list/cards switch; J9 filters and sort. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * Application context that the deep-link URI builders need.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The screen is built from the intent DeepLinkTest.follow returns for the link, so it receives
     * whatever intent the link resolves to rather than a hand-made one.
     */
    private static ProductListActivity open(Uri link) throws Exception {
        ShopFixture.server();
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, DeepLinkTest.follow(link)).setup().get();
        // The adapter is set only once products have arrived, so its presence marks the end of
        // loading.
        ShopFixture.waitFor(() -> ((ListView) screen.findViewById(R.id.lvProducts)).getAdapter() != null);
        // Idling the main looper runs UI work posted during loading, such as the header text,
        // before the caller reads anything.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The description each row of the list (or grid) shows. */
    private static List<String> rows(Activity screen, int listId) {
        // Taking AbsListView lets one helper read both the list and the card grid. Each row is
        // inflated fresh with getView(i, null, list), so rows that are not on screen are still
        // read and no recycled view carries text from another row.
        AbsListView list = (AbsListView) screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvDescription)).getText().toString());
        }
        return rows;
    }

    /**
     * The header joins the list name and the result count, e.g. "Ofertas - 4 resultados", and uses
     * the singular for a single match.
     */
    private static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvProductListHeader)).getText().toString();
    }

    /**
     * A new menu is inflated on every call, so item visibility reflects the screen's state at that
     * moment; tests call this again after each switch instead of reusing an older menu.
     */
    private static RoboMenu menu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, which is what tells
     * the list from the grid after a switch.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    @Test
    public void listsOpenByListCategoryOrText() throws Exception {
        // The offers list takes its title from the list name and shows its four products in the
        // order the server gives them.
        ProductListActivity offers = open(DeepLinkingUrisUtils.getOpenProductsByListUri(mContext, "ofertas", "Ofertas"));
        assertEquals("Ofertas", offers.getTitle().toString());
        assertEquals("Ofertas - 4 resultados", header(offers));
        assertEquals(Arrays.asList("Notebook Lenovo IdeaPad 330 15 pulgadas", "Smart TV LG 43 pulgadas Full HD",
                "Lavarropas Drean carga frontal 7 kg", "Licuadora Philips 600 W"), rows(offers, R.id.lvProducts));
        // Each row shows the list price, a savings label, the amount saved and the final price:
        // 38.999 minus 6.000 gives 32.999.
        assertTrue(ShopFixture.shownTexts(offers.findViewById(R.id.lvProducts)).containsAll(Arrays.asList("$38.999,00", "Ahorrás", "$6.000,00", "$32.999,00")));
        ListView list = (ListView) offers.findViewById(R.id.lvProducts);
        // Clicking the second row must start the detail deep link for that product, xid 1006; the
        // intent is only recorded, and no detail screen is built.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(DeepLinkingUrisUtils.getOpenProductDetailUri(mContext, "1006"), shadowOf(offers).getNextStartedActivity().getData());

        // Category and search links use the same screen; a search quotes the query in the header
        // and uses the singular "resultado" for one match.
        ProductListActivity notebooks = open(DeepLinkingUrisUtils.getOpenProductsByCategoryUri(mContext, "12", "Notebooks"));
        assertEquals("Notebooks", notebooks.getTitle().toString());
        assertEquals("Notebooks - 2 resultados", header(notebooks));
        assertEquals(Arrays.asList("Notebook Lenovo IdeaPad 330 15 pulgadas", "Notebook Dell Inspiron 3567"), rows(notebooks, R.id.lvProducts));

        ProductListActivity iphone = open(DeepLinkingUrisUtils.getOpenProductsBySearchUri(mContext, "iphone", "iphone"));
        assertEquals("Resultados para \"iphone\" - 1 resultado", header(iphone));
        assertEquals(Collections.singletonList("Celular Apple iPhone 8 64 GB"), rows(iphone, R.id.lvProducts));
    }

    @Test
    public void menuSwitchesBetweenListAndCards() throws Exception {
        // Before any shop settings are fetched, this list opens as rows and the menu offers only
        // the cards action.
        ProductListActivity news = open(DeepLinkingUrisUtils.getOpenProductsByListUri(mContext, "novedades", "Novedades"));
        RoboMenu menu = menu(news);
        assertTrue(menu.findItem(R.id.action_cards).isVisible());
        assertFalse(menu.findItem(R.id.action_list).isVisible());
        // The looper is idled so the grid is laid out before its visibility and rows are read.
        news.onOptionsItemSelected(menu.findItem(R.id.action_cards));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(news, R.id.gridViewProducts));
        assertFalse(shown(news, R.id.lvProducts));
        assertEquals(Arrays.asList("Celular Apple iPhone 8 64 GB", "Smart TV Samsung 55 pulgadas 4K", "Cafetera express Oster 15 bar"),
                rows(news, R.id.gridViewProducts));
        // The menu is rebuilt to see the flipped actions: only the list action shows now.
        menu = menu(news);
        assertTrue(menu.findItem(R.id.action_list).isVisible());
        assertFalse(menu.findItem(R.id.action_cards).isVisible());
        news.onOptionsItemSelected(menu.findItem(R.id.action_list));
        assertTrue(shown(news, R.id.lvProducts));
        assertFalse(shown(news, R.id.gridViewProducts));

        // The shop's settings (fetched at start) show "ofertas" as cards.
        new AppSettingsRepository(mContext, new AppSettingsService(AppPreferences.getBaseServiceUrl(mContext))).getUpdateApp(null);
        // The offers list is opened only once the listing-view settings read back non-null; opened
        // earlier, it would not yet see them and would start as rows.
        ShopFixture.waitFor(() -> new AppSettingsRepository(mContext, null).getListingViewSettings() != null);
        // With the settings asking for cards on "ofertas", the screen starts on the grid and the
        // menu offers the list action.
        ProductListActivity offers = open(DeepLinkingUrisUtils.getOpenProductsByListUri(mContext, "ofertas", "Ofertas"));
        assertTrue(shown(offers, R.id.gridViewProducts));
        assertFalse(shown(offers, R.id.lvProducts));
        assertTrue(menu(offers).findItem(R.id.action_list).isVisible());
        // Its logo takes the title's place once loaded.
        ShopFixture.waitFor(() -> offers.getSupportActionBar().getCustomView() != null);
        assertTrue(((ImageView) offers.getSupportActionBar().getCustomView().findViewById(R.id.actionBarLogo)).getDrawable() != null);
        // Masking with DISPLAY_SHOW_TITLE gives 0 only when the title flag is cleared, so the logo
        // replaces the title instead of sitting beside it.
        assertEquals(0, offers.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Test
    public void filtersAndSortApplyToTheList() throws Exception {
        ProductListActivity offers = open(DeepLinkingUrisUtils.getOpenProductsByListUri(mContext, "ofertas", "Ofertas"));
        FiltersActivity filters = openFilters(offers);
        ListView rows = (ListView) filters.findViewById(R.id.listViewFilters);
        // Going by the clicks below, position 1 is the sort row, position 3 the brand row and
        // position 4 the reset row. The texts are flattened, so six texts span those rows and
        // their headers.
        assertEquals(Arrays.asList("Ordenar por", "Ordenar", "Relevancia", "Filtrar por", "Marca", "Restablecer filtros"), ShopFixture.shownTexts(rows));

        // Clicking the brand row opens a dialog whose options are the brands of the four offers in
        // alphabetical order.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        AlertDialog brands = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = brands.getListView();
        assertEquals(Arrays.asList("Drean", "LG", "Lenovo", "Philips"), ShopFixture.shownTexts(options));
        // Picking the second and fourth options selects two brands; they take effect only when the
        // positive button is pressed.
        options.performItemClick(options.getChildAt(1), 1, 1);
        options.performItemClick(options.getChildAt(3), 3, 3);
        brands.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The sort dialog offers three orders; choosing index 1, lowest price first, updates the
        // sort row's value in place. The brand row now lists the chosen brands joined by ", ".
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        ListView sorts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("Relevancia", "Menor precio", "Mayor precio"), ShopFixture.shownTexts(sorts));
        sorts.performItemClick(sorts.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Ordenar por", "Ordenar", "Menor precio", "Filtrar por", "Marca", "LG, Philips", "Restablecer filtros"),
                ShopFixture.shownTexts(rows));
        // The list changes only after done hands the result back: two of the four products remain,
        // cheapest first.
        done(offers, filters);
        assertEquals("Ofertas - 2 resultados", header(offers));
        assertEquals(Arrays.asList("Licuadora Philips 600 W", "Smart TV LG 43 pulgadas Full HD"), rows(offers, R.id.lvProducts));

        // Reset keeps the sort and drops the brands.
        filters = openFilters(offers);
        rows = (ListView) filters.findViewById(R.id.listViewFilters);
        // The reset row clears the brand selection at once, as the missing brand summary shows,
        // but keeps "Menor precio".
        rows.performItemClick(rows.getChildAt(4), 4, 4);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Ordenar por", "Ordenar", "Menor precio", "Filtrar por", "Marca", "Restablecer filtros"), ShopFixture.shownTexts(rows));
        done(offers, filters);
        // All four offers return, still in ascending price order, which differs from the server
        // order seen at the start.
        assertEquals("Ofertas - 4 resultados", header(offers));
        assertEquals(Arrays.asList("Licuadora Philips 600 W", "Smart TV LG 43 pulgadas Full HD", "Lavarropas Drean carga frontal 7 kg",
                "Notebook Lenovo IdeaPad 330 15 pulgadas"), rows(offers, R.id.lvProducts));
    }

    /**
     * The filter action must be visible before it is chosen. Robolectric records the filters
     * screen but does not start it, so it is built from the captured intent; request code 1 is
     * pinned here, and done depends on that pending request.
     */
    private static FiltersActivity openFilters(ProductListActivity screen) {
        RoboMenu menu = menu(screen);
        assertTrue(menu.findItem(R.id.action_filter).isVisible());
        screen.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        return Robolectric.buildActivity(FiltersActivity.class, request.intent).setup().get();
    }

    /**
     * The filters screen must finish with RESULT_OK. receiveResult finds the pending request by
     * matching an intent aimed at FiltersActivity and passes the filters' result intent to the
     * list; idling afterwards lets the list redraw before it is read.
     */
    private static void done(ProductListActivity screen, FiltersActivity filters) {
        filters.onOptionsItemSelected(menu(filters).findItem(R.id.action_done));
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        shadowOf(screen).receiveResult(new Intent(screen, FiltersActivity.class), Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the xid and price matter to the model test; valueOf keeps prices exact, so equal prices
     * compare as ties.
     */
    private static Product product(String xid, int price) {
        return new Product(xid, BigDecimal.valueOf(price));
    }

    private static List<String> xids(List<Product> products) {
        List<String> xids = new ArrayList<>();
        for (Product product : products) {
            xids.add(product.getXid());
        }
        return xids;
    }

    @Test
    public void filtersUniteOptionsIntersectFiltersAndSortByPrice() {
        // Option index lists name product positions in the list: brand A covers p0 and p2, B
        // covers p1 and p3; Rojo covers p0, p1 and p3, and Azul covers p2.
        Filter brand = new Filter("Marca", Arrays.asList(new FilterOption("A", Arrays.asList(0, 2)), new FilterOption("B", Arrays.asList(1, 3))));
        Filter color = new Filter("Color", Arrays.asList(new FilterOption("Rojo", Arrays.asList(0, 1, 3)), new FilterOption("Azul", Collections.singletonList(2))));
        ProductList list = new ProductList("Lista", Arrays.asList(product("p0", 300), product("p1", 100), product("p2", 200), product("p3", 100)),
                Arrays.asList(brand, color));
        // With nothing selected no filter applies, and relevance keeps the given order.
        assertEquals(Arrays.asList("p0", "p1", "p2", "p3"), xids(list.getProductsFilteredAndSorted()));

        // applyFilters matches the filter and its options by name regardless of case, so "marca",
        // "a" and "b" select A and B. Selecting every option of one filter unites their products
        // to all four.
        list.applyFilters(Collections.singletonList(new Filter("marca", Arrays.asList(new FilterOption("a", null, true), new FilterOption("b", null, true)))));
        assertEquals(Arrays.asList("p0", "p1", "p2", "p3"), xids(list.getProductsFilteredAndSorted()));
        // Selecting Rojo intersects across filters: {0,1,2,3} ∩ {0,1,3} leaves p0, p1 and p3.
        color.getOption(0).setSelected(true);
        assertEquals(Arrays.asList("p0", "p1", "p3"), xids(list.getProductsFilteredAndSorted()));
        // Ascending price puts p1 and p3, both at 100, before p0 at 300; the tie keeps p1 before
        // p3, as in the list.
        list.setSort(new Sort(Sort.SortType.PRICE_ASC));
        assertEquals(Arrays.asList("p1", "p3", "p0"), xids(list.getProductsFilteredAndSorted()));
        // Descending order keeps the tie the same way: p0 (300), then p1 and p3.
        list.setSort(new Sort(Sort.SortType.PRICE_DESC));
        assertEquals(Arrays.asList("p0", "p1", "p3"), xids(list.getProductsFilteredAndSorted()));
        // Deselecting A leaves brand B alone: {1,3} ∩ {0,1,3} = {1,3}.
        brand.getOption(0).setSelected(false);
        assertEquals(Arrays.asList("p1", "p3"), xids(list.getProductsFilteredAndSorted()));
        // resetFilters is static and acts on the filter list passed to it; together with the
        // relevance sort, it brings back the original order.
        ProductList.resetFilters(list.getFilters());
        list.setSort(new Sort(Sort.SortType.RELEVANCE));
        assertEquals(Arrays.asList("p0", "p1", "p2", "p3"), xids(list.getProductsFilteredAndSorted()));
    }
}

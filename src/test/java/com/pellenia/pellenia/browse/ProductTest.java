/*
 * Checks the product page, its full-screen gallery, the payment options screen and the discount
 * rule, all under Robolectric. open builds ProductActivity from a product deep link, waits until
 * the product has loaded and idles the main looper. Helpers then read the shown texts of one
 * fragment at a time. The gallery and payment flows capture the intents the page would start and
 * build the next activity from them by hand. The last test hosts ProductDetailFragment in a bare
 * DetailHost so prices can be fed in without the server.
 */
package com.pellenia.pellenia.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.ProductActivity;
import com.pellenia.pellenia.activities.ProductGalleryActivity;
import com.pellenia.pellenia.activities.ProductPaymentMethodActivity;
import com.pellenia.pellenia.fragments.ProductDetailFragment;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.repository.HistoryRepositoryImpl;
import com.pellenia.pellenia.utils.DeepLinkingUrisUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 product page, J11 full-screen gallery and video, J12 payment options. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * Context for building deep links and for reading the visit history.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * getProduct turns non-null only once the page has its product; idling afterwards lets the
     * fragments draw it.
     */
    private ProductActivity open(String xid) throws Exception {
        ShopFixture.server();
        ProductActivity page = Robolectric.buildActivity(ProductActivity.class,
                DeepLinkTest.follow(DeepLinkingUrisUtils.getOpenProductDetailUri(mContext, xid))).setup().get();
        ShopFixture.waitFor(() -> page.getProduct() != null);
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The items of the gallery strip (the stand-in HListView holds them in a scroll view). */
    private static ViewGroup galleryItems(ProductActivity page) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.hlvProductGallery)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Reads every shown text under one fragment's container, so each assertion covers one section
     * in display order.
     */
    private static List<String> shown(ProductActivity page, int fragmentId) {
        return ShopFixture.shownTexts(page.findViewById(fragmentId));
    }

    @Test
    public void productPageShowsPricesInstallmentsFeaturesAndBanners() throws Exception {
        // 13.999 less 12.499 saves 1.500, about 10.7% of the list price, which the page shows as
        // "10%".
        ProductActivity samsung = open("1001");
        assertEquals(Arrays.asList("Celular Samsung Galaxy A10 32 GB", "Precio de lista:", "$13.999,00", "Ahorrás $1.500,00", "10%", "$12.499,00"),
                shown(samsung, R.id.fProductDetail));
        // Twelve installments of 12.499 come to 1.041,58 each.
        assertEquals(Arrays.asList("Ver medios de pago", "12 cuotas sin interés de", "$1.041,58"), shown(samsung, R.id.fProductDetailPaymentMethod));
        assertEquals(Arrays.asList("GENERAL", "Marca: Samsung", "Modelo: Galaxy A10", "Código: C1001 · Origen: Nacional", "Precio exclusivo online"),
                shown(samsung, R.id.fProductDetailSummary));
        // The badge shows only after its image loads, so the test waits for it; this product's
        // gallery holds three items.
        ShopFixture.waitFor(() -> samsung.findViewById(R.id.ivBadge).isShown());
        assertEquals(3, galleryItems(samsung).getChildCount());

        // Saving 4.000 on 49.999 is 8.0%, and six installments of 45.999 are 7.666,50 each; the
        // origin text differs per product.
        ProductActivity iphone = open("1003");
        assertEquals(Arrays.asList("Celular Apple iPhone 8 64 GB", "Precio de lista:", "$49.999,00", "Ahorrás $4.000,00", "8%", "$45.999,00"),
                shown(iphone, R.id.fProductDetail));
        assertEquals(Arrays.asList("Ver medios de pago", "6 cuotas sin interés de", "$7.666,50"), shown(iphone, R.id.fProductDetailPaymentMethod));
        assertEquals("Código: C1003 · Origen: Importado", text(iphone, R.id.tvProductCatalogId));

        // A product without a discount, message or badge hides all three views.
        ProductActivity moto = open("1002");
        assertFalse(moto.findViewById(R.id.llProductOff).isShown());
        assertFalse(moto.findViewById(R.id.tvProductMessage).isShown());
        assertFalse(moto.findViewById(R.id.ivBadge).isShown());

        // Out-of-stock and pre-sale products both show a message; only the pre-sale prefix is
        // checked because the rest of that text varies.
        ProductActivity dell = open("1005");
        assertEquals("Producto sin stock", text(dell, R.id.tvProductMessage));
        assertTrue(dell.findViewById(R.id.tvProductMessage).isShown());
        ProductActivity tv = open("1007");
        assertTrue(text(tv, R.id.tvProductMessage).startsWith("Preventa: disponible a partir del "));
        assertTrue(tv.findViewById(R.id.tvProductMessage).isShown());

        // Every page opened above is recorded in the history, in the order visited.
        assertEquals(Arrays.asList("1001", "1003", "1002", "1005", "1007"), new HistoryRepositoryImpl().getProductXids(mContext));
    }

    @Test
    public void galleryOpensFullScreenAndVideosPlayOutside() throws Exception {
        // The third item is a video: clicking it starts an outside viewer with the video address
        // as data, while an image item opens the in-app gallery.
        ProductActivity page = open("1006");
        ViewGroup items = galleryItems(page);
        assertEquals(3, items.getChildCount());
        items.getChildAt(2).performClick();
        assertEquals("https://video.shop.example/1006.mp4", shadowOf(page).getNextStartedActivity().getDataString());
        items.getChildAt(1).performClick();
        Intent galleryIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        // The gallery receives all three resources and the clicked index, 1, counted from zero.
        ArrayList<ProductResource> resources = galleryIntent.getParcelableArrayListExtra(ProductGalleryActivity.EXTRA_RESOURCES);
        assertEquals(3, resources.size());
        assertEquals(1, galleryIntent.getIntExtra(ProductGalleryActivity.EXTRA_RESOURCE_INDEX, -1));

        // The counter counts from one, so index 1 reads "2 de 3", and the product description is
        // shown as the title; image pages hide the action button.
        ProductGalleryActivity gallery = Robolectric.buildActivity(ProductGalleryActivity.class, galleryIntent).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> texts = ShopFixture.shownTexts(gallery.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2 de 3", "Smart TV LG 43 pulgadas Full HD")));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.vpGallery);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(pager.findViewById(R.id.bGalleryAction).isShown());
        // Jumping to the last page without animation and then idling updates the counter to "3 de
        // 3".
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertTrue(ShopFixture.shownTexts(gallery.getWindow().getDecorView()).contains("3 de 3"));
        // The pager's last child is taken as the page just shown; its action button plays the same
        // video outside the app.
        View play = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.bGalleryAction);
        play.performClick();
        assertEquals("https://video.shop.example/1006.mp4", shadowOf(gallery).getNextStartedActivity().getDataString());
    }

    @Test
    public void paymentRowOpensCardOptions() throws Exception {
        ProductActivity page = open("1003");
        // Clicking the payment fragment's root view opens the payment-method deep link for the
        // same product.
        page.findViewById(R.id.fProductDetailPaymentMethod).performClick(); // the row is the fragment's view
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(DeepLinkingUrisUtils.getOpenProductPaymentMethodUri(mContext, "1003"), link.getData());
        // The options screen is built from the intent the link resolves to, and its card rows
        // appear only once their data has loaded.
        ProductPaymentMethodActivity options = Robolectric.buildActivity(ProductPaymentMethodActivity.class, DeepLinkTest.follow(link.getData())).setup().get();
        ViewGroup cards = (ViewGroup) options.findViewById(R.id.llCardItemsContainer);
        ShopFixture.waitFor(() -> cards.getChildCount() > 0);
        assertEquals(Arrays.asList("VISA", "MASTERCARD", "AMERICAN EXPRESS", "NARANJA"), ShopFixture.shownTexts(cards));
        // Each card row toggles only its own details: opening the first and fourth rows shows both
        // sets, and clicking the first again hides just its own.
        cards.getChildAt(0).performClick();
        cards.getChildAt(3).performClick();
        assertEquals(Arrays.asList("VISA", "Hasta 6 cuotas sin interés", "Todos los bancos", "MASTERCARD", "AMERICAN EXPRESS",
                "NARANJA", "Hasta 6 cuotas", "Tarjeta Naranja"), ShopFixture.shownTexts(cards));
        cards.getChildAt(0).performClick();
        assertEquals(Arrays.asList("VISA", "MASTERCARD", "AMERICAN EXPRESS", "NARANJA", "Hasta 6 cuotas", "Tarjeta Naranja"),
                ShopFixture.shownTexts(cards));
    }

    /** A screen holding the product page's detail fragment, to show it any product. */
    public static class DetailHost extends FragmentActivity implements ProductDetailFragment.OnProductDetailListener {
        /**
         * Set by off before each showProductDetail call; the fragment reads the product back
         * through getProduct.
         */
        Product mProduct;

        @Override
        public Product getProduct() {
            return mProduct;
        }

        /**
         * The gallery and tracking callbacks are not exercised here, so they do nothing.
         */
        @Override
        public void onStarGalleryRequested(String description, ArrayList<ProductResource> resources, int position) {
        }

        @Override
        public void trackProductDetailEvent(String category, String action, String description) {
        }
    }

    /** The "% off" the product page shows for these prices, or null when it shows none. */
    private static String off(DetailHost host, ProductDetailFragment detail, String price, String listPrice) {
        // The prices are spliced into the JSON unquoted, so they parse as numbers in both whole
        // and decimal form; enabledForSale is true in every case, so only the prices differ.
        host.mProduct = new Gson().fromJson("{\"xid\":\"x\",\"price\":" + price + ",\"listPrice\":" + listPrice + ",\"enabledForSale\":true}", Product.class);
        detail.showProductDetail();
        // Visibility of llProductOff decides whether a discount shows; when it is hidden, the
        // result is null.
        return host.findViewById(R.id.llProductOff).getVisibility() == View.VISIBLE ? text(host, R.id.tvProductOffValue) : null;
    }

    @Test
    public void percentOffShowsOnlyAboveFivePercent() {
        // The fragment is added with commitNow so its views exist before off is first called.
        DetailHost host = Robolectric.buildActivity(DetailHost.class).setup().get();
        ProductDetailFragment detail = new ProductDetailFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        // 1.500 off 13.999 is 10.7%, yet the page shows "10%", so the value is rounded down; the
        // decimal form gives the same result.
        assertEquals("10%", off(host, detail, "12499", "13999"));
        assertEquals("10%", off(host, detail, "12499.00", "13999.00"));
        // 501 off 10.000 is 5.01%, just above 5%, and shows as "5%".
        assertEquals("5%", off(host, detail, "9499", "10000"));
        // Exactly 5% (5 off 100) shows nothing, and neither does 1.5% or a price equal to the list
        // price.
        assertEquals(null, off(host, detail, "95", "100"));
        assertEquals(null, off(host, detail, "98.50", "100.00"));
        assertEquals(null, off(host, detail, "15999", "15999"));
    }
}

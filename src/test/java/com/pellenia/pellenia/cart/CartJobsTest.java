package com.pellenia.pellenia.cart;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.ProductActivity;
import com.pellenia.pellenia.activities.checkout.CartActivity;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.activities.checkout.SummaryActivity;
import com.pellenia.pellenia.activities.checkout.delivery.DeliveryActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.CookiesRepository;
import com.pellenia.pellenia.repository.FastCheckoutRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import stubs.server.ShopServer;

import static com.pellenia.pellenia.ShopFixture.shownTexts;
import static com.pellenia.pellenia.ShopFixture.waitFor;
import static com.pellenia.pellenia.cart.CheckoutScreens.choose;
import static com.pellenia.pellenia.cart.CheckoutScreens.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page's quantity, coupon and buy (J13, J14, J27) and the cart screen (J15). */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * J13: quantities from the settings; a coupon is checked on the cart the cookie names, with the
     * quantity sent once a coupon is there; a refused coupon shows why; an empty one is removed.
     */
    @Test
    public void quantityAndCouponOnTheProductPage() throws Exception {
        // openProduct returns only once the buy button is up and loading is hidden, so the
        // quantity box already shows its starting value here.
        ProductActivity product = openProduct("1001");
        View box = product.findViewById(R.id.llQuantityCouponContainer);
        assertEquals(Arrays.asList("Cantidad", "1", "Agregar cupón de descuento"), shownTexts(box));
        product.findViewById(R.id.rlQuantityContainer).performClick();
        // choose returns the rows the dialog offered before the tap: 1 to 3 from the
        // cartCheckoutSettings this test's finally block restores, and row 2 is the quantity "3".
        assertEquals(Arrays.asList("1", "2", "3"), choose(2));
        assertTrue(shownTexts(box).contains("3"));

        applyCoupon(product, "DIEZ");
        // The coupon is checked on the server, so the saving appears only when the reply arrives;
        // the exact list is asserted after the wait, not before.
        waitFor(() -> shownTexts(box).contains("$3.000,00"));
        assertEquals(Arrays.asList("Cantidad", "3", "Cupón", "DIEZ", "Cupón aplicado. Ahorrás", "$3.000,00"), shownTexts(box));
        // After a coupon check the cookie names the cart the coupon was applied to.
        assertTrue(new CookiesRepository(product).getCookies().startsWith("CARTID="));
        product.findViewById(R.id.rlQuantityContainer).performClick();
        // Row 0 sets the quantity back to 1; with a coupon present the quantity is sent again, and
        // the wait is for the saving to become the one-unit figure.
        choose(0);
        waitFor(() -> shownTexts(box).contains("$1.249,90"));

        applyCoupon(product, "VERANO2016");
        waitFor(() -> shownTexts(box).contains("El cupón está vencido."));
        // A refused coupon shows the server's message while the success row stays hidden.
        assertFalse(product.findViewById(R.id.llCouponSuccessMsg).isShown());
        // An empty code removes the coupon; enter idles the main looper, which is all this
        // assertion relies on, with no waitFor.
        applyCoupon(product, "");
        assertEquals(Arrays.asList("Cantidad", "1", "Agregar cupón de descuento"), shownTexts(box));

        ShopServer server = ShopFixture.server();
        try {
            // With a minimum of 2 and a maximum of 4 a newly opened product starts at 2 and offers
            // 2, 3 and 4; the already open page is not reused.
            server.setSetting("cartCheckoutSettings", "{\"minProductCount\": 2, \"maxProductCount\": 4}");
            storeSettings();
            ProductActivity other = openProduct("1012");
            assertTrue(shownTexts(other.findViewById(R.id.llQuantityCouponContainer)).contains("2"));
            other.findViewById(R.id.rlQuantityContainer).performClick();
            assertEquals(Arrays.asList("2", "3", "4"), choose(0));
        } finally {
            // Restores the 1 to 3 range the rest of the suite expects, even when an assertion
            // above failed.
            server.setSetting("cartCheckoutSettings", "{\"minProductCount\": 1, \"maxProductCount\": 3}");
        }
    }

    /**
     * J14 and J27: "Comprar" opens the summary with the cart to set up, the form filled from the
     * saved fast checkout; the summary starts that cart. With web checkout forced it opens the
     * shop's cart page instead.
     */
    @Test
    public void buyOpensTheSummaryOrTheWebCheckout() throws Exception {
        // A fast checkout form is saved first, so the buy button has a previous form to fill the
        // summary's form from.
        Application app = RuntimeEnvironment.getApplication();
        CheckoutForm previous = new CheckoutForm();
        City palermo = new Gson().fromJson("{\"id\": \"1\", \"name\": \"Palermo\", \"latitude\": -34.5889, \"longitude\": -58.4306}", City.class);
        previous.getDelivery().setCity(palermo);
        previous.getDelivery().getShipping().getAddress().setStreet("Av. Santa Fe");
        previous.getOwner().getOwner().setFirstName("Ana");
        // The fast form is a separate class with the same simple name, hence the full name;
        // instanceFromForm builds it from the regular form.
        FastCheckoutRepository.saveCheckoutForm(app, com.pellenia.pellenia.models.checkout.form.fast.CheckoutForm.instanceFromForm(previous));
        // The wait makes sure the saved form can be read back before the product page is opened.
        waitFor(() -> FastCheckoutRepository.getFastCheckoutForm(app) != null);

        ProductActivity product = openProduct("1002");
        product.findViewById(R.id.rlQuantityContainer).performClick();
        // Row 1 of the 1 to 3 list is the quantity 2.
        choose(1);
        applyCoupon(product, "BIENVENIDA");
        waitFor(() -> product.findViewById(R.id.llCouponSuccessMsg).isShown());
        product.findViewById(R.id.btBuy).performClick();
        Intent buy = shadowOf(product).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), buy.getComponent().getClassName());
        // EXTRA_CART_INITIALIZE asks the summary to start the cart itself from the CartSetup,
        // which carries the product, the quantity and the coupon.
        assertTrue(buy.getBooleanExtra("EXTRA_CART_INITIALIZE", false));
        CartSetup setup = buy.getParcelableExtra(StepActivity.EXTRA_CART_SETUP);
        assertEquals(Arrays.asList("1002", "2", "BIENVENIDA"), Arrays.asList(setup.getProductId(), String.valueOf(setup.getQuantity()), setup.getCouponId()));
        // The form in EXTRA_CHECKOUT holds the saved city, street and first name plus the same
        // cart setup.
        CheckoutForm form = buy.getParcelableExtra(StepActivity.EXTRA_CHECKOUT);
        assertEquals("Palermo", form.getDelivery().getCity().getName());
        assertEquals("Av. Santa Fe", form.getDelivery().getShipping().getAddress().getStreet());
        assertEquals("Ana", form.getOwner().getOwner().getFirstName());
        assertEquals("2", String.valueOf(form.getCartSetup().getQuantity()));

        // The summary is built from the very intent the buy button started.
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, buy).setup().get();
        // A non-null detail drawer is the sign that the summary has started its cart, so the total
        // can be read.
        waitFor(() -> summary.getDetailDrawer() != null);
        assertTrue(shownTexts(summary.getWindow().getDecorView()).contains("$31.498,00"));

        ShopServer server = ShopFixture.server();
        try {
            // With web checkout forced for all versions the coupon field is hidden and buying
            // leaves the app.
            server.setSetting("forceWebCheckout", "{\"allVersions\": true, \"specificVersions\": []}");
            storeSettings();
            ProductActivity web = openProduct("1010");
            assertFalse(web.findViewById(R.id.fProductDetailCoupon).isShown());
            web.findViewById(R.id.btBuy).performClick();
            Intent page = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The view intent opens the server's cart page for the product, with the three utm
            // parameters fixed to androidmobile.
            assertEquals("http://" + server.getAddress() + "/carrito?producto=1010&utm_campaign=androidmobile&utm_medium=androidmobile&utm_source=androidmobile",
                    page.getDataString());
        } finally {
            // Turns the forced web checkout off again for the other tests.
            server.setSetting("forceWebCheckout", "{\"allVersions\": false, \"specificVersions\": []}");
        }
    }

    /**
     * J15: the cart screen, opened by its public extras, sets quantity, warranty and coupon on the
     * server's cart and continues to the delivery step with them; a product not for sale can't go
     * on.
     */
    @Test
    public void cartChoosesWarrantyAndContinuesToDelivery() throws Exception {
        // openCart waits for the drawer's cart, so the server's cart for product 1002 exists
        // before anything is tapped.
        CartActivity cart = openCart("1002");
        View root = cart.getWindow().getDecorView();
        // The cart starts at one unit with only the factory warranty.
        assertTrue(shownTexts(root).containsAll(Arrays.asList("Celular Motorola Moto G7 64 GB", "$15.999,00", "1", "De fábrica")));
        cart.findViewById(R.id.etProductSetupWarranty).performClick();
        // The factory warranty comes first and then the two extended ones; row 2 is the 24-month
        // option.
        assertEquals(Arrays.asList("De fábrica", "De fábrica + 12 meses", "De fábrica + 24 meses"), choose(2));
        // Each change goes to the server's cart; waiting for Continue to be enabled again keeps
        // the next change from overlapping the previous update.
        waitFor(() -> cart.findViewById(R.id.bContinue).isEnabled());
        cart.findViewById(R.id.etProductSetupAmountValue).performClick();
        choose(1);
        waitFor(() -> cart.findViewById(R.id.bContinue).isEnabled());
        cart.findViewById(R.id.rlCouponContainer).performClick();
        enter(R.id.etVerifyCouponInput, "DIEZ");
        waitFor(() -> cart.findViewById(R.id.bContinue).isEnabled());
        // After all three updates the fields keep the chosen values and neither error row is
        // shown.
        assertEquals("2", ((EditText) cart.findViewById(R.id.etProductSetupAmountValue)).getText().toString());
        assertEquals("De fábrica + 24 meses", ((EditText) cart.findViewById(R.id.etProductSetupWarranty)).getText().toString());
        assertFalse(cart.findViewById(R.id.rlWarrantyUpdateError).isShown());
        assertFalse(cart.findViewById(R.id.rlCouponError).isShown());

        cart.findViewById(R.id.bContinue).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(DeliveryActivity.class.getName(), next.getComponent().getClassName());
        // The delivery step gets the cart setup inside the checkout form; G24 is the id behind "De
        // fábrica + 24 meses".
        CartSetup setup = ((CheckoutForm) next.getParcelableExtra(StepActivity.EXTRA_CHECKOUT)).getCartSetup();
        assertEquals(Arrays.asList("1002", "2", "G24", "DIEZ"),
                Arrays.asList(setup.getProductId(), String.valueOf(setup.getQuantity()), setup.getWarrantyId(), setup.getCouponId()));
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, next).setup().get();
        waitFor(() -> delivery.getDetailDrawer().getCart() != null);
        // The delivery step loads the server's cart, which holds the two units.
        assertEquals(2, delivery.getDetailDrawer().getCart().getItems().get(0).getCount());
        // Recreated before its cart arrives, the step restores the server's cart, warranty and all.
        String host = ShopFixture.server().getAddress();
        // The second delivery step is built while the host is unreachable, so its own cart request
        // fails; the host is back before recreate.
        System.setProperty("shop.host", "127.0.0.1:1");
        ActivityController<DeliveryActivity> rotated = Robolectric.buildActivity(DeliveryActivity.class, next).setup();
        System.setProperty("shop.host", host);
        DeliveryActivity again = rotated.recreate().get();
        waitFor(() -> again.getDetailDrawer().getCart() != null);
        // Equal totals show that the recreated step got the same cart, quantity and warranty
        // included.
        assertEquals(delivery.getDetailDrawer().getCart().getTotalPrice(), again.getDetailDrawer().getCart().getTotalPrice());

        // Product 1005 is not for sale: its cart leaves Continue disabled and hides the product
        // setup.
        CartActivity notForSale = openCart("1005");
        assertFalse(notForSale.findViewById(R.id.bContinue).isEnabled());
        assertFalse(notForSale.findViewById(R.id.fProductSetup).isShown());
    }

    /** J13: a product page whose cart can't be started says so; its retry starts the cart. */
    @Test
    public void productPageRetriesACartThatFailedToStart() throws Exception {
        String host = ShopFixture.server().getAddress();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("xid", "1001").putExtra("is_deep_link_flag", true);
        // The product is already asked for; the cart that follows it fails.
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class, intent).create();
        // The host is switched only after create, so the product request already sent stays on the
        // working server and only the cart request fails.
        System.setProperty("shop.host", "127.0.0.1:1");
        ProductActivity product = controller.start().resume().visible().get();
        try {
            // The error container appears once the cart fails to start; the finally block restores
            // the host even if the wait gives up.
            waitFor(() -> product.findViewById(R.id.childErrorContainer).isShown());
        } finally {
            System.setProperty("shop.host", host);
        }
        // With the host restored, the retry starts the cart and the quantity box appears.
        product.findViewById(R.id.childRetry).performClick();
        waitFor(() -> shownTexts(product.findViewById(R.id.llQuantityCouponContainer)).contains("Cantidad"));
    }

    // --- helpers ---

    /** The product page as its deep link opens it, once its quantity and coupon box is up. */
    private static ProductActivity openProduct(String xid) throws Exception {
        // The returned server is not used here; the call comes before the activity is built.
        ShopFixture.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("xid", xid).putExtra("is_deep_link_flag", true);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The loading container is hidden only after both the product and its cart have loaded,
        // which is why both conditions are checked.
        waitFor(() -> product.findViewById(R.id.btBuy).isShown() && !product.findViewById(R.id.llLoadingContainer).isShown());
        return product;
    }

    /**
     * Opens the cart screen with its public extras, EXTRA_XID the product id and EXTRA_CATALOGID
     * "C" followed by it, for example "C1002" for "1002"; it returns once the drawer holds the
     * cart the server started.
     */
    private static CartActivity openCart(String xid) throws Exception {
        ShopFixture.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class)
                .putExtra(CartActivity.EXTRA_XID, xid).putExtra(CartActivity.EXTRA_CATALOGID, "C" + xid);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        waitFor(() -> cart.getDetailDrawer().getCart() != null);
        return cart;
    }

    /**
     * Taps the coupon row to open the coupon dialog, then types the code and confirms; an empty
     * code is how the tests remove a coupon.
     */
    private static void applyCoupon(ProductActivity product, String coupon) {
        product.findViewById(R.id.rlCouponContainer).performClick();
        enter(R.id.etVerifyCouponInput, coupon);
    }

    /** The app's settings as the home screen fetches and stores them at start. */
    private static void storeSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback set a flag the waiting code can read.
        final boolean[] done = new boolean[1];
        // The settings service uses the base URL from AppPreferences, the same stub server the
        // screens talk to.
        new AppSettingsRepository(app, new AppSettingsService(AppPreferences.getBaseServiceUrl(app))).getUpdateApp(
                new com.pellenia.pellenia.repository.RepositoryCallback<com.pellenia.pellenia.models.settings.UpdateApp>() {
                    @Override
                    public void onSuccess(com.pellenia.pellenia.models.settings.UpdateApp updateApp) {
                        // Only success sets the flag; onFailure leaves it false, so a failed fetch
                        // shows up as waitFor never seeing it set.
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(com.pellenia.pellenia.repository.RepositoryErrorType type, String message) {
                    }
                });
        waitFor(() -> done[0]);
    }
}

package com.pellenia.pellenia.order;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.WebViewActivity;
import com.pellenia.pellenia.activities.checkout.DecidirActivity;
import com.pellenia.pellenia.activities.checkout.OwnerInformationActivity;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.RiskQuestionsActivity;
import com.pellenia.pellenia.activities.HomeActivity;
import com.pellenia.pellenia.activities.checkout.ThanksActivity;
import com.pellenia.pellenia.activities.checkout.delivery.DeliveryActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Owner;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.models.checkout.form.PaymentMethod;
import com.pellenia.pellenia.models.settings.UpdateApp;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.repository.FastCheckoutRepository;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.ShopServer;

import static com.pellenia.pellenia.order.OrderSteps.tap;
import static com.pellenia.pellenia.order.OrderSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout after delivery, run as a user runs it on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.PostingWebView.class)
public class OrderFlowTest {

    private static final int CARDS = R.id.llCardItemsContainer;
    private static final int BANKS = R.id.llPaymentMethodItemsContainer;
    private static final int INSTALLMENTS = R.id.llInstallmentItemsContainer;

    /** J21: the settings' excluded card is left out; card, bank, installments for the cart plus shipping; a missing choice is refused. */
    @Test
    public void paymentOffersTheAllowedCardsAndTheirInstallments() throws Exception {
        ShopServer server = ShopFixture.server();
        server.setSetting("paymentCheckoutSettings", "{\"excludedCardNames\":[\"Naranja\"]}");
        try {
            loadSettings();
            OrderSteps order = OrderSteps.buy("1001", 1);
            order.shipTo("Palermo", "Av. Córdoba", "1234");
            OrderSteps.PaymentStep step = order.openPayment();
            assertEquals(Arrays.asList("VISA", "MASTERCARD", "AMERICAN EXPRESS"), step.rows(CARDS));

            step.activity.findViewById(R.id.bContinue).performClick();
            assertTrue(shown(step.activity).contains("Elegí una tarjeta."));
            step.pick(CARDS, "VISA");
            assertEquals(Arrays.asList("Hasta 12 cuotas sin interés / Todos los bancos", "Hasta 24 cuotas / Banco Galicia"), step.rows(BANKS));
            step.pick(BANKS, "Todos los bancos");
            step.activity.findViewById(R.id.bContinue).performClick();
            assertTrue(shown(step.activity).contains("Elegí la cantidad de cuotas."));
            // $12.499 of the phone plus $150 of shipping to Palermo
            assertEquals(Arrays.asList("1 pago de $12.649,00", "3 cuotas sin interés de $4.216,33", "6 cuotas sin interés de $2.108,17",
                    "12 cuotas sin interés de $1.054,08"), step.rows(INSTALLMENTS));
            step.pick(INSTALLMENTS, "12 cuotas sin interés de $1.054,08");
            step.activity.findViewById(R.id.bContinue).performClick();

            PaymentMethod payment = ((CheckoutForm) shadowOf(step.activity).getResultIntent().getParcelableExtra("EXTRA_CHECKOUT")).getPayment();
            assertEquals(Arrays.asList("VISA", 31L, 12, 12, new BigDecimal("12649.00")), Arrays.asList(payment.getCardDescription(),
                    payment.getId(), payment.getInstallments(), payment.getGatewayInstallments(), payment.getTotalAmount()));
            order.returnFrom(step.started, step.activity);
            assertTrue(order.card(R.id.fPaymentSummaryCard).containsAll(Arrays.asList("12 cuotas sin interés de $1.054,08", "VISA - Todos los bancos")));
        } finally {
            server.setSetting("paymentCheckoutSettings", "{\"excludedCardNames\":[]}");
        }
    }

    /** J22: every empty field is flagged, a wrong email and an unpicked city too; the birthday is 18 to 98 years back; the buyer and the invoice address (or the delivery's) are kept. */
    @Test
    public void buyerStepFlagsEachMissingFieldAndKeepsTheBuyer() throws Exception {
        OrderSteps order = OrderSteps.buy("1002", 1);
        order.shipTo("La Plata", "Calle 7", "776");
        order.pay("MASTERCARD", "Todos los bancos", "6 cuotas sin interés de $2.691,50");
        OrderSteps.Step<OwnerInformationActivity> step = order.openOwner();
        OwnerInformationActivity owner = step.activity;

        // the delivery address is offered for the invoice
        assertFalse(owner.findViewById(R.id.llInvoiceContainer).isShown());
        owner.findViewById(R.id.bContinue).performClick();
        assertEquals(Arrays.asList(R.id.etCardOwnerFirstName, R.id.etCardOwnerLastName, R.id.etCardOwnerEmail, R.id.etCardOwnerDocumentType,
                R.id.etCardOwnerDocumentNumber, R.id.etCardOwnerBirthday), flagged(owner));
        assertTrue(owner.findViewById(R.id.tvTermsAndCondsError).isShown());
        assertFalse(owner.isFinishing());

        OrderSteps.fillBuyer(owner, "Ana", "Pérez", "ana@", "DNI", "30123456", 1980);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(year(0) - 98, year(0) - 18), Arrays.asList(year(birthday.getDatePicker().getMinDate()),
                year(birthday.getDatePicker().getMaxDate())));
        owner.findViewById(R.id.cbReuseInvoice).performClick();
        assertTrue(owner.findViewById(R.id.llInvoiceContainer).isShown());
        owner.findViewById(R.id.bContinue).performClick();
        assertEquals(Arrays.asList(R.id.etCardOwnerEmail, R.id.etAddressStreet, R.id.etAddressNumber, R.id.etAddressZipCode), flagged(owner));

        // the city typed but not picked from the suggestions
        OrderSteps.fillInvoice(owner, "Palerm", null, "Av. Santa Fe", "3253");
        owner.findViewById(R.id.llTermsAndConds).performClick();
        Intent terms = shadowOf(owner).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("URL").endsWith("/htmlcontent/terminos"));
        ((android.widget.CheckBox) owner.findViewById(R.id.cbTermsAndConds)).setChecked(true);
        owner.findViewById(R.id.bContinue).performClick();
        assertEquals(Arrays.asList(R.id.etCardOwnerEmail), flagged(owner));
        type(owner, R.id.etCardOwnerEmail, "ana.perez@example.com");
        owner.findViewById(R.id.bContinue).performClick();
        assertEquals(Arrays.asList(), flagged(owner));
        assertFalse(owner.isFinishing());

        OrderSteps.pickCity(owner, "Palermo, Ciudad de Buenos Aires");
        owner.findViewById(R.id.bContinue).performClick();
        OwnerInformation buyer = ((CheckoutForm) shadowOf(owner).getResultIntent().getParcelableExtra("EXTRA_CHECKOUT")).getOwner();
        assertEquals(Arrays.asList("Ana", "Pérez", "ana.perez@example.com", "DNI", "30123456", Owner.Gender.FEMALE, "15/01/1980", false, "1", "Av. Santa Fe"),
                Arrays.asList(buyer.getOwner().getFirstName(), buyer.getOwner().getLastName(), buyer.getOwner().getEmail(), buyer.getOwner().getDocumentType(),
                        buyer.getOwner().getDocumentNumber(), buyer.getOwner().getGenderType(), buyer.getOwner().getReadableBirthday(),
                        buyer.isInvoiceReusedFromDelivery(), buyer.getAddress().getCity().getId(), buyer.getAddress().getStreet()));
        order.returnFrom(step.started, owner);
        assertTrue(order.card(R.id.fBuyerInformationSummaryCard).containsAll(Arrays.asList("Ana Pérez", "ana.perez@example.com",
                "DNI: 30123456 · Femenino", "Av. Santa Fe 3253, Palermo, Ciudad de Buenos Aires, CP: 1425")));
    }

    /** J16, J27: the cards unlock in order and open their steps to edit; Continue saves the fast checkout and posts the payment; the server's refusal shows at the top; then on to the card payment. */
    @Test
    public void summaryPlacesTheOrder() throws Exception {
        OrderSteps order = OrderSteps.buy("1001", 1);
        assertFalse(order.summary.findViewById(R.id.fPaymentSummaryCard).findViewById(R.id.rlActionableLayout).isClickable());
        assertFalse(order.summary.findViewById(R.id.bContinue).isEnabled());
        order.shipTo("Palermo", "Av. Córdoba", "1234");
        order.pay("VISA", "Todos los bancos", "3 cuotas sin interés de $4.216,33");
        order.identify();
        assertTrue(order.summary.findViewById(R.id.bContinue).isEnabled());
        for (Class<?> step : new Class<?>[]{DeliveryActivity.class, PaymentActivity.class, OwnerInformationActivity.class}) {
            Intent edit = order.openCard(step == DeliveryActivity.class ? R.id.fDeliverySummaryCard
                    : step == PaymentActivity.class ? R.id.fPaymentSummaryCard : R.id.fBuyerInformationSummaryCard);
            assertEquals(step.getName(), edit.getComponent().getClassName());
            assertTrue(edit.getBooleanExtra("EXTRA_EDIT_MODE", false));
        }

        // Meanwhile the cart got a second phone (as on the product page): the server refuses the payment.
        setCount("1001", 2);
        assertNull(order.placeOrder());
        assertEquals("No pudimos procesar el pago: Tu carrito cambió. Revisá tu compra.",
                ((TextView) order.summary.findViewById(R.id.tvPaymentError)).getText().toString());
        CheckoutForm fast = new CheckoutForm();
        FastCheckoutRepository.getFastCheckoutForm(order.summary).fillForm(fast);
        assertEquals(Arrays.asList("Palermo", "Av. Córdoba", "Ana", "30123456"), Arrays.asList(fast.getDelivery().getCity().getName(),
                fast.getDelivery().getShipping().getAddress().getStreet(), fast.getOwner().getOwner().getFirstName(), fast.getOwner().getOwner().getDocumentNumber()));

        setCount("1001", 1);
        Intent card = order.placeOrder();
        assertFalse(order.summary.findViewById(R.id.tvPaymentError).isShown());
        assertEquals(DecidirActivity.class.getName(), card.getComponent().getClassName());
        long sale = card.getLongExtra("EXTRA_SALE_ID", -1);
        JsonObject payment = ShopFixture.server().sale(sale).getAsJsonObject("payment");
        assertEquals("{\"firstName\":\"Ana\",\"lastName\":\"Pérez\",\"email\":\"ana@example.com\",\"phone\":\"+54 11 4321-0000\",\"idType\":\"DNI\","
                + "\"idValue\":\"30123456\",\"gender\":\"FEMALE\",\"billingAddress\":{\"streetName\":\"Av. Córdoba\",\"streetNumber\":\"1234\","
                + "\"zipCode\":\"1425\",\"phone\":\"+54 11 4567-8901\",\"cityId\":1},\"fulfillmentType\":\"SHIPPING\",\"fulfillmentCityId\":1,"
                + "\"paymentMethodId\":31,\"installments\":3,\"gatewayInstallments\":3,\"totalAmount\":12649.00,"
                + "\"itemsMetadata\":[{\"xid\":\"1001\",\"count\":1}],\"sourcePlatform\":\"ANDROID\"}",
                without(payment, "birthDay", "delivery").toString());
        assertEquals(Arrays.asList("150.00", "7", "Av. Córdoba"), Arrays.asList(payment.getAsJsonObject("delivery").get("cost").getAsString(),
                payment.getAsJsonObject("delivery").get("calendarId").getAsString(),
                payment.getAsJsonObject("delivery").getAsJsonObject("address").get("streetName").getAsString()));
    }

    /** J23: the payment request is posted to the card page; a rejected card brings its message back to the summary, an accepted one goes on. */
    @Test
    public void cardPaymentRejectedThenAccepted() throws Exception {
        OrderSteps order = OrderSteps.buy("1004", 1);
        order.shipTo("San Nicolás", "Florida", "500");
        order.pay("AMERICAN EXPRESS", "Todos los bancos", "3 cuotas sin interés de $10.999,67");
        order.identify();

        Intent card = order.placeOrder();
        long rejectedSale = card.getLongExtra("EXTRA_SALE_ID", -1);
        DecidirActivity decidir = Robolectric.buildActivity(DecidirActivity.class, card).setup().get();
        String result = payOnCardPage(decidir, rejectedSale, "32.999,00", "4000000000009995");
        assertTrue(result, result.contains("/carrito/compra/rechazada"));
        ShopFixture.waitFor(decidir::isFinishing);
        assertEquals(DecidirActivity.RESULT_DECIDIR_ERROR, shadowOf(decidir).getResultCode());
        order.returnFrom(card, decidir);
        assertEquals("Tu tarjeta fue rechazada (Fondos insuficientes). Probá con otro medio de pago.",
                ((TextView) order.summary.findViewById(R.id.tvPaymentError)).getText().toString());

        card = order.placeOrder();
        long paidSale = card.getLongExtra("EXTRA_SALE_ID", -1);
        decidir = Robolectric.buildActivity(DecidirActivity.class, card).setup().get();
        assertTrue(payOnCardPage(decidir, paidSale, "32.999,00", "4111 1111 1111 1111").contains("/carrito/compra/pagada"));
        Intent thanks = shadowOf(decidir).getNextStartedActivity();
        assertEquals(ThanksActivity.class.getName(), thanks.getComponent().getClassName());
        assertEquals(paidSale, thanks.getLongExtra("EXTRA_SALE_ID", -1));
        ThanksActivity shown = Robolectric.buildActivity(ThanksActivity.class, thanks).setup().get();
        ShopFixture.waitFor(() -> shown.findViewById(R.id.fabDownload).isShown());
        assertTrue(shown(shown).containsAll(Arrays.asList(String.valueOf(paidSale), "Notebook Lenovo IdeaPad 330 15 pulgadas", "Envío a domicilio",
                "Florida 500, San Nicolás, Ciudad de Buenos Aires, CP: 1425", "Tel: 011 4567-8901")));
        assertEquals(Arrays.asList(false, true), Arrays.asList(ShopFixture.server().sale(rejectedSale).get("paid").getAsBoolean(),
                ShopFixture.server().sale(paidSale).get("paid").getAsBoolean()));
    }

    /** J24: the sale's questions, one option each (the last choice counts), the answers posted, then the confirmation. */
    @Test
    public void identityQuestionsPostTheChosenAnswers() throws Exception {
        OrderSteps order = OrderSteps.buy("1003", 1);
        order.pickUpAt("Córdoba", "Sucursal Córdoba Centro");
        order.pay("VISA", "Todos los bancos", "6 cuotas sin interés de $7.666,50");
        order.identify();
        Intent card = order.placeOrder();
        long sale = card.getLongExtra("EXTRA_SALE_ID", -1);
        DecidirActivity decidir = Robolectric.buildActivity(DecidirActivity.class, card).setup().get();
        payOnCardPage(decidir, sale, "45.999,00", "4111111111111111");
        Intent questions = shadowOf(decidir).getNextStartedActivity();
        assertEquals(RiskQuestionsActivity.class.getName(), questions.getComponent().getClassName());

        RiskQuestionsActivity risk = Robolectric.buildActivity(RiskQuestionsActivity.class, questions).setup().get();
        ViewGroup list = (ViewGroup) risk.findViewById(R.id.llQuestions);
        ShopFixture.waitFor(() -> list.getChildCount() == 2);
        assertEquals("¿En cuál de estas calles vivió?", ((TextInputLayout) list.getChildAt(0)).getHint().toString());
        assertEquals("¿Con qué banco tuvo una cuenta?", ((TextInputLayout) list.getChildAt(1)).getHint().toString());
        String[][] choices = {{"Corrientes", "Ninguna de las anteriores"}, {"Banco Nación"}};
        for (int i = 0; i < choices.length; i++) {
            for (String choice : choices[i]) {
                tap(list.getChildAt(i).findViewById(R.id.etRiskQuestion));
                OrderSteps.chooseInDialog(choice);
            }
        }
        assertEquals("Ninguna de las anteriores", ((EditText) list.getChildAt(0).findViewById(R.id.etRiskQuestion)).getText().toString());
        risk.findViewById(R.id.bContinue).performClick();
        ShopFixture.waitFor(() -> shadowOf(risk).peekNextStartedActivity() != null);
        Intent thanks = shadowOf(risk).getNextStartedActivity();
        assertEquals(Arrays.asList(ThanksActivity.class.getName(), sale), Arrays.asList(thanks.getComponent().getClassName(), thanks.getLongExtra("EXTRA_SALE_ID", -1)));
        List<String> answers = new ArrayList<>();
        for (JsonElement answer : ShopFixture.server().sale(sale).getAsJsonArray("answers")) {
            answers.add(answer.getAsJsonObject().get("questionId").getAsString() + "=" + answer.getAsJsonObject().get("answerId").getAsString());
        }
        Collections.sort(answers);
        assertEquals(Arrays.asList("q1=o3", "q2=o4"), answers);
    }

    /** J25, J26: the order's reference, product, payment and pickup store on the map; the receipt saved as a picture; Continue and back go home. */
    @Test
    public void confirmationShowsTheOrderAndSavesTheReceipt() throws Exception {
        OrderSteps order = OrderSteps.buy("1002", 1);
        order.pickUpAt("Palermo", "Sucursal Plaza Italia");
        order.pay("MASTERCARD", "Todos los bancos", "12 cuotas de $1.493,24 (total $17.918,88)");
        order.identify();
        Intent card = order.placeOrder();
        long sale = card.getLongExtra("EXTRA_SALE_ID", -1);
        DecidirActivity decidir = Robolectric.buildActivity(DecidirActivity.class, card).setup().get();
        payOnCardPage(decidir, sale, "17.918,88", "4111111111111111");
        ActivityController<ThanksActivity> controller = Robolectric.buildActivity(ThanksActivity.class, shadowOf(decidir).getNextStartedActivity()).setup();
        ThanksActivity thanks = controller.get();
        ShopFixture.waitFor(() -> thanks.findViewById(R.id.fabDownload).isShown());
        assertTrue(shown(thanks).containsAll(Arrays.asList(String.valueOf(sale), "Celular Motorola Moto G7 64 GB", "Cantidad: 1", "Sucursal Plaza Italia",
                "Av. Las Heras 3900, Palermo", "Lun a Sáb 9 a 19 hs", "12 cuotas de $1.493,24 (total $17.918,88)", "MASTERCARD - Todos los bancos",
                "Costo financiero: $1.919,88")));
        List<Marker> markers = new ArrayList<>();
        ((SupportMapFragment) thanks.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        ShopFixture.waitFor(() -> !markers.isEmpty());
        assertEquals(Arrays.asList(1, -34.581, -58.421), Arrays.asList(markers.size(), markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude));

        thanks.findViewById(R.id.fabDownload).performClick();
        File receipt = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ipoint"), "compra_" + sale + ".png");
        assertTrue(receipt.exists());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        assertTrue(Arrays.equals(png, Arrays.copyOf(Files.readAllBytes(receipt.toPath()), 4)));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Arrays.asList(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(receipt)), Arrays.asList(scan.getAction(), scan.getData()));
        assertTrue(thanks.findViewById(R.id.btContinue).isShown());

        thanks.findViewById(R.id.btContinue).performClick();
        thanks.onBackPressed();
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(thanks).getNextStartedActivity();
            assertEquals(Arrays.asList(HomeActivity.class.getName(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                    Arrays.asList(home.getComponent().getClassName(), home.getFlags()));
        }
    }

    // --- helpers ---

    /**
     * Plays the card page in the card-payment screen's web view: what the app posts goes to the
     * server's card page (which must show the total), the card number is submitted there, and the
     * page the server redirects to is handed to the app's web view client. Returns that page.
     */
    private static String payOnCardPage(DecidirActivity decidir, long sale, String total, String cardNumber) throws Exception {
        WebView webView = (WebView) decidir.findViewById(R.id.webView);
        ShopFixture.waitFor(() -> PostingWebView.url != null);
        String form = http(PostingWebView.url, new String(PostingWebView.body, StandardCharsets.UTF_8));
        assertTrue(form, form.contains("Total: $" + total));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, PostingWebView.url);
        // the form's action, relative to the page
        String action = new URL(new URL(PostingWebView.url), "/decidir/pay").toString();
        PostingWebView.url = null;
        String result = http(action, "NROOPERACION=" + sale + "&TARJETA=" + URLEncoder.encode(cardNumber, "UTF-8"));
        client.onPageStarted(webView, result, null);
        return result;
    }

    /** Posts a form; the page's text, or where it redirects. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : body.hasNext() ? body.next() : "";
        }
    }

    /** The web view of the host, which records what the app posts to the card page. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            PostingWebView.url = url;
            PostingWebView.body = body;
        }
    }

    /** Sets the product's count in the cart, as the product page's coupon update does. */
    private static void setCount(String xid, int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicBoolean done = new AtomicBoolean();
        new CartService(app, AppPreferences.getBaseServiceUrl(app)).updateCartItem(new SimpleCartItem(xid, count, null), new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                done.set(true);
            }

            @Override
            public void onFailure(ServiceErrorType type, String message) {
                throw new AssertionError(message);
            }
        });
        ShopFixture.waitFor(done::get);
    }

    private static JsonObject without(JsonObject object, String... keys) {
        JsonObject copy = object.deepCopy();
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    /** The settings the app fetches at start, stored as Home stores them. */
    private static void loadSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicBoolean loaded = new AtomicBoolean();
        new AppSettingsRepository(app, new AppSettingsService(AppPreferences.getBaseServiceUrl(app))).getUpdateApp(new RepositoryCallback<UpdateApp>() {
            @Override
            public void onSuccess(UpdateApp response) {
                loaded.set(true);
            }

            @Override
            public void onFailure(RepositoryErrorType type, String message) {
                throw new AssertionError(message);
            }
        });
        ShopFixture.waitFor(loaded::get);
    }

    private static List<String> shown(android.app.Activity activity) {
        return ShopFixture.shownTexts(activity.findViewById(android.R.id.content));
    }

    /** The fields of the buyer form showing an error, in form order. */
    private static List<Integer> flagged(android.app.Activity owner) {
        List<Integer> flagged = new ArrayList<>();
        for (int id : new int[]{R.id.etCardOwnerFirstName, R.id.etCardOwnerLastName, R.id.etCardOwnerEmail, R.id.etCardOwnerDocumentType,
                R.id.etCardOwnerDocumentNumber, R.id.etCardOwnerBirthday, R.id.etAddressStreet, R.id.etAddressNumber, R.id.etAddressZipCode}) {
            if (((EditText) owner.findViewById(id)).getError() != null) {
                flagged.add(id);
            }
        }
        return flagged;
    }

    /** The year of a time (0: now). */
    private static int year(long millis) {
        Calendar calendar = Calendar.getInstance();
        if (millis != 0) {
            calendar.setTimeInMillis(millis);
        }
        return calendar.get(Calendar.YEAR);
    }
}

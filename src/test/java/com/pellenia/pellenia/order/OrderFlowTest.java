/*
 * Runs the rest of the checkout after delivery (payment, buyer data, the summary's order
 * placement, card payment, identity questions and confirmation) with the shared OrderSteps helper,
 * which drives the summary and its step screens. PostingWebView replaces the WebView so that what
 * the card payment screen posts is recorded. payByCard then posts the same body to the server over
 * HTTP, submits a card, and passes the server's redirect to the screen's WebViewClient. Several
 * tests read the server's record of a sale by the id carried in EXTRA_SALE_ID to check what the
 * app sent.
 */
package com.pellenia.pellenia.order;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.HomeActivity;
import com.pellenia.pellenia.activities.WebViewActivity;
import com.pellenia.pellenia.activities.checkout.DecidirActivity;
import com.pellenia.pellenia.activities.checkout.OwnerInformationActivity;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.RiskQuestionsActivity;
import com.pellenia.pellenia.activities.checkout.ThanksActivity;
import com.pellenia.pellenia.activities.checkout.delivery.DeliveryActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Owner;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.models.checkout.form.PaymentMethod;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.models.settings.UpdateApp;
import com.pellenia.pellenia.network.AppSettingsService;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.repository.AppSettingsRepository;
import com.pellenia.pellenia.repository.FastCheckoutRepository;
import com.pellenia.pellenia.repository.RepositoryCallback;
import com.pellenia.pellenia.repository.RepositoryErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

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
import java.util.TimeZone;

import stubs.server.ShopServer;

import static com.pellenia.pellenia.order.OrderSteps.pick;
import static com.pellenia.pellenia.order.OrderSteps.rows;
import static com.pellenia.pellenia.order.OrderSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout after delivery, run as a user runs it, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.PostingWebView.class)
public class OrderFlowTest {

    /**
     * Ids of the containers that hold the card, bank and installment rows; rows() reads their
     * texts and pick() taps one by text.
     */
    private static final int CARDS = R.id.llCardItemsContainer;
    private static final int BANKS = R.id.llPaymentMethodItemsContainer;
    private static final int INSTALLMENTS = R.id.llInstallmentItemsContainer;

    /** J21: the settings' excluded card left out; card, bank, installments on the cart plus shipping; each missing choice refused. */
    @Test
    public void paymentOffersTheAllowedCardsAndTheirInstallments() throws Exception {
        ShopServer server = ShopFixture.server();
        // The setting is single-quoted JSON that excludes one card name, so the payment step must
        // leave that card out.
        server.setSetting("paymentCheckoutSettings", "{'excludedCardNames':['Naranja']}");
        // The finally block puts back an empty exclusion list even when an assertion fails, so the
        // setting does not carry past this test.
        try {
            // The settings are fetched and stored before the cart is opened; without this the
            // payment step would not see the exclusion.
            loadSettings();
            OrderSteps order = OrderSteps.buy("1001", 1);
            order.shipTo("Palermo", "Av. Córdoba", "1234");
            PaymentActivity payment = order.openPayment();
            // Only the allowed cards are listed, in the server's order, and Continue with nothing
            // picked shows the card error.
            assertEquals(Arrays.asList("VISA", "MASTERCARD", "AMERICAN EXPRESS"), rows(payment, CARDS));
            payment.findViewById(R.id.bContinue).performClick();
            assertTrue(shown(payment).contains("Elegí una tarjeta."));
            pick(payment, CARDS, "VISA");
            // Picking a card lists its banks with their installment limits; an installment error
            // appears only after a bank is picked and Continue is pressed with no installment.
            assertEquals(Arrays.asList("Hasta 12 cuotas sin interés / Todos los bancos", "Hasta 24 cuotas / Banco Galicia"), rows(payment, BANKS));
            pick(payment, BANKS, "Todos los bancos");
            payment.findViewById(R.id.bContinue).performClick();
            assertTrue(shown(payment).contains("Elegí la cantidad de cuotas."));
            // $12.499 of the phone and $150 of shipping
            assertEquals(Arrays.asList("1 pago de $12.649,00", "3 cuotas sin interés de $4.216,33", "6 cuotas sin interés de $2.108,17",
                    "12 cuotas sin interés de $1.054,08"), rows(payment, INSTALLMENTS));
            // The totals are the cart plus shipping, 12,499 + 150 = 12,649.00, split evenly and
            // rounded to cents: 12,649 / 3 = 4,216.33, / 6 = 2,108.17 (from 2,108.1666…), / 12 =
            // 1,054.08.
            pick(payment, INSTALLMENTS, "12 cuotas sin interés de $1.054,08");
            payment.findViewById(R.id.bContinue).performClick();

            PaymentMethod chosen = result(payment).getPayment();
            // For this option the saved payment has method id 31, 12 installments both in the app
            // and at the gateway, and the full 12,649.00 total.
            assertEquals(Arrays.asList("VISA", 31L, 12, 12, new BigDecimal("12649.00")), Arrays.asList(chosen.getCardDescription(),
                    chosen.getId(), chosen.getInstallments(), chosen.getGatewayInstallments(), chosen.getTotalAmount()));
            order.returnFrom(payment);
            assertTrue(order.card(R.id.fPaymentSummaryCard).containsAll(Arrays.asList("12 cuotas sin interés de $1.054,08", "VISA - Todos los bancos")));
        } finally {
            // Resets the exclusion list on the server.
            server.setSetting("paymentCheckoutSettings", "{'excludedCardNames':[]}");
        }
    }

    /** J22: each empty field flagged, a wrong email and a city not picked too; birthday 18 to 98 years back; the buyer and own invoice address kept. */
    @Test
    public void buyerStepFlagsEachMissingFieldAndKeepsTheBuyer() throws Exception {
        OrderSteps order = OrderSteps.buy("1002", 1);
        order.shipTo("La Plata", "Calle 7", "776");
        order.pay("MASTERCARD", "Todos los bancos", "6 cuotas sin interés de $2.691,50");
        OwnerInformationActivity owner = order.open(R.id.fBuyerInformationSummaryCard, OwnerInformationActivity.class);
        // the delivery address is offered for the invoice
        assertFalse(owner.findViewById(R.id.llInvoiceContainer).isShown());
        // By default the invoice reuses the delivery address, so its fields are hidden. Continue
        // on an empty form flags the six buyer fields and shows the terms error.
        owner.findViewById(R.id.bContinue).performClick();
        assertEquals(Arrays.asList(R.id.etCardOwnerFirstName, R.id.etCardOwnerLastName, R.id.etCardOwnerEmail, R.id.etCardOwnerDocumentType,
                R.id.etCardOwnerDocumentNumber, R.id.etCardOwnerBirthday), flagged(owner));
        assertTrue(owner.findViewById(R.id.tvTermsAndCondsError).isShown());

        OrderSteps.fillBuyer(owner, "ana@");
        // fillBuyer opens the birthday picker, and that dialog is the latest one shown.
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The picker's limits are checked by calendar year: the earliest date is 98 years back and
        // the latest is 18 years back.
        assertEquals(Arrays.asList(year - 98, year - 18), Arrays.asList(yearOf(birthday.getDatePicker().getMinDate()), yearOf(birthday.getDatePicker().getMaxDate())));
        // Unchecking invoice reuse shows the invoice address fields empty, so the next Continue
        // flags them together with the email "ana@", which has no domain.
        owner.findViewById(R.id.cbReuseInvoice).performClick();
        owner.findViewById(R.id.bContinue).performClick();
        assertEquals(Arrays.asList(R.id.etCardOwnerEmail, R.id.etAddressStreet, R.id.etAddressNumber, R.id.etAddressZipCode), flagged(owner));

        // The invoice city is typed as "Palerm" and not picked, so it is held for the later check.
        OrderSteps.fillInvoice(owner, "Palerm", null);
        owner.findViewById(R.id.llTermsAndConds).performClick();
        Intent terms = shadowOf(owner).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms row opens a WebViewActivity whose "URL" extra ends in the terms content path.
        assertTrue(terms.getStringExtra("URL").endsWith("/htmlcontent/terminos"));
        ((CheckBox) owner.findViewById(R.id.cbTermsAndConds)).setChecked(true);
        type(owner, R.id.etCardOwnerEmail, "ana.perez@example.com");
        owner.findViewById(R.id.bContinue).performClick();
        // only the city, typed but not picked from the suggestions, holds the step
        assertEquals(Collections.emptyList(), flagged(owner));
        // Even with no field flagged, the step stays open because the city was typed but not
        // chosen from the suggestions.
        assertFalse(owner.isFinishing());
        // Choosing the suggestion sets the city id, which is "1" in the saved invoice address
        // below.
        OrderSteps.pickCity(owner, "Palermo, Ciudad de Buenos Aires");
        owner.findViewById(R.id.bContinue).performClick();

        OwnerInformation buyer = result(owner).getOwner();
        Owner person = buyer.getOwner();
        // The saved buyer has gender and birthday filled in by fillBuyer. The invoice does not
        // reuse the delivery, and the street comes from fillInvoice.
        assertEquals(Arrays.asList("Ana", "Pérez", "ana.perez@example.com", "DNI", "30123456", Owner.Gender.FEMALE, "15/01/1980", false, "1", "Av. Santa Fe"),
                Arrays.asList(person.getFirstName(), person.getLastName(), person.getEmail(), person.getDocumentType(), person.getDocumentNumber(),
                        person.getGenderType(), person.getReadableBirthday(), buyer.isInvoiceReusedFromDelivery(), buyer.getAddress().getCity().getId(),
                        buyer.getAddress().getStreet()));
        order.returnFrom(owner);
        assertTrue(order.card(R.id.fBuyerInformationSummaryCard).containsAll(Arrays.asList("Ana Pérez", "ana.perez@example.com",
                "DNI: 30123456 · Femenino", "Av. Santa Fe 3253, Palermo, Ciudad de Buenos Aires, CP: 1425")));
    }

    /** J16, J27: cards unlock in order and open their steps to edit; Continue saves the fast checkout, posts the payment, shows a refusal at the top, else goes to the card payment. */
    @Test
    public void summaryPlacesTheOrder() throws Exception {
        OrderSteps order = OrderSteps.buy("1001", 1);
        // Before a delivery is saved, the payment card does not respond to taps and Continue is
        // disabled; the cards unlock in delivery, payment, buyer order.
        assertFalse(order.summary.findViewById(R.id.fPaymentSummaryCard).findViewById(R.id.rlActionableLayout).isClickable());
        assertFalse(order.summary.findViewById(R.id.bContinue).isEnabled());
        order.shipTo("Palermo", "Av. Córdoba", "1234");
        order.pay("VISA", "Todos los bancos", "3 cuotas sin interés de $4.216,33");
        order.identify();
        assertTrue(order.summary.findViewById(R.id.bContinue).isEnabled());
        int[] cards = {R.id.fDeliverySummaryCard, R.id.fPaymentSummaryCard, R.id.fBuyerInformationSummaryCard};
        Class<?>[] steps = {DeliveryActivity.class, PaymentActivity.class, OwnerInformationActivity.class};
        // Each completed card opens its own step with EXTRA_EDIT_MODE set to true. The default of
        // false in getBooleanExtra makes a missing extra fail.
        for (int i = 0; i < cards.length; i++) {
            Intent edit = order.openCard(cards[i]);
            assertEquals(Arrays.asList(steps[i].getName(), true), Arrays.asList(edit.getComponent().getClassName(), edit.getBooleanExtra("EXTRA_EDIT_MODE", false)));
        }

        // meanwhile a second phone got into the cart (as from the product page): the server refuses
        setCount("1001", 2);
        // With the cart changed on the server, placeOrder returns null in place of a card payment
        // Intent, and the server's refusal is shown above the summary.
        assertNull(order.placeOrder());
        assertEquals("No pudimos procesar el pago: Tu carrito cambió. Revisá tu compra.",
                ((TextView) order.summary.findViewById(R.id.tvPaymentError)).getText().toString());
        // The fast checkout form is saved before the payment is posted, so it holds the delivery
        // and buyer even though the order was refused.
        CheckoutForm fast = new CheckoutForm();
        FastCheckoutRepository.getFastCheckoutForm(order.summary).fillForm(fast);
        assertEquals(Arrays.asList("Palermo", "Av. Córdoba", "Ana", "30123456"), Arrays.asList(fast.getDelivery().getCity().getName(),
                fast.getDelivery().getShipping().getAddress().getStreet(), fast.getOwner().getOwner().getFirstName(), fast.getOwner().getOwner().getDocumentNumber()));

        // The count is set back to 1 so the cart matches the summary again.
        setCount("1001", 1);
        // on a phone in the shop's own zone the slot's dates still go back in UTC
        TimeZone own = TimeZone.getDefault();
        // The JVM default time zone is set to the shop's own zone only around placeOrder. The
        // finally block restores it so other tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        Intent card;
        try {
            card = order.placeOrder();
        } finally {
            TimeZone.setDefault(own);
        }
        assertFalse(order.summary.findViewById(R.id.tvPaymentError).isShown());
        assertEquals(DecidirActivity.class.getName(), card.getComponent().getClassName());
        // The server's record of the sale is looked up by the id the app passes to the card
        // payment screen.
        JsonObject payment = ShopFixture.server().sale(card.getLongExtra("EXTRA_SALE_ID", -1)).getAsJsonObject("payment");
        // Delivery and birthday are removed from the payment object so the rest can be compared as
        // one JSON string; delivery is checked field by field below.
        JsonObject delivery = payment.remove("delivery").getAsJsonObject();
        payment.remove("birthDay");
        // Replacing every double quote with a single quote lets the expected JSON be written with
        // single quotes.
        assertEquals("{'firstName':'Ana','lastName':'Pérez','email':'ana@example.com','phone':'+54 11 4321-0000','idType':'DNI',"
                + "'idValue':'30123456','gender':'FEMALE','billingAddress':{'streetName':'Av. Córdoba','streetNumber':'1234',"
                + "'zipCode':'1425','phone':'+54 11 4567-8901','cityId':1},'fulfillmentType':'SHIPPING','fulfillmentCityId':1,"
                + "'paymentMethodId':31,'installments':3,'gatewayInstallments':3,'totalAmount':12649.00,"
                + "'itemsMetadata':[{'xid':'1001','count':1}],'sourcePlatform':'ANDROID'}", payment.toString().replace('"', '\''));
        // substring(11) keeps what follows the "T" of an ISO instant. The slot's times go back as
        // 12:00 to 16:00 UTC, with the Z suffix, even though the default zone differs.
        assertEquals(Arrays.asList("150.00", "7", "Av. Córdoba", "12:00:00Z", "16:00:00Z"), Arrays.asList(delivery.get("cost").getAsString(),
                delivery.get("calendarId").getAsString(), delivery.getAsJsonObject("address").get("streetName").getAsString(),
                delivery.get("dateFrom").getAsString().substring(11), delivery.get("dateTo").getAsString().substring(11)));
    }

    /** J23: the payment request goes to the card page; a rejected card brings its message back to the summary, an accepted one goes on. */
    @Test
    public void cardPaymentRejectedThenAccepted() throws Exception {
        OrderSteps order = OrderSteps.buy("1004", 1);
        order.shipTo("San Nicolás", "Florida", "500");
        order.pay("AMERICAN EXPRESS", "Todos los bancos", "3 cuotas sin interés de $10.999,67");
        order.identify();
        // The refused attempt and the accepted one each call placeOrder, and each gets its own
        // sale id.
        Intent card = order.placeOrder();
        // 32,999.00 is the three installments of 10,999.67 shown (32,999 / 3 = 10,999.666…). This
        // card number leads the server to the rejected page.
        DecidirActivity decidir = payByCard(card, "32.999,00", "4000000000009995", "/carrito/compra/rechazada");
        ShopFixture.waitFor(decidir::isFinishing);
        // A rejected card finishes the screen with RESULT_DECIDIR_ERROR, and the summary then
        // shows the refusal with its reason.
        assertEquals(DecidirActivity.RESULT_DECIDIR_ERROR, shadowOf(decidir).getResultCode());
        order.returnFrom(decidir);
        assertEquals("Tu tarjeta fue rechazada (Fondos insuficientes). Probá con otro medio de pago.",
                ((TextView) order.summary.findViewById(R.id.tvPaymentError)).getText().toString());

        // Placing the order again after a rejection starts a new sale, not a retry of the first
        // one.
        Intent again = order.placeOrder();
        Intent next = shadowOf(payByCard(again, "32.999,00", "4111 1111 1111 1111", "/carrito/compra/pagada")).getNextStartedActivity();
        long sale = again.getLongExtra("EXTRA_SALE_ID", -1);
        assertEquals(Arrays.asList(ThanksActivity.class.getName(), sale), Arrays.asList(next.getComponent().getClassName(), next.getLongExtra("EXTRA_SALE_ID", -1)));
        // The first sale stays unpaid and only the second is marked paid.
        assertEquals(Arrays.asList(false, true), Arrays.asList(ShopFixture.server().sale(card.getLongExtra("EXTRA_SALE_ID", -1)).get("paid").getAsBoolean(),
                ShopFixture.server().sale(sale).get("paid").getAsBoolean()));
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class, next).setup().get();
        ShopFixture.waitFor(() -> thanks.findViewById(R.id.fabDownload).isShown());
        assertTrue(shown(thanks).containsAll(Arrays.asList(String.valueOf(sale), "Envío a domicilio", "Florida 500, San Nicolás, Ciudad de Buenos Aires, CP: 1425",
                "Tel: 011 4567-8901")));
    }

    /** J24: the sale's questions, one option each (the last choice counts), the answers posted, then the confirmation. */
    @Test
    public void identityQuestionsPostTheChosenAnswers() throws Exception {
        OrderSteps order = OrderSteps.buy("1003", 1);
        order.pickUpAt("Córdoba", "Sucursal Córdoba Centro");
        order.pay("VISA", "Todos los bancos", "6 cuotas sin interés de $7.666,50");
        order.identify();
        Intent card = order.placeOrder();
        Intent questions = shadowOf(payByCard(card, "45.999,00", "4111111111111111", "/carrito/compra/pagada")).getNextStartedActivity();
        assertEquals(RiskQuestionsActivity.class.getName(), questions.getComponent().getClassName());

        RiskQuestionsActivity risk = Robolectric.buildActivity(RiskQuestionsActivity.class, questions).setup().get();
        ViewGroup list = (ViewGroup) risk.findViewById(R.id.llQuestions);
        ShopFixture.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("¿En cuál de estas calles vivió?", "¿Con qué banco tuvo una cuenta?"), Arrays.asList(
                ((TextInputLayout) list.getChildAt(0)).getHint().toString(), ((TextInputLayout) list.getChildAt(1)).getHint().toString()));
        // The first question is answered twice, so the last choice is the one kept; the second
        // question is answered once.
        String[][] choices = {{"Corrientes", "Ninguna de las anteriores"}, {"Banco Nación"}};
        for (int i = 0; i < choices.length; i++) {
            for (String choice : choices[i]) {
                // Each answer opens the question's option dialog by a touch on its field and picks
                // by text.
                OrderSteps.tap(list.getChildAt(i).findViewById(R.id.etRiskQuestion));
                OrderSteps.chooseInDialog(choice);
            }
        }
        // The field shows only the last choice, not the first one.
        assertEquals("Ninguna de las anteriores", ((EditText) list.getChildAt(0).findViewById(R.id.etRiskQuestion)).getText().toString());
        risk.findViewById(R.id.bContinue).performClick();
        ShopFixture.waitFor(() -> shadowOf(risk).peekNextStartedActivity() != null);
        Intent thanks = shadowOf(risk).getNextStartedActivity();
        long sale = card.getLongExtra("EXTRA_SALE_ID", -1);
        assertEquals(Arrays.asList(ThanksActivity.class.getName(), sale), Arrays.asList(thanks.getComponent().getClassName(), thanks.getLongExtra("EXTRA_SALE_ID", -1)));
        List<String> answers = new ArrayList<>();
        for (JsonElement answer : ShopFixture.server().sale(sale).getAsJsonArray("answers")) {
            answers.add(answer.getAsJsonObject().get("questionId").getAsString() + "=" + answer.getAsJsonObject().get("answerId").getAsString());
        }
        // Answers are sorted before the comparison, so the order in which the server stored them
        // does not matter.
        Collections.sort(answers);
        assertEquals(Arrays.asList("q1=o3", "q2=o4"), answers);
    }

    /** J25, J26: reference, product, payment and the pickup store on the map, its pickup hour on the 24-hour clock (as on the summary and the delivery step); the receipt saved as a picture; Continue and back go home. */
    @Test
    public void confirmationShowsTheOrderAndSavesTheReceipt() throws Exception {
        OrderSteps order = OrderSteps.buy("1002", 1);
        order.pickUpAt("Palermo", "Sucursal Plaza Italia");
        Intent edit = order.openCard(R.id.fDeliverySummaryCard);
        // The pickup time is read from the form the delivery card passes to its step and formatted
        // on the 24-hour clock, so the delivery step, the summary card and the confirmation can be
        // compared with the same text.
        String at = String.format("a las %tR Hs", ((CheckoutForm) edit.getParcelableExtra("EXTRA_CHECKOUT")).getDelivery().getPickup().getDate());
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, edit).setup().get();
        // The delivery step shows the time only after it has loaded, hence the wait.
        ShopFixture.waitFor(() -> shown(delivery).stream().anyMatch(text -> text.endsWith(at)));
        assertTrue(order.card(R.id.fDeliverySummaryCard).stream().anyMatch(text -> text.endsWith(at)));
        // This option has interest: 12 × 1,493.24 = 17,918.88, of which 1,919.88 is financial
        // cost, over a 15,999.00 price.
        order.pay("MASTERCARD", "Todos los bancos", "12 cuotas de $1.493,24 (total $17.918,88)");
        order.identify();
        Intent card = order.placeOrder();
        long sale = card.getLongExtra("EXTRA_SALE_ID", -1);
        Intent next = shadowOf(payByCard(card, "17.918,88", "4111111111111111", "/carrito/compra/pagada")).getNextStartedActivity();
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class, next).setup().get();
        ShopFixture.waitFor(() -> thanks.findViewById(R.id.fabDownload).isShown());
        // The confirmation shows the sale id, product, quantity, the store with its address and
        // hours, the installment option, card and bank, and the financial cost.
        assertTrue(shown(thanks).containsAll(Arrays.asList(String.valueOf(sale), "Celular Motorola Moto G7 64 GB", "Cantidad: 1", "Sucursal Plaza Italia",
                "Av. Las Heras 3900, Palermo", "Lun a Sáb 9 a 19 hs", "12 cuotas de $1.493,24 (total $17.918,88)", "MASTERCARD - Todos los bancos",
                "Costo financiero: $1.919,88")));
        assertTrue(shown(thanks).stream().anyMatch(text -> text.endsWith(at)));
        List<Marker> markers = new ArrayList<>();
        ((SupportMapFragment) thanks.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        ShopFixture.waitFor(() -> !markers.isEmpty());
        // The map has exactly one marker, at the pickup store's coordinates.
        assertEquals(Arrays.asList(1, -34.581, -58.421), Arrays.asList(markers.size(), markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude));

        thanks.findViewById(R.id.fabDownload).performClick();
        // The receipt is written to the public Pictures directory as compra_ followed by the sale
        // id, with the .png extension.
        File receipt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ipoint/compra_" + sale + ".png");
        // The first four bytes must be the PNG signature, so the file is an image and not just a
        // file with that name.
        assertEquals("\u0089PNG", new String(Arrays.copyOf(Files.readAllBytes(receipt.toPath()), 4), StandardCharsets.ISO_8859_1));
        // After saving, the app broadcasts a media scan for the receipt's file URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Arrays.asList(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(receipt)), Arrays.asList(scan.getAction(), scan.getData()));
        assertTrue(thanks.findViewById(R.id.btContinue).isShown());

        // Continue and back each start Home, so two Intents are queued and both are checked.
        thanks.findViewById(R.id.btContinue).performClick();
        thanks.onBackPressed();
        // Both must carry NEW_TASK together with CLEAR_TASK, so the checkout screens are not kept
        // behind Home.
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(thanks).getNextStartedActivity();
            assertEquals(Arrays.asList(HomeActivity.class.getName(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                    Arrays.asList(home.getComponent().getClassName(), home.getFlags()));
        }
    }

    // --- helpers ---

    /**
     * Opens the card payment and plays its page: what the app posts goes to the server's card page
     * (which must show the total), the card is submitted there, and the page the server redirects
     * to (which must contain the result) is handed to the app's web view client.
     */
    private static DecidirActivity payByCard(Intent started, String total, String cardNumber, String result) throws Exception {
        // The screen's post is caught by PostingWebView and not sent by a real WebView, so this
        // helper forwards it by hand.
        DecidirActivity decidir = Robolectric.buildActivity(DecidirActivity.class, started).setup().get();
        WebView webView = (WebView) decidir.findViewById(R.id.webView);
        // The static url is set only when the app calls postUrl.
        ShopFixture.waitFor(() -> PostingWebView.url != null);
        String page = PostingWebView.url;
        // Clearing it means the next payByCard waits for a new post and not the one already
        // handled.
        PostingWebView.url = null;
        // The recorded body is sent on to the server as a UTF-8 string, and the card page it
        // returns must show the expected total.
        String form = http(page, new String(PostingWebView.body, StandardCharsets.UTF_8));
        assertTrue(form, form.contains("Total: $" + total));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The app's client is told the card page has finished loading, as a real WebView would
        // report it.
        client.onPageFinished(webView, page);
        // The card is submitted to the server's pay endpoint, resolved against the page URL, with
        // the sale id and the card number URL-encoded, since one of the numbers contains spaces.
        String redirect = http(new URL(new URL(page), "/decidir/pay").toString(),
                "NROOPERACION=" + started.getLongExtra("EXTRA_SALE_ID", -1) + "&TARJETA=" + URLEncoder.encode(cardNumber, "UTF-8"));
        assertTrue(redirect, redirect.contains(result));
        // The redirect URL is passed to onPageStarted, where the app's client reacts to the
        // rejected or paid path and finishes or starts the next screen.
        client.onPageStarted(webView, redirect, null);
        return decidir;
    }

    /** Posts a form: the page's text, or where it redirects. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 returns its Location header instead of the target
        // page.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The delimiter \A makes the Scanner return the whole body as one token; an empty body
        // gives "".
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // On a 302 the Location header is returned; otherwise the page body is returned.
            return connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : body.hasNext() ? body.next() : "";
        }
    }

    /** The host's web view, recording what the app posts to the card page. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static fields, so the shadow instance and the test share the last post. They stay set
         * across tests until payByCard clears the url.
         */
        static String url;
        static byte[] body;

        /**
         * The shadow's postUrl records the URL and body without loading anything.
         */
        @Implementation
        protected void postUrl(String url, byte[] body) {
            PostingWebView.url = url;
            PostingWebView.body = body;
        }
    }

    /** Sets the product's count in the cart, as the product page's coupon update does. */
    private static void setCount(String xid, int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Updating the item through the app's own CartService changes the server's cart behind the
        // summary; await blocks until the callback reports.
        OrderSteps.<Void>await(callback -> new CartService(app, AppPreferences.getBaseServiceUrl(app)).updateCartItem(new SimpleCartItem(xid, count, null), callback));
    }

    /** The settings the app fetches at start, stored as Home has them stored. */
    private static void loadSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list carries the fetched value out of the callback, and the wait below ends once it
        // holds one.
        List<UpdateApp> loaded = new ArrayList<>();
        new AppSettingsRepository(app, new AppSettingsService(AppPreferences.getBaseServiceUrl(app))).getUpdateApp(new RepositoryCallback<UpdateApp>() {
            @Override
            public void onSuccess(UpdateApp update) {
                loaded.add(update);
            }

            @Override
            public void onFailure(RepositoryErrorType type, String message) {
                // A failed fetch is turned into an AssertionError carrying the repository's
                // message.
                throw new AssertionError(message);
            }
        });
        ShopFixture.waitFor(() -> !loaded.isEmpty());
    }

    private static CheckoutForm result(Activity step) {
        // The step's result form is read under the "EXTRA_CHECKOUT" key; this helper does not
        // check the result code.
        return shadowOf(step).getResultIntent().getParcelableExtra("EXTRA_CHECKOUT");
    }

    private static List<String> shown(Activity activity) {
        // Only texts under the activity's content view are collected, unlike the delivery tests,
        // which read the whole window.
        return ShopFixture.shownTexts(activity.findViewById(android.R.id.content));
    }

    /** The buyer form's fields that show an error, in form order. */
    private static List<Integer> flagged(Activity owner) {
        List<Integer> flagged = new ArrayList<>();
        // The fields are checked in this fixed order, so the returned list follows the form from
        // top to bottom and can be compared to a list.
        for (int id : new int[]{R.id.etCardOwnerFirstName, R.id.etCardOwnerLastName, R.id.etCardOwnerEmail, R.id.etCardOwnerDocumentType,
                R.id.etCardOwnerDocumentNumber, R.id.etCardOwnerBirthday, R.id.etAddressStreet, R.id.etAddressNumber, R.id.etAddressZipCode}) {
            if (((EditText) owner.findViewById(id)).getError() != null) {
                flagged.add(id);
            }
        }
        return flagged;
    }

    /**
     * The year is read with the default time zone, the same zone Calendar.getInstance() uses in
     * the test.
     */
    private static int yearOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }
}

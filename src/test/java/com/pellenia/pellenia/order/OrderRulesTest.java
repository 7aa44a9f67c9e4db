/*
 * Checks, under Robolectric, the checkout rules that sit below the screens. It covers how a filled
 * CheckoutForm becomes the payment request JSON, how the summary picks its total, how card and
 * installment lists are filtered, how the buyer's email and phone validators behave, and where the
 * summary sends the user once a payment answer arrives. Most tests build the models with setters
 * or parse them from JSON with the shared Gson. Only the card filtering test talks to the
 * ShopFixture server, through OrderSteps.await. Expected JSON is written with single quotes, and
 * json() rewrites Gson's double quotes to match.
 */
package com.pellenia.pellenia.order;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.checkout.DecidirActivity;
import com.pellenia.pellenia.activities.checkout.RiskQuestionsActivity;
import com.pellenia.pellenia.activities.checkout.ThanksActivity;
import com.pellenia.pellenia.external.validator.custom.PelleniaPhoneValidator;
import com.pellenia.pellenia.external.validator.validator.EmailValidator;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.Store;
import com.pellenia.pellenia.models.checkout.PaymentUtils;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Owner;
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.PaymentError;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.models.checkout.network.PaymentSuccess;
import com.pellenia.pellenia.models.settings.PaymentCheckoutSettings;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.views.checkout.CartProductDetailDrawer;
import com.pellenia.pellenia.views.checkout.SummaryDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the checkout's payment, buyer and confirmation steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * A single Gson parses the single-quoted JSON literals into models, which Gson's lenient
     * fromJson accepts, and also serializes the payment in json().
     */
    private static final Gson GSON = new Gson();

    /** A pickup sends the store and the buyer's own address; a shipping sends the delivery (reused as invoice address); unknown or invalid parts are left out. */
    @Test
    public void paymentIsBuiltFromTheForm() {
        // These positional values come out in the expected JSON as xid 1003, count 2, xidWarranty
        // G12 and couponId DIEZ.
        CheckoutForm pickup = new CheckoutForm(new CartSetup("1003", "C7", null, null, null, null, 2, "G12", "DIEZ", null));
        pickup.getDelivery().setCity(city("4", "Córdoba"));
        pickup.getDelivery().setType(Delivery.DeliveryType.PICKUP);
        pickup.getDelivery().getPickup().setStore(new Store("20", "Sucursal Córdoba Centro", "Av. Colón", "500", null, null, null,
                -31.41, -64.19, null, null), false, null);
        // The id 31 comes out as paymentMethodId; the bank text does not appear in the expected
        // JSON.
        pickup.getPayment().setIdAndBank(31L, "Todos los bancos");
        // The installments and gateway installments (6 and 6) and the total 82798.20 come out as
        // installments, gatewayInstallments and totalAmount, with the total's two-digit scale
        // kept.
        pickup.getPayment().setInstallments(6, 6, "6 cuotas", new BigDecimal("82798.20"), BigDecimal.ZERO);
        // Area 351 and number 4223344 come out formatted as '+54 351 422-3344', and the flags
        // false, true give 'gender':'MALE'.
        buyer(pickup.getOwner().getOwner(), "351", "4223344", false, true);
        Address invoice = pickup.getOwner().getAddress();
        invoice.setCity(city("4", "Córdoba"));
        invoice.setStreet("Duarte Quirós");
        invoice.setNumber("1000");
        invoice.setPhoneArea("351");
        invoice.setPhoneNumber("4223344");
        // For a pickup the string ids "4" and "20" come out as numbers (cityId 4, storeId 20), the
        // owner's own address is the billingAddress, and no delivery block is sent.
        assertEquals("{'firstName':'Ana','lastName':'Pérez','email':'ana@example.com','phone':'+54 351 422-3344','idType':'DNI',"
                + "'idValue':'30123456','gender':'MALE','billingAddress':{'streetName':'Duarte Quirós','streetNumber':'1000',"
                + "'phone':'+54 351 422-3344','cityId':4},'fulfillmentType':'PICKUP','fulfillmentCityId':4,"
                + "'pickup':{'storeId':20,'deferred':false},'couponId':'DIEZ','paymentMethodId':31,'installments':6,"
                + "'gatewayInstallments':6,'totalAmount':82798.20,'itemsMetadata':[{'xid':'1003','count':2,'xidWarranty':'G12'}],"
                + "'sourcePlatform':'ANDROID'}", json(pickup));

        // This form has no warranty or coupon, so neither xidWarranty nor couponId appears in its
        // JSON.
        CheckoutForm shipping = new CheckoutForm(CartSetup.fromProductDetail("1001", null, 1, null));
        shipping.getDelivery().setCity(city("1", "Palermo"));
        shipping.getDelivery().setType(Delivery.DeliveryType.SHIPPING);
        shipping.getDelivery().getShipping().setCost(new BigDecimal("150.00"));
        Address home = shipping.getDelivery().getShipping().getAddress();
        home.setStreet("Av. Córdoba");
        home.setNumber("1234");
        // Area 11 with number 12 is too short a phone: the expected delivery and billing addresses
        // carry no phone key, so an invalid phone is left out rather than sent.
        home.setPhoneArea("11");
        home.setPhoneNumber("12");
        // No from/to times are given; the calendar id "7" comes out as the number 7 together with
        // calendarType STANDARD.
        shipping.getDelivery().getShipping().getSchedule().setSchedule(null, null, "STANDARD", "7");
        AuthorizedPerson person = new AuthorizedPerson();
        person.setFirstName("Juan");
        person.setLastName("Gómez");
        person.setDocumentType("DNI");
        person.setDocumentNumber("20111222");
        shipping.getDelivery().getShipping().addAuthorizedPerson(person);
        // With both gender flags false no gender key is sent, and the owner phone 11/1 is also
        // dropped as invalid.
        buyer(shipping.getOwner().getOwner(), "11", "1", false, false);
        // In shipping the billingAddress is copied from the delivery address, so this street must
        // never reach the JSON.
        shipping.getOwner().getAddress().setStreet("not sent: the delivery address is reused");
        // No installments were set, so totalAmount is 0; the authorized person's document number
        // comes out as the numeric idValue 20111222.
        assertEquals("{'firstName':'Ana','lastName':'Pérez','email':'ana@example.com','idType':'DNI','idValue':'30123456',"
                + "'billingAddress':{'streetName':'Av. Córdoba','streetNumber':'1234','cityId':1},'fulfillmentType':'SHIPPING',"
                + "'fulfillmentCityId':1,'delivery':{'calendarId':7,'calendarType':'STANDARD','cost':150.00,"
                + "'address':{'streetName':'Av. Córdoba','streetNumber':'1234','cityId':1},"
                + "'authorizedPersons':[{'firstName':'Juan','lastName':'Gómez','idValue':20111222,'idType':'DNI'}]},"
                + "'totalAmount':0,'itemsMetadata':[{'xid':'1001','count':1}],'sourcePlatform':'ANDROID'}", json(shipping));
    }

    /** The summary's total is the payment's total; with none (zero, at any scale) the cart plus shipping. */
    @Test
    public void totalIsThePaymentsOrCartPlusShipping() {
        CheckoutForm form = new CheckoutForm(CartSetup.fromProductDetail("1001", null, 1, null));
        form.getDelivery().setType(Delivery.DeliveryType.SHIPPING);
        form.getDelivery().getShipping().setCost(new BigDecimal("150.00"));
        // The drawer is built on the application context and given both the cart, whose subtotal
        // is 12499.00, and the form that holds the shipping cost and the payment.
        CartProductDetailDrawer detail = new CartProductDetailDrawer(RuntimeEnvironment.getApplication());
        detail.setCart(new Cart(null, null, new BigDecimal("12499.00")));
        detail.setCheckout(form);
        // A non-zero installment total wins outright and is shown in the app's currency format:
        // 17918.88 becomes "$17.918,88", with dots for thousands and a comma for decimals.
        form.getPayment().setInstallments(12, 12, "12 cuotas", new BigDecimal("17918.88"), new BigDecimal("1919.88"));
        assertEquals("$17.918,88", detail.getTotalPrice());
        // 0.00 counts as no total even at scale 2, so the drawer falls back to 12499.00 + 150.00 =
        // 12649.00, shown as "$12.649,00".
        form.getPayment().setInstallments(1, 1, "1 pago", new BigDecimal("0.00"), new BigDecimal("0.00"));
        assertEquals("$12.649,00", detail.getTotalPrice());
    }

    /** Cards named in the settings (any case) are left out, all of them left out is a failure; installments without complete data are dropped. */
    @Test
    public void cardsAndInstallmentsAreFiltered() throws Exception {
        // Starts the fixture server before any service call; all URLs come from AppPreferences'
        // base URL.
        ShopFixture.server();
        Application app = RuntimeEnvironment.getApplication();
        String base = AppPreferences.getBaseServiceUrl(app);
        // Starts a cart for product 1001 so that the card listing below runs against an initiated
        // cart.
        OrderSteps.<CartService.InitCartResponse>await(callback -> new CartService(app, base).initiateCart("1001", 1, null, null, callback));
        // A null exclusion list sends no PaymentCheckoutSettings, and all four cards come back in
        // the service's order.
        assertEquals(Arrays.asList("VISA", "MASTERCARD", "AMERICAN EXPRESS", "NARANJA"), cardNames(base, null));
        // Exclusion ignores case: "visa" and "Naranja" remove VISA and NARANJA, and the others
        // keep their order.
        assertEquals(Arrays.asList("MASTERCARD", "AMERICAN EXPRESS"), cardNames(base, Arrays.asList("visa", "Naranja")));
        try {
            // Excluding every card makes the service call onFailure, which await turns into an
            // AssertionError carrying "<type> <message>".
            cardNames(base, Arrays.asList("VISA", "MASTERCARD", "AMERICAN EXPRESS", "NARANJA"));
            // fail() also throws an AssertionError, but its message is null, so the assertEquals
            // in the catch would then fail.
            fail();
        } catch (AssertionError all) {
            assertEquals("UNKNOWN There are no card/payment methods", all.getMessage());
        }

        // Five entries: 1 is complete, 3 lacks gatewayInstallments, 6 has an empty description, {}
        // has no installmentPrice and 12 is complete. Only 1 and 12 survive, so any of those gaps
        // drops an entry.
        PaymentMethod method = GSON.fromJson("{'id':31,'paymentMethodData':["
                + "{'installmentPrice':{'installments':1,'gatewayInstallments':1,'description':'1 pago'}},"
                + "{'installmentPrice':{'installments':3,'description':'3 cuotas'}},"
                + "{'installmentPrice':{'installments':6,'gatewayInstallments':6,'description':''}},"
                + "{},"
                + "{'installmentPrice':{'installments':12,'gatewayInstallments':12,'description':'12 cuotas'}}]}", PaymentMethod.class);
        List<String> kept = new ArrayList<>();
        for (com.pellenia.pellenia.models.checkout.network.PaymentMethodData data : method.getPaymentMethodDataWithInstallment()) {
            kept.add(data.getInstallmentDescription());
        }
        assertEquals(Arrays.asList("1 pago", "12 cuotas"), kept);
    }

    /** The email and phone checks of the buyer form; a checked "same as delivery" box waives the invoice phone. */
    @Test
    public void buyerFieldChecks() {
        Application app = RuntimeEnvironment.getApplication();
        // The validator is asked only for its yes/no answer on each string; error messages are not
        // checked here.
        EmailValidator email = new EmailValidator(app);
        for (String valid : new String[]{"ana@example.com", "ana.perez+compras@mail.example.com.ar"}) {
            assertTrue(valid, email.isValid(valid));
        }
        for (String invalid : new String[]{"", "ana", "ana@", "@example.com", "ana perez@example.com", "ana@@example.com"}) {
            assertFalse(invalid, email.isValid(invalid));
        }

        // PhoneValidator reads these live views on each isValid call, so every case below only
        // rewrites their text before asking.
        EditText area = new EditText(app);
        EditText number = new EditText(app);
        CheckBox sameAsDelivery = new CheckBox(app);
        PelleniaPhoneValidator phone = new PelleniaPhoneValidator(app, area, number, sameAsDelivery);
        // Each row is area, number and expected result. A 3-digit number, letters in the area, or
        // either part empty is rejected.
        String[][] cases = {{"11", "43210000", "true"}, {"351", "4223344", "true"}, {"11", "123", "false"}, {"abc", "43210000", "false"}, {"", "43210000", "false"},
                {"11", "", "false"}};
        for (String[] phoneCase : cases) {
            area.setText(phoneCase[0]);
            number.setText(phoneCase[1]);
            assertEquals(Arrays.toString(phoneCase), Boolean.valueOf(phoneCase[2]), phone.isValid());
        }
        // the empty part is the one pointed at
        assertSame(number, phone.getSourceView());
        // Once the box is checked the phone passes even though the number field is still empty.
        sameAsDelivery.setChecked(true);
        assertTrue(phone.isValid());
    }

    /** Not paid yet: the card payment; paid: the questions when the sale must be validated, else the confirmation; the card payment's own error wins at the top. */
    @Test
    public void paymentResultRouting() {
        Application app = RuntimeEnvironment.getApplication();
        CheckoutForm form = new CheckoutForm(CartSetup.fromProductDetail("1001", null, 1, null));
        SummaryDrawer drawer = new SummaryDrawer(app);
        // With no payment answer set, the drawer has nowhere to go and returns null.
        assertNull(drawer.getNextActivityIntent(form));
        // The card payment request: a form URL and one property. It is spliced into the first
        // routing case only.
        String request = "'paymentRequest':{'url':'http://127.0.0.1/decidir/form','properties':[{'key':'NROOPERACION','value':'7'}]}";
        String[][] cases = {
                {"{'id':7,'shouldValidate':true,'alreadyPaid':false," + request + "}", DecidirActivity.class.getName()},
                {"{'id':7,'shouldValidate':true,'alreadyPaid':true}", RiskQuestionsActivity.class.getName()},
                {"{'id':7,'alreadyPaid':true}", ThanksActivity.class.getName()}};
        // Not yet paid goes to DecidirActivity, paid with shouldValidate goes to
        // RiskQuestionsActivity, and paid without it goes to ThanksActivity.
        for (String[] routing : cases) {
            drawer.setPaymentSuccess(GSON.fromJson(routing[0], PaymentSuccess.class));
            Intent next = drawer.getNextActivityIntent(form);
            // Every route carries the sale id 7 as a long EXTRA_SALE_ID and the form itself, still
            // holding product 1001.
            assertEquals(routing[0], Arrays.asList(routing[1], 7L, "1001"), Arrays.asList(next.getComponent().getClassName(),
                    next.getLongExtra("EXTRA_SALE_ID", -1), ((CheckoutForm) next.getParcelableExtra("EXTRA_CHECKOUT")).getCartSetup().getProductId()));
        }
        drawer.setPaymentSuccess(GSON.fromJson(cases[0][0], PaymentSuccess.class));
        Intent card = drawer.getNextActivityIntent(form);
        // The card route also flags that the risk questions follow, because that case has
        // shouldValidate true.
        assertTrue(card.getBooleanExtra("EXTRA_SHOW_RISK_QUESTIONS", false));
        // The request's properties are joined as key=value pairs, giving "NROOPERACION=7" for the
        // single property.
        assertEquals("NROOPERACION=7", ((com.pellenia.pellenia.models.checkout.network.DecidirPaymentRequest)
                card.getParcelableExtra("EXTRA_DECIDIR_PAYMENT_REQUEST")).getPropertiesAsQueryString());

        // An empty msg gives no readable error to show.
        drawer.setPaymentError(GSON.fromJson("{'msg':''}", PaymentError.class));
        assertFalse(drawer.shouldShowReadableError());
        drawer.setPaymentError(GSON.fromJson("{'code':'X','msg':'Elegí un medio de pago.'}", PaymentError.class));
        // A message from the server is shown after the fixed "No pudimos procesar el pago: "
        // prefix; the code is not shown.
        assertEquals("No pudimos procesar el pago: Elegí un medio de pago.", drawer.getReadableError());
        drawer.setDecidirError("Tu tarjeta fue rechazada.");
        // Once a card payment error is set, it replaces the server's message completely, with no
        // prefix.
        assertEquals("Tu tarjeta fue rechazada.", drawer.getReadableError());

        // the card payment started without its sale goes back with the generic error
        Intent incomplete = new Intent(card).putExtra("EXTRA_SALE_ID", -1L);
        // Started with sale id -1, the card activity finishes during setup and returns
        // RESULT_DECIDIR_ERROR with the generic error text.
        DecidirActivity decidir = Robolectric.buildActivity(DecidirActivity.class, incomplete).setup().get();
        assertTrue(decidir.isFinishing());
        assertEquals(Arrays.asList(DecidirActivity.RESULT_DECIDIR_ERROR, app.getString(R.string.checkout_generic_error)),
                Arrays.asList(shadowOf(decidir).getResultCode(), shadowOf(decidir).getResultIntent().getStringExtra("RESULT_DATA_DECIDIR_ERROR")));
    }

    // --- helpers ---

    private static City city(String id, String name) {
        // The id and name are pasted into the JSON unescaped, so they must not contain quotes; the
        // label repeats the name and the coordinates are fixed.
        return GSON.fromJson("{'id':'" + id + "','name':'" + name + "','label':'" + name + "','latitude':-34.6,'longitude':-58.4}", City.class);
    }

    /**
     * Fills every owner field; female and male go straight to setGender, and both false leaves
     * gender out of the payment.
     */
    private static void buyer(Owner owner, String phoneArea, String phoneNumber, boolean female, boolean male) {
        owner.setFirstName("Ana");
        owner.setLastName("Pérez");
        owner.setEmail("ana@example.com");
        owner.setPhoneArea(phoneArea);
        owner.setPhoneNumber(phoneNumber);
        owner.setDocumentType("DNI");
        owner.setDocumentNumber("30123456");
        owner.setGender(female, male);
    }

    /** The payment as JSON, in single quotes. */
    private static String json(CheckoutForm form) {
        // Every double quote is swapped for a single one, so the expected strings need no
        // escaping; a double quote inside a value would be swapped as well.
        return GSON.toJson(PaymentUtils.paymentFromCheckout(form)).replace('"', '\'');
    }

    /**
     * A null list sends null settings and any other list is wrapped in PaymentCheckoutSettings;
     * the names come back in the service's order, and a failure arrives as await's AssertionError.
     */
    private static List<String> cardNames(String base, List<String> excluded) throws Exception {
        List<String> names = new ArrayList<>();
        for (CardAndPaymentMethods card : OrderSteps.<List<CardAndPaymentMethods>>await(callback -> new CartService(RuntimeEnvironment.getApplication(), base)
                .getPickupCardAndPaymentMethods(null, excluded == null ? null : new PaymentCheckoutSettings(excluded), callback))) {
            names.add(card.getCardName());
        }
        return names;
    }
}

/*
 * Checks the rules below the cart and delivery steps directly on model objects, without screens:
 * which warranty the cart's first item gets, when a coupon is sent again, how fulfillment options
 * set the delivery type and cost, and how the address and phone validators decide. Models are
 * built with one shared Gson from lenient JSON, so single quotes and unquoted keys are accepted.
 * Each test changes one object step by step, so every assertion depends on the state the steps
 * before it left.
 */
package com.pellenia.pellenia.cart;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.external.validator.Validate;
import com.pellenia.pellenia.external.validator.custom.PelleniaPhoneValidator;
import com.pellenia.pellenia.external.validator.validator.NotEmptyValidator;
import com.pellenia.pellenia.models.checkout.CartResponseUtils;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.ProductWarranty;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.PhoneUtils;
import com.pellenia.pellenia.views.checkout.DeliveryDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the cart and delivery steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    private static final Gson GSON = new Gson();
    /**
     * Only product "1001" has warranty options; G36 has an empty coverage period, which gives the
     * case where no warranty is set.
     */
    private static final String WARRANTIES = "[{xid: '1001', warranties: ["
            + "{warranty: {xid: 'G12', price: 999.92}, coveragePeriod: '12 meses'},"
            + "{warranty: {xid: 'G24', price: 1749.86}, coveragePeriod: '24 meses'},"
            + "{warranty: {xid: 'G36', price: 2000}, coveragePeriod: ''}]}]";

    /**
     * The cart's first item gets the warranty chosen by id, "De fábrica" with none, none when the
     * id or the product is unknown; without warranty options the server's stays.
     */
    @Test
    public void cartResponseSetsTheChosenWarranty() {
        // InitCartResponse is an inner class, so it needs an enclosing CartService; the test sends
        // no request through it.
        CartService service = new CartService(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/services");
        List<ProductWarranty> warranties = GSON.fromJson(WARRANTIES, new TypeToken<List<ProductWarranty>>() { }.getType());
        CartService.InitCartResponse response = service.new InitCartResponse(cart("1001", "G12"), warranties);
        assertEquals(3, response.getProductWarranties().get(0).getWarranties().size());

        // The id is matched case-insensitively, "g24" finds G24, and the coverage period becomes
        // "24", not "24 meses".
        CartResponseUtils.updateWarranty(response, "g24");
        assertEquals("G24", response.getCart().getItems().get(0).getWarrantyId());
        assertEquals("24", response.getCart().getItems().get(0).getWarranty().getCoveragePeriod());
        // A null id puts the shared factory warranty on the item, the very same instance each
        // time.
        CartResponseUtils.updateWarranty(response, null);
        assertSame(Warranty.factoryInstance(), response.getCart().getItems().get(0).getWarranty());
        // G36 is found but its empty coverage period leaves the item with no warranty.
        CartResponseUtils.updateWarranty(response, "G36");
        assertNull(response.getCart().getItems().get(0).getWarranty());

        // Product 1010 has no entry in the list, so the item ends up with no warranty.
        CartService.InitCartResponse other = service.new InitCartResponse(cart("1010", "G12"), warranties);
        CartResponseUtils.updateWarranty(other, "G24");
        assertNull(other.getCart().getItems().get(0).getWarranty());
        // With a null warranty list the update leaves the server's G12 in place.
        CartService.InitCartResponse none = service.new InitCartResponse(cart("1010", "G12"), null);
        CartResponseUtils.updateWarranty(none, "G24");
        assertEquals("G12", none.getCart().getItems().get(0).getWarrantyId());
    }

    /** A coupon is sent again only when it changed or was never checked; an empty one removes it. */
    @Test
    public void couponIsReplacedWhenItChanges() {
        // With no coupon on the cart an empty code needs no request and any other code does.
        Cart none = GSON.fromJson("{items: []}", Cart.class);
        assertFalse(none.shouldReplaceCoupon(""));
        assertTrue(none.shouldReplaceCoupon("DIEZ"));
        // A coupon with a result counts as checked: the same code is not sent again, while a
        // different code or an empty one replaces it.
        Cart checked = GSON.fromJson("{coupon: {id: 'DIEZ', result: 'VALID', discount: 1249.90}}", Cart.class);
        assertFalse(checked.shouldReplaceCoupon("DIEZ"));
        assertTrue(checked.shouldReplaceCoupon("BIENVENIDA"));
        assertTrue(checked.shouldReplaceCoupon(""));
        // A coupon with no result was never checked, so even the same code is sent again.
        Cart unchecked = GSON.fromJson("{coupon: {id: 'DIEZ'}}", Cart.class);
        assertTrue(unchecked.shouldReplaceCoupon("DIEZ"));
        // A refused coupon still counts as checked, so sending the same code again is skipped and
        // the refusal stays.
        Cart refused = GSON.fromJson("{coupon: {id: 'VERANO2016', result: 'INVALID', msg: 'El cupón está vencido.'}}", Cart.class);
        assertTrue(refused.isCouponVerified());
        assertFalse(refused.isCouponValid());
        assertFalse(refused.shouldReplaceCoupon("VERANO2016"));
    }

    /**
     * One option sets the type; with both a new city asks for a choice while a kept city keeps
     * it; the shipping cost follows; a changed type resets the payment.
     */
    @Test
    public void fulfillmentSetsTheDeliveryType() {
        String pickup = "pickup: [{store: {id: '20', name: 'Sucursal Córdoba Centro'}, deferred: false}]";
        String shipping = "delivery: {zoneType: 'OK', type: 'DAY_RANGE', cost: 450.00}";
        CheckoutForm checkout = new CheckoutForm();
        DeliveryDrawer drawer = new DeliveryDrawer();
        // The drawer is given the fresh form before any fulfillment is set.
        drawer.saveCurrentDeliveryType(checkout);
        Delivery delivery = checkout.getDelivery();

        // Pickup is the only option, so the type is PICKUP even though the flag is false.
        drawer.setFulfillment(GSON.fromJson("{" + pickup + "}", Fulfillment.class));
        drawer.updateDelivery(delivery, false);
        assertEquals(Delivery.DeliveryType.PICKUP, delivery.getType());
        // Shipping is the only option, so the type is SHIPPING and the cost is copied as 450.00.
        drawer.setFulfillment(GSON.fromJson("{" + shipping + "}", Fulfillment.class));
        drawer.updateDelivery(delivery, true);
        assertEquals(Delivery.DeliveryType.SHIPPING, delivery.getType());
        assertEquals("450.00", delivery.getShippingCost().toString());
        // With both options, true keeps the current SHIPPING type, while false resets it to
        // UNKNOWN so that a choice must be made.
        drawer.setFulfillment(GSON.fromJson("{" + pickup + ", " + shipping + "}", Fulfillment.class));
        drawer.updateDelivery(delivery, true);
        assertEquals(Delivery.DeliveryType.SHIPPING, delivery.getType());
        drawer.updateDelivery(delivery, false);
        assertEquals(Delivery.DeliveryType.UNKNOWN, delivery.getType());
        // Delivery here is NO_ZONE and there is no pickup, so even a preset PICKUP with a kept
        // city ends as UNKNOWN.
        drawer.setFulfillment(GSON.fromJson("{delivery: {zoneType: 'NO_ZONE', cost: 0}}", Fulfillment.class));
        delivery.setType(Delivery.DeliveryType.PICKUP);
        drawer.updateDelivery(delivery, true);
        assertEquals(Delivery.DeliveryType.UNKNOWN, delivery.getType());

        // The type now differs from the one saved on the fresh form, so the payment is marked
        // dirty while its completed flag stays true.
        delivery.setType(Delivery.DeliveryType.PICKUP);
        checkout.getPayment().setCompleted(true);
        drawer.resetCheckoutIfNeeded(checkout, true);
        assertTrue(checkout.getPayment().isDirty());
        assertTrue(checkout.getPayment().isCompleted());
    }

    /**
     * Required fields refuse empty or blank text and point at the first one; the phone must be a
     * valid Argentine number, and the error falls on the part that is missing.
     */
    @Test
    public void validatorsRefuseEmptyFieldsAndWrongPhones() {
        Application app = RuntimeEnvironment.getApplication();
        EditText street = new EditText(app);
        EditText number = new EditText(app);
        EditText area = new EditText(app);
        EditText phone = new EditText(app);
        FormValidator form = new FormValidator();
        // Street and number get only the not-empty rule; the phone rule checks area and number
        // together.
        for (EditText field : new EditText[]{street, number}) {
            Validate validate = new Validate(app, field);
            validate.addValidator(new NotEmptyValidator(app));
            form.addValidates(validate);
        }
        PelleniaPhoneValidator phoneRule = new PelleniaPhoneValidator(app, area, phone);
        form.addValidates(phoneRule);

        // Blank text fails like empty text; street is the first field with an error, number gets
        // the message as well, and the phone rule's source view is the empty area field.
        street.setText("  ");
        phone.setText("43210000");
        assertFalse(form.validate());
        assertSame(street, form.getFirstViewWithError());
        assertEquals("Completá este campo.", String.valueOf(number.getError()));
        assertSame(area, phoneRule.getSourceView());

        // With only the phone empty it becomes the first error, and the street error from before
        // is cleared to null.
        street.setText("Av. Santa Fe");
        number.setText("3253");
        area.setText("11");
        phone.setText("");
        assertFalse(form.validate());
        assertSame(phone, form.getFirstViewWithError());
        assertNull(street.getError());

        // Too short, with a dash and an unknown area each fail with the error on the area field;
        // the phone text is the assertion message so a failing case can be told apart.
        for (String[] wrong : new String[][]{{"11", "123"}, {"11", "4321-0000"}, {"99", "43210000"}}) {
            area.setText(wrong[0]);
            phone.setText(wrong[1]);
            assertFalse(wrong[1], form.validate());
            assertSame(area, form.getFirstViewWithError());
        }
        area.setText("11");
        phone.setText("43210000");
        assertTrue(form.validate());
        assertNull(form.getFirstViewWithError());
        // An 8-digit number after area 11 is split 4-4 and a 7-digit number after area 341 is
        // split 3-4, each with the +54 prefix.
        assertEquals("+54 11 4321-0000", PhoneUtils.checkoutPhone("11", "43210000"));
        assertEquals("+54 341 440-1234", PhoneUtils.checkoutPhone("341", "4401234"));
    }

    /**
     * Builds a cart with one item of the given product, count 1, and the given warranty id with a
     * "12 meses" coverage.
     */
    private static Cart cart(String xid, String warranty) {
        return GSON.fromJson("{items: [{product: {xid: '" + xid + "'}, count: 1, warranty: {warranty: {xid: '" + warranty
                + "'}, coveragePeriod: '12 meses'}}]}", Cart.class);
    }
}

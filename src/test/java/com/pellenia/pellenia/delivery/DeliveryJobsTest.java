/*
 * Drives the four delivery-step checks by building each screen the way the app opens it: a cart
 * set up from a product page, the summary, its delivery card, and then the shipping,
 * authorized-person or pickup screens that the delivery step starts. The helpers pass data the way
 * Android would. A child is built from the Intent its parent started, and the parent is paused,
 * handed the child's result code and Intent, and resumed. Server replies arrive asynchronously, so
 * every step that depends on them waits on a visible condition through waitFor before asserting.
 */
package com.pellenia.pellenia.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.checkout.AuthorizedPersonActivity;
import com.pellenia.pellenia.activities.checkout.StepActivity;
import com.pellenia.pellenia.activities.checkout.SummaryActivity;
import com.pellenia.pellenia.activities.checkout.delivery.DeliveryActivity;
import com.pellenia.pellenia.activities.checkout.delivery.PickupListSelectionActivity;
import com.pellenia.pellenia.activities.checkout.delivery.PickupMapSelectionActivity;
import com.pellenia.pellenia.activities.checkout.delivery.ShippingActivity;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.pellenia.pellenia.ShopFixture.shownTexts;
import static com.pellenia.pellenia.cart.CheckoutScreens.choose;
import static com.pellenia.pellenia.ShopFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The delivery steps (J17-J20), opened as the summary's delivery card opens them after "Comprar",
 * on the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {

    /**
     * J17: the options follow the city's fulfillment, one option is taken as the type, and Save
     * asks for a choice when there are both or none.
     */
    @Test
    public void deliveryOffersWhatTheCityAllows() throws Exception {
        // "Ushu" is expected to match a city the server gives no fulfillment for, so the step
        // shows the no-options message and hides the options container.
        DeliveryActivity delivery = openDelivery("1001");
        pickCity(delivery, "Ushu");
        assertTrue(delivery.findViewById(R.id.tvNoOptions).isShown());
        assertFalse(delivery.findViewById(R.id.llFulfillmentContainer).isShown());
        // With no delivery type possible, Continue must leave the step open instead of finishing
        // with an empty delivery.
        delivery.findViewById(R.id.bContinue).performClick();
        assertFalse(delivery.isFinishing());

        // Each pickCity call selects a new city on the same screen, so every block also checks
        // that the options from the previous city are replaced and not added to.
        pickCity(delivery, "Córd");
        assertTrue(shown(delivery).contains("Solo retiro en sucursal ¡Gratis!"));
        assertFalse(delivery.findViewById(R.id.rlShipping).isShown());
        // When the city offers a single option, that option becomes the delivery type without any
        // tap.
        assertEquals(Delivery.DeliveryType.PICKUP, delivery.getDelivery().getType());

        pickCity(delivery, "Rosa");
        assertTrue(shown(delivery).contains("Solo envío a domicilio + $450,00"));
        assertFalse(delivery.findViewById(R.id.rlPickup).isShown());
        assertEquals(Delivery.DeliveryType.SHIPPING, delivery.getDelivery().getType());
        // The cost is checked as a BigDecimal string with two decimals ("450.00"), while the label
        // shows it in the local format ("$450,00").
        assertEquals("450.00", delivery.getDelivery().getShippingCost().toString());

        pickCity(delivery, "Pale");
        assertTrue(shown(delivery).containsAll(Arrays.asList("Retiro en sucursal ¡Gratis!", "Envío a domicilio + $150,00")));
        // When both options are offered, neither is preselected, so the type stays UNKNOWN until
        // the user taps one, and Continue shows the type error.
        assertEquals(Delivery.DeliveryType.UNKNOWN, delivery.getDelivery().getType());
        delivery.findViewById(R.id.bContinue).performClick();
        assertTrue(delivery.findViewById(R.id.tvDeliveryTypeError).isShown());
        assertFalse(delivery.isFinishing());

        // Tapping the shipping row starts ShippingActivity. The Intent carries the city's
        // fulfillment, whose shipping type here is HOUR_RANGE, and the form with the city chosen
        // so far.
        delivery.findViewById(R.id.rlShipping).performClick();
        Intent shipping = shadowOf(delivery).getNextStartedActivity();
        assertEquals(ShippingActivity.class.getName(), shipping.getComponent().getClassName());
        Fulfillment fulfillment = shipping.getParcelableExtra(ShippingActivity.EXTRA_FULFILLMENT);
        assertEquals("HOUR_RANGE", fulfillment.getShipping().getType());
        assertEquals("Palermo", ((CheckoutForm) shipping.getParcelableExtra(StepActivity.EXTRA_CHECKOUT)).getDelivery().getCity().getName());
    }

    /**
     * J18: an empty form is refused field by field and scrolled to its first field; a filled one
     * saves address, phone and the schedule: Rosario's day range as given, Palermo's chosen slot.
     */
    @Test
    public void shippingSavesAddressPhoneAndSchedule() throws Exception {
        // The controller is kept, not just the activity, because the delivery step must be paused
        // later before it receives the shipping result.
        ActivityController<DeliveryActivity> deliveryController = openDeliveryController("1002");
        DeliveryActivity delivery = deliveryController.get();
        pickCity(delivery, "Rosa");
        delivery.findViewById(R.id.rlShipping).performClick();
        ShippingActivity rosario = openShipping(delivery);
        // Rosario's schedule is a day range from the server, so no date and hour inputs are shown;
        // only the "arrives between" message is.
        assertFalse(rosario.findViewById(R.id.llScheduleInputs).isShown());
        assertTrue(((TextView) rosario.findViewById(R.id.tvDateRangeMessage)).getText().toString().startsWith("Tu compra llega entre el "));
        ScrollView scroll = rosario.findViewById(R.id.svScroll);
        EditText street = rosario.findViewById(R.id.etAddressStreet);
        // Scrolling to the bottom first moves the street field out of view, so the later check
        // proves that a refused Continue scrolls back to the first field in error.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertFalse(ViewUtils.isViewVisible(scroll, street));
        rosario.findViewById(R.id.bContinue).performClick();
        // Street, number and zip code each carry the same "required" error. The phone fields are
        // not checked here.
        for (int field : new int[]{R.id.etAddressStreet, R.id.etAddressNumber, R.id.etAddressZipCode}) {
            assertEquals("Completá este campo.", String.valueOf(((EditText) rosario.findViewById(field)).getError()));
        }
        // The scroll back runs on the main looper. Advancing it by a second and then calling
        // computeScroll lets the scroll finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scroll.computeScroll();
        assertTrue(ViewUtils.isViewVisible(scroll, street));
        assertFalse(rosario.isFinishing());
        // fillAddress types into five fields, street through phone number. The saved schedule then
        // keeps Rosario's INTERIOR calendar, id 9, and the delivery keeps the 450.00 cost.
        fillAddress(rosario, "Córdoba", "1450", "2000", "341", "4401234");
        rosario.findViewById(R.id.bContinue).performClick();
        Delivery saved = savedDelivery(rosario);
        assertEquals(Delivery.DeliveryType.SHIPPING, saved.getType());
        assertEquals("INTERIOR", saved.getShipping().getSchedule().getCalendarType());
        assertEquals(Integer.valueOf(9), saved.getShipping().getSchedule().getCalendarId());
        assertEquals("450.00", saved.getShippingCost().toString());

        // Choosing Palermo on the same delivery screen replaces Rosario's fulfillment; Palermo's
        // hour-range shipping shows the date and hour inputs.
        pickCity(delivery, "Pale");
        delivery.findViewById(R.id.rlShipping).performClick();
        // peek keeps the started Intent in the queue for openShipping to take with
        // getNextStartedActivity, while its reference is kept here for receiveResult later.
        Intent toShipping = shadowOf(delivery).peekNextStartedActivity();
        ShippingActivity palermo = openShipping(delivery);
        assertTrue(palermo.findViewById(R.id.llScheduleInputs).isShown());
        fillAddress(palermo, "Av. Santa Fe", "3253", "1425", "11", "123");
        palermo.findViewById(R.id.bContinue).performClick();
        EditText date = palermo.findViewById(R.id.etDate);
        assertEquals("Completá este campo.", String.valueOf(date.getError()));
        assertNull(((EditText) palermo.findViewById(R.id.etAddressStreet)).getError());
        assertFalse(palermo.isFinishing());
        // This overwrites the phone number typed by fillAddress; the saved address must hold this
        // later value.
        type(palermo, R.id.etPhoneNumber, "43210000");
        tap(date);
        // choose(1) selects the second entry in the open picker and returns every entry offered.
        // The server gives 4 days and, for the chosen day, 2 hours.
        List<String> days = choose(1);
        assertEquals(4, days.size());
        tap(palermo.findViewById(R.id.etHour));
        List<String> hours = choose(1);
        assertEquals(2, hours.size());
        palermo.findViewById(R.id.bContinue).performClick();

        // The delivery step is paused before receiveResult, as it would be while the shipping
        // screen is in front. The delivery then finishes with the merged form.
        deliveryController.pause();
        shadowOf(delivery).receiveResult(toShipping, shadowOf(palermo).getResultCode(), shadowOf(palermo).getResultIntent());
        assertTrue(delivery.isFinishing());
        saved = savedDelivery(delivery);
        assertEquals(Delivery.DeliveryType.SHIPPING, saved.getType());
        assertTrue(saved.isCompleted());
        assertEquals("Av. Santa Fe", saved.getShipping().getAddress().getStreet());
        assertEquals("1425", saved.getShipping().getAddress().getPostalCode());
        assertEquals("43210000", saved.getShipping().getAddress().getPhoneNumber());
        // The saved date and time must be exactly the entries picked at index 1, joined in the
        // same way as the shown options.
        assertEquals(days.get(1) + " - " + hours.get(1), saved.getShipping().getSchedule().getDate() + " - " + saved.getShipping().getSchedule().getTime());
        assertEquals("STANDARD", saved.getShipping().getSchedule().getCalendarType());
        assertEquals("150.00", saved.getShippingCost().toString());
    }

    /** J19: authorized persons are added, edited and removed from the shipping form. */
    @Test
    public void authorizedPersonsAreAddedEditedAndRemoved() throws Exception {
        // Each test opens its own cart from a different product xid.
        DeliveryActivity delivery = openDelivery("1004");
        pickCity(delivery, "La Pl");
        delivery.findViewById(R.id.rlShipping).performClick();
        ActivityController<ShippingActivity> controller = Robolectric.buildActivity(ShippingActivity.class,
                shadowOf(delivery).getNextStartedActivity()).setup();
        ShippingActivity shipping = controller.get();
        View persons = shipping.findViewById(R.id.llAuthPersonsContainer);

        // Each row holds first name, last name, the index of the document type in the picker, and
        // the document number. Indexes 0 and 4 come out as "DNI" and "Pasaporte" in the list.
        for (String[] person : new String[][]{{"Ana", "Gómez", "0", "30111222"}, {"Luis", "Paz", "4", "AB123"}}) {
            shipping.findViewById(R.id.rlAuthPersonActionableView).performClick();
            Intent add = shadowOf(shipping).getNextStartedActivity();
            AuthorizedPersonActivity form = Robolectric.buildActivity(AuthorizedPersonActivity.class, add).setup().get();
            assertTrue(form.findViewById(R.id.bContinue).isShown());
            type(form, R.id.etAuthorizedFirstName, person[0]);
            type(form, R.id.etAuthorizedLastName, person[1]);
            tap(form.findViewById(R.id.etDocumentType));
            // The document type is picked from a list opened by tapping the field, not typed in.
            choose(Integer.parseInt(person[2]));
            type(form, R.id.etDocumentNumber, person[3]);
            form.findViewById(R.id.bContinue).performClick();
            returnTo(controller, add, form);
        }
        // Each person is shown as first name, last name and, in brackets, document type and
        // number, in the order they were added.
        assertEquals(Arrays.asList("Ana Gómez (DNI 30111222)", "Luis Paz (Pasaporte AB123)"), shownTexts(persons));

        ((ViewGroup) persons).getChildAt(1).performClick();
        Intent edit = shadowOf(shipping).getNextStartedActivity();
        AuthorizedPersonActivity form = Robolectric.buildActivity(AuthorizedPersonActivity.class, edit).setup().get();
        assertEquals("Luis", ((EditText) form.findViewById(R.id.etAuthorizedFirstName)).getText().toString());
        assertTrue(form.findViewById(R.id.bRemove).isShown());
        type(form, R.id.etAuthorizedFirstName, "Luisa");
        // Saving an edit from the toolbar's done action must behave like Continue: the form
        // finishes with the changed person.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        returnTo(controller, edit, form);

        ((ViewGroup) persons).getChildAt(0).performClick();
        Intent remove = shadowOf(shipping).getNextStartedActivity();
        form = Robolectric.buildActivity(AuthorizedPersonActivity.class, remove).setup().get();
        // An existing person's form shows a remove button. Pressing it finishes with RESULT_DELETE
        // instead of RESULT_OK, and the shipping step drops that person.
        form.findViewById(R.id.bRemove).performClick();
        assertEquals(AuthorizedPersonActivity.RESULT_DELETE, shadowOf(form).getResultCode());
        returnTo(controller, remove, form);
        assertEquals(Arrays.asList("Luisa Paz (Pasaporte AB123)"), shownTexts(persons));
        // After the first person is removed, the edited second person moves to index 0 of the
        // shipping's list.
        assertEquals("Luisa", shipping.getShipping().getAuthorizedPersons().get(0).getFirstName());
        assertEquals(1, shipping.getShipping().getAuthorizedPersons().size());
    }

    /** J20: the store list filters by text; the map shows the stores, and the chosen one is saved. */
    @Test
    public void pickupStoreIsChosenFromListAndMap() throws Exception {
        // The delivery controller is kept so the delivery step can be paused before the list
        // screen's result is handed back.
        ActivityController<DeliveryActivity> deliveryController = openDeliveryController("1006");
        DeliveryActivity delivery = deliveryController.get();
        pickCity(delivery, "Córd");
        delivery.findViewById(R.id.rlPickup).performClick();
        Intent toList = shadowOf(delivery).getNextStartedActivity();
        ActivityController<PickupListSelectionActivity> listController = Robolectric.buildActivity(PickupListSelectionActivity.class, toList).setup();
        PickupListSelectionActivity list = listController.get();
        ListView stores = list.findViewById(R.id.lvPickups);
        // Córdoba has two pickup stores before any filter is applied.
        assertEquals(2, stores.getAdapter().getCount());
        ((SearchView) list.findViewById(R.id.svSearchPickups)).setQuery("trejo", false);
        // The query "trejo" keeps only one store; the name checked shows that the filter also
        // matches on text other than the store name.
        assertEquals(1, stores.getAdapter().getCount());
        assertEquals("Sucursal Nueva Córdoba", ((Pickup) stores.getAdapter().getItem(0)).getStore().getName());
        ((SearchView) list.findViewById(R.id.svSearchPickups)).setQuery("Rosario", false);
        // A query that matches no store shows the no-results message with the query quoted.
        assertTrue(shown(list).contains("No encontramos sucursales para \"Rosario\""));
        ((SearchView) list.findViewById(R.id.svSearchPickups)).setQuery("trejo", false);
        // The filter is set back to "trejo" first so that row 0 is the filtered store when it is
        // clicked.
        stores.performItemClick(new View(list), 0, 0);

        Intent toMap = shadowOf(list).getNextStartedActivity();
        ActivityController<PickupMapSelectionActivity> mapController = Robolectric.buildActivity(PickupMapSelectionActivity.class, toMap).setup();
        PickupMapSelectionActivity map = mapController.get();
        // A search left with back is over: the list shown next holds every store.
        ((SearchView) map.findViewById(R.id.svSearchPickups)).setQuery("trejo", false);
        // Back while a search is open closes the search. After a pause and resume the search list
        // holds both stores again, not the filtered one.
        map.onBackPressed();
        mapController.pause().resume();
        assertEquals(2, ((ListView) map.findViewById(R.id.lvSearch)).getAdapter().getCount());
        // The map reaches the test through a callback, so a one-element array carries it out of
        // the lambda. Idling the main looper makes sure the callback has run before googleMap[0]
        // is read.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> markers = googleMap[0].getMarkers();
        assertEquals(2, markers.size());
        // The camera is centered on the selected store at zoom 15; its latitude is compared to
        // within 1e-6.
        assertEquals(-31.426, googleMap[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(15f, googleMap[0].getCameraPosition().zoom, 0f);
        ViewPager pager = map.findViewById(R.id.vpStoresPager);
        // The pager's current index points into the pickups list the map was started with, so the
        // shown store is read from that Intent's extra.
        Pickup shownStore = toMapPickups(toMap).get(pager.getCurrentItem());
        assertEquals("21", shownStore.getStoreId());
        // %tR formats the pickup time on the 24-hour clock as HH:MM, and the store card's text
        // must end with that time and " Hs".
        String at = String.format("a las %tR Hs", shownStore.getDate());
        assertTrue(shown(map).stream().anyMatch(text -> text.endsWith(at)));

        // Markers come back in no fixed order, so the Centro store's marker is picked out by its
        // latitude.
        Marker centro = markers.get(0).getPosition().latitude == -31.4165 ? markers.get(0) : markers.get(1);
        // The click listener returns true, which consumes the click, and moves the pager to store
        // "20".
        assertTrue(googleMap[0].getOnMarkerClickListener().onMarkerClick(centro));
        assertEquals("20", toMapPickups(toMap).get(pager.getCurrentItem()).getStoreId());
        for (Marker marker : googleMap[0].getMarkers()) {
            // After the click, only the selected store's marker uses ic_marker; every other marker
            // uses ic_marker_market.
            assertEquals(marker.getPosition().latitude == -31.4165 ? R.drawable.ic_marker : R.drawable.ic_marker_market, marker.getIcon().getResourceId());
        }
        map.findViewById(R.id.bContinue).performClick();
        listController.pause();
        shadowOf(list).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(list.isFinishing());
        deliveryController.pause();
        // RESULT_OK is passed directly while the list screen's result Intent is used, so the
        // delivery step merges the store the map chose.
        shadowOf(delivery).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(delivery.isFinishing());
        Delivery saved = savedDelivery(delivery);
        assertEquals(Delivery.DeliveryType.PICKUP, saved.getType());
        assertTrue(saved.isCompleted());
        assertEquals("20", saved.getPickup().getStore().getId());
        // A store picked from the map is saved as a pickup that is not deferred, together with the
        // chosen city.
        assertFalse(saved.getPickup().isDeferred());
        assertEquals("Córdoba", saved.getCity().getName());
    }

    // --- helpers ---

    /** The product page's "Comprar" opens the summary; its delivery card opens the delivery step. */
    private static ActivityController<DeliveryActivity> openDeliveryController(String xid) throws Exception {
        // ShopFixture.server() is called before any screen is built, so the app's requests go to
        // the fixture's server.
        ShopFixture.server();
        // The cart is set up as the product page's "Comprar" sets it up: this xid, "C" + xid as
        // the second argument, quantity 1, and null as the last argument.
        CartSetup setup = CartSetup.fromProductDetail(xid, "C" + xid, 1, null);
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class)
                .putExtra(StepActivity.EXTRA_CART_SETUP, setup).putExtra("EXTRA_CART_INITIALIZE", true)
                .putExtra(StepActivity.EXTRA_CHECKOUT, new CheckoutForm(setup));
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, buy).setup().get();
        // The summary's delivery card is clicked only after its detail drawer exists, which is the
        // sign used here that the summary has loaded.
        waitFor(() -> summary.getDetailDrawer() != null);
        summary.findViewById(R.id.fDeliverySummaryCard).findViewById(R.id.rlActionableLayout).performClick();
        ActivityController<DeliveryActivity> controller = Robolectric.buildActivity(DeliveryActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup();
        // The same wait applies to the delivery step before the controller is returned to the
        // test.
        waitFor(() -> controller.get().getDetailDrawer() != null);
        return controller;
    }

    private static DeliveryActivity openDelivery(String xid) throws Exception {
        return openDeliveryController(xid).get();
    }

    /** Types into the city field and taps the first suggestion, then waits for the options. */
    private static void pickCity(DeliveryActivity delivery, String text) throws Exception {
        // The typed text must narrow the suggestions to exactly one city, or the wait below never
        // ends.
        AutoCompleteTextView location = delivery.findViewById(R.id.actvLocation);
        location.setText(text);
        // The suggestion count is read only once the location progress bar is hidden, so it is a
        // loaded result and not an earlier one.
        waitFor(() -> location.getAdapter().getCount() == 1 && !delivery.findViewById(R.id.pbLocation).isShown());
        location.showDropDown();
        // AutoCompleteTextView keeps its dropdown in the private field mPopup. Clicking row 0 of
        // its list selects the suggestion as a user tap would, which typing alone does not do.
        ListPopupWindow popup = ReflectionHelpers.getField(location, "mPopup");
        popup.getListView().performItemClick(new View(delivery), 0, 0);
        // After a city is chosen, the step loads its fulfillment. The wait ends when loading is
        // hidden and either the options or the no-options message is showing.
        waitFor(() -> !delivery.findViewById(R.id.llFulfillmentLoading).isShown()
                && (delivery.findViewById(R.id.llFulfillmentContainer).isShown() || delivery.findViewById(R.id.tvNoOptions).isShown()));
    }

    private static ShippingActivity openShipping(DeliveryActivity delivery) throws Exception {
        // The Intent is taken off the delivery step's started queue, so each call needs a fresh
        // start from a row click.
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class, shadowOf(delivery).getNextStartedActivity()).setup().get();
        waitFor(() -> shipping.getDetailDrawer() != null);
        return shipping;
    }

    private static void fillAddress(Activity shipping, String street, String number, String zip, String area, String phone) {
        type(shipping, R.id.etAddressStreet, street);
        type(shipping, R.id.etAddressNumber, number);
        type(shipping, R.id.etAddressZipCode, zip);
        type(shipping, R.id.etPhoneArea, area);
        type(shipping, R.id.etPhoneNumber, phone);
    }

    /** The delivery of the form a step hands back with RESULT_OK. */
    private static Delivery savedDelivery(Activity step) {
        // Reading a saved delivery asserts RESULT_OK first, so a refused or cancelled step fails
        // here and not on a missing extra.
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        return ((CheckoutForm) shadowOf(step).getResultIntent().getParcelableExtra(StepActivity.EXTRA_CHECKOUT)).getDelivery();
    }

    private static List<Pickup> toMapPickups(Intent toMap) {
        // These are the pickups the map was started with, in the same order that the map's pager
        // indexes.
        return toMap.getParcelableArrayListExtra(PickupMapSelectionActivity.EXTRA_PICKUPS);
    }

    /** The child screen closes and the parent gets its result, as Android hands it back. */
    private static void returnTo(ActivityController<? extends Activity> parent, Intent request, Activity child) {
        // The child must already be finishing, which means it set its result itself.
        assertTrue(child.isFinishing());
        // Pausing the parent before receiveResult and resuming it after follows the lifecycle the
        // parent goes through while the child is in front, so its resume logic runs after the
        // result.
        parent.pause();
        shadowOf(parent.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
    }

    private static List<String> shown(Activity activity) {
        // Collects the texts of the whole window, starting from the decor view.
        return shownTexts(activity.getWindow().getDecorView());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(View view) {
        // Dispatches only an ACTION_UP at (0,0), with no ACTION_DOWN before it; the tests rely on
        // the picker fields opening on that event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}

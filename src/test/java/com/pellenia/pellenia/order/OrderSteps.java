/*
 * Runs a checkout end to end in Robolectric, the way a user would. buy() starts SummaryActivity
 * with a fresh CartSetup and CheckoutForm. Each step taps its summary card, records the started
 * intent in `started`, builds the step activity from it, fills the views and presses Continue,
 * then returnFrom hands the result back through pause, receiveResult and resume. The delivery step
 * is not driven through its screens: deliver edits the form from the card's intent with server
 * data. await turns asynchronous ServiceCallback calls into blocking returns by polling
 * ShopFixture.waitFor. buy must come first, and each result must follow the openCard that set
 * `started`.
 */
package com.pellenia.pellenia.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.checkout.CartDetailActivity;
import com.pellenia.pellenia.activities.checkout.OwnerInformationActivity;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.SummaryActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Schedule;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.models.checkout.network.ShippingDate;
import com.pellenia.pellenia.models.checkout.network.ShippingHourRange;
import com.pellenia.pellenia.network.CitiesService;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A checkout as a user runs it: the summary started as the product page's Buy starts it, each step
 * opened from its summary card and its result handed back. The delivery step's screens belong to
 * another part: their result is built with the setters those screens use, on the server's data.
 */
final class OrderSteps {

    /**
     * Drives the summary's lifecycle; returnFrom pauses and resumes through it.
     */
    final ActivityController<SummaryActivity> controller;
    /**
     * The same SummaryActivity instance for the whole run; cards, the Continue button and the
     * started intents are all read from it.
     */
    final SummaryActivity summary;
    /** The step last opened from the summary. */
    Intent started;

    /**
     * Only buy() constructs this, after the controller has been set up.
     */
    private OrderSteps(ActivityController<SummaryActivity> controller) {
        this.controller = controller;
        this.summary = controller.get();
    }

    /** Starts the summary as ProductActivity's Buy does and waits for the cart. */
    static OrderSteps buy(String xid, int quantity) throws Exception {
        // The fixture server must run before the activity starts, because the summary asks for its
        // cart as soon as it is created.
        ShopFixture.server();
        CartSetup setup = CartSetup.fromProductDetail(xid, null, quantity, null);
        // The same setup goes in both as the cart setup extra and inside the new form, and
        // EXTRA_CART_INITIALIZE asks the summary to start the cart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class).putExtra("EXTRA_CART_SETUP", setup)
                .putExtra("EXTRA_CART_INITIALIZE", true).putExtra("EXTRA_CHECKOUT", new CheckoutForm(setup));
        OrderSteps steps = new OrderSteps(Robolectric.buildActivity(SummaryActivity.class, intent).setup());
        // The summary's detail drawer is only set once the cart answer has been handled, so this
        // waits for the cart before any step is opened.
        ShopFixture.waitFor(() -> steps.summary.getDetailDrawer() != null);
        return steps;
    }

    /** Taps a summary card (R.id.fDeliverySummaryCard...) and returns the step it opens. */
    Intent openCard(int card) {
        // The click goes to the card's inner actionable layout, not to the card view itself.
        summary.findViewById(card).findViewById(R.id.rlActionableLayout).performClick();
        // getNextStartedActivity consumes the intent, so the next call sees only activities
        // started later.
        return started = shadowOf(summary).getNextStartedActivity();
    }

    /** The texts of a summary card. */
    List<String> card(int card) {
        return ShopFixture.shownTexts(summary.findViewById(card));
    }

    /** Hands the finished step's result back to the summary, which then resumes. */
    void returnFrom(Activity step) {
        // A step that did not call finish() has no result to hand back, so this fails early.
        assertTrue(step.isFinishing());
        returnFrom(shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    private void returnFrom(int code, Intent result) {
        // Pausing before delivering the result and resuming after follows Android's order when a
        // started activity returns: the result arrives, then onResume runs.
        controller.pause();
        shadowOf(summary).receiveResult(started, code, result);
        controller.resume();
    }

    /** Delivery step: pickup at the city's store, as DeliveryActivity and PickupMapSelectionActivity save it. */
    void pickUpAt(String cityQuery, String store) throws Exception {
        deliver(cityQuery, store, null, null);
    }

    /** Delivery step: shipping to the address, first slot, as DeliveryActivity and ShippingActivity save it. */
    void shipTo(String cityQuery, String street, String number) throws Exception {
        deliver(cityQuery, null, street, number);
    }

    /**
     * A null store skips the pickup choice, and a null street skips shipping. The form is taken
     * from the delivery card's intent, so the edits land on the copy the delivery step would have
     * been given.
     */
    private void deliver(String cityQuery, String store, String street, String number) throws Exception {
        CheckoutForm form = openCard(R.id.fDeliverySummaryCard).getParcelableExtra("EXTRA_CHECKOUT");
        String base = AppPreferences.getBaseServiceUrl(summary);
        // Takes the first city the search returns; an empty answer throws here.
        City city = OrderSteps.<List<City>>await(callback -> new CitiesService(base).getCities(cityQuery, callback)).get(0);
        // The fulfillment options are asked for with the chosen city's id and coordinates.
        Fulfillment fulfillment = await(callback -> new CartService(summary, base).getFulfillment(city.getId(), city.getLatitude(), city.getLongitude(), callback));
        Delivery delivery = form.getDelivery();
        delivery.setCity(city);
        delivery.setLocation(city.getLabel());
        // Every pickup is compared by exact store name; equals(null) is false, so a null store
        // picks none and the type stays unchanged.
        for (Pickup pickup : fulfillment.getPickupStores()) {
            if (pickup.getStore().getName().equals(store)) {
                delivery.setType(Delivery.DeliveryType.PICKUP);
                delivery.getPickup().setStore(pickup.getStore(), pickup.isDeferred(), pickup.getDate());
            }
        }
        if (street != null) {
            // The shipping cost, date and slot all come from the server's fulfillment, while the
            // zip code and phone are fixed test values.
            delivery.getShipping().setCost(fulfillment.getShipping().getCost());
            Address address = delivery.getShipping().getAddress();
            address.setStreet(street);
            address.setNumber(number);
            address.setZipCode("1425");
            address.setPhoneArea("11");
            address.setPhoneNumber("45678901");
            // Always the first date and its first hour range; an empty list would throw.
            ShippingDate date = fulfillment.getShipping().getDates().get(0);
            ShippingHourRange slot = date.getHours().get(0);
            Schedule schedule = delivery.getShipping().getSchedule();
            schedule.setSchedule(slot.getFrom(), slot.getTo(), slot.getCalendarType(), slot.getCalendarId());
            // The date and time texts are built with the same patterns and string resource as the
            // visible schedule.
            schedule.setDate(DateUtils.dateFormat(date.getFrom(), "EEEE dd 'de' MMMM"));
            schedule.setTime(summary.getString(R.string.checkout_delivery_schedule_time_dialog_item_format,
                    DateUtils.dateFormat(slot.getFrom(), "HH:mm"), DateUtils.dateFormat(slot.getTo(), "HH:mm")));
            // SHIPPING is set after the pickup loop, so it wins if both a store and a street were
            // given.
            delivery.setType(Delivery.DeliveryType.SHIPPING);
        }
        // The delivery is marked complete before it is returned with RESULT_OK as the delivery
        // step would do.
        delivery.setCompleted(true);
        returnFrom(Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHECKOUT", form));
    }

    /** Opens the step of the summary card and waits for its cart. */
    <A extends CartDetailActivity> A open(int card, Class<A> type) throws Exception {
        // The step is built from the intent the card just started, so it gets the summary's form
        // and `started` matches for returnFrom.
        A step = Robolectric.buildActivity(type, openCard(card)).setup().get();
        ShopFixture.waitFor(() -> step.getDetailDrawer() != null);
        return step;
    }

    PaymentActivity openPayment() throws Exception {
        PaymentActivity payment = open(R.id.fPaymentSummaryCard, PaymentActivity.class);
        // The payment lists fill in after the card data arrives, so this waits until at least one
        // card row is shown.
        ShopFixture.waitFor(() -> !rows(payment, R.id.llCardItemsContainer).isEmpty());
        return payment;
    }

    /** Payment step run through: the card, bank and installments rows with these titles, then Save. */
    void pay(String card, String bank, String installments) throws Exception {
        PaymentActivity payment = openPayment();
        // The card, bank and installment rows are picked in this order; each pick fails and lists
        // the current rows if the title is missing.
        pick(payment, R.id.llCardItemsContainer, card);
        pick(payment, R.id.llPaymentMethodItemsContainer, bank);
        pick(payment, R.id.llInstallmentItemsContainer, installments);
        payment.findViewById(R.id.bContinue).performClick();
        returnFrom(payment);
    }

    /** The texts of each row of a list (cards, banks, installments). */
    static List<String> rows(Activity activity, int list) {
        List<String> rows = new ArrayList<>();
        ViewGroup group = (ViewGroup) activity.findViewById(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            // A row's shown texts are joined with " / " into one string per row.
            rows.add(String.join(" / ", ShopFixture.shownTexts(group.getChildAt(i))));
        }
        return rows;
    }

    /** Taps the row of the list that shows the text. */
    static void pick(Activity activity, int list, String text) {
        ViewGroup group = (ViewGroup) activity.findViewById(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            // A row matches only when one of its shown texts equals the wanted text exactly.
            if (ShopFixture.shownTexts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        // The message lists the rows that were there, to show what the screen actually offered.
        throw new AssertionError(text + " not in " + rows(activity, list));
    }

    /** Buyer step run through: Ana Pérez, invoice in Palermo unless the delivery address is reused, terms accepted. */
    void identify() throws Exception {
        OwnerInformationActivity owner = open(R.id.fBuyerInformationSummaryCard, OwnerInformationActivity.class);
        fillBuyer(owner, "ana@example.com");
        // The invoice fields are filled only when their container is shown, since the code here
        // treats a hidden container as the delivery address being reused.
        if (owner.findViewById(R.id.llInvoiceContainer).isShown()) {
            fillInvoice(owner, "Palerm", "Palermo, Ciudad de Buenos Aires");
        }
        ((CheckBox) owner.findViewById(R.id.cbTermsAndConds)).setChecked(true);
        // Continue must finish the activity for returnFrom's check to pass, which needs the form
        // above to be valid.
        owner.findViewById(R.id.bContinue).performClick();
        returnFrom(owner);
    }

    /** Ana Pérez, the email, DNI 30123456 from the dialog, female, born 15/01/1980 in the date picker. */
    static void fillBuyer(Activity owner, String email) {
        type(owner, R.id.etCardOwnerFirstName, "Ana");
        type(owner, R.id.etCardOwnerLastName, "Pérez");
        type(owner, R.id.etCardOwnerEmail, email);
        type(owner, R.id.etCardOwnerPhoneArea, "11");
        type(owner, R.id.etCardOwnerPhoneNumber, "43210000");
        // The document type field answers a touch rather than a click, so it gets a full down and
        // up tap.
        tap(owner.findViewById(R.id.etCardOwnerDocumentType));
        chooseInDialog("DNI");
        type(owner, R.id.etCardOwnerDocumentNumber, "30123456");
        owner.findViewById(R.id.rbFemale).performClick();
        tap(owner.findViewById(R.id.etCardOwnerBirthday));
        // The birthday field opens a DatePickerDialog; the date is set on it and confirmed with
        // the positive button.
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1980, 0, 15);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the date's listener has updated the form before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types part of the city and picks the suggestion with the label (null: none), then Av. Santa Fe 3253 and the rest. */
    static void fillInvoice(Activity owner, String typed, String label) throws Exception {
        AutoCompleteTextView location = (AutoCompleteTextView) owner.findViewById(R.id.actvAddressLocation);
        // Setting the text starts the adapter's filtering; the wait then lasts until at least one
        // suggestion exists.
        location.setText(typed);
        ShopFixture.waitFor(() -> location.getAdapter().getCount() > 0);
        // With a null label the typed text stays as it is and no suggestion is picked.
        if (label != null) {
            pickCity(owner, label);
        }
        type(owner, R.id.etAddressStreet, "Av. Santa Fe");
        type(owner, R.id.etAddressNumber, "3253");
        type(owner, R.id.etAddressZipCode, "1425");
        type(owner, R.id.etPhoneArea, "11");
        type(owner, R.id.etPhoneNumber, "43210000");
    }

    /** Opens the city suggestions and taps the one with the label. */
    static void pickCity(Activity owner, String label) {
        ((AutoCompleteTextView) owner.findViewById(R.id.actvAddressLocation)).showDropDown();
        // The dropdown lives in a popup window, not in the activity's views, so its ListView is
        // found in the latest popup's content.
        choose(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class), label);
    }

    /** Continue on the summary: the next screen, or null when an error shows at the top. */
    Intent placeOrder() throws Exception {
        // Continue either starts the next screen or shows the payment error, and the wait covers
        // both cases.
        summary.findViewById(R.id.bContinue).performClick();
        ShopFixture.waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null || summary.findViewById(R.id.tvPaymentError).isShown());
        // When the error shows, nothing was started, so this returns null and `started` becomes
        // null.
        return started = shadowOf(summary).getNextStartedActivity();
    }

    // --- small helpers ---

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap (down and up) on a view. */
    static void tap(View view) {
        // Both events share one timestamp and land at (1, 1) in the view, which is enough for the
        // view to take them as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps the option with the text in the latest dialog's list. */
    static void chooseInDialog(String text) {
        // The dialog's list is found by searching its decor view.
        choose(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), text);
    }

    private static void choose(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built through the adapter, so rows not yet laid out are checked as well;
            // the first TextView's text must match exactly.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(find(row, TextView.class).getText().toString())) {
                // The position is also passed as the row id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Thrown when no row matches.
        throw new AssertionError(text + " not offered");
    }

    /**
     * Depth-first search in pre-order; returns the view itself if it is of the type, the first
     * match among its descendants otherwise, and null when there is none.
     */
    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets a service call be written as a lambda that takes the callback await supplies.
     */
    interface Call<T> {
        void run(ServiceCallback<T> callback);
    }

    /** Runs an app service call and waits for its answer (Void calls: the answer is the call itself). */
    @SuppressWarnings("unchecked")
    static <T> T await(Call<T> call) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.run(new ServiceCallback<T>() {
            @Override
            public void onSuccess(T object) {
                // A null success is stored as the call object itself, so the wait can end; it is
                // turned back into null on return.
                answer.set(object != null ? object : call);
            }

            @Override
            public void onFailure(ServiceErrorType type, String message) {
                // A failure is kept as an AssertionError with the error type and message, so it
                // can be thrown on the test's thread.
                answer.set(new AssertionError(type + " " + message));
            }
        });
        // Polls until either callback has stored something.
        ShopFixture.waitFor(() -> answer.get() != null);
        if (answer.get() instanceof AssertionError) {
            throw (AssertionError) answer.get();
        }
        // A stored call object stands for a null success, and any other value is the answer.
        return answer.get() == call ? null : (T) answer.get();
    }
}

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.ShopFixture;
import com.pellenia.pellenia.activities.checkout.OwnerInformationActivity;
import com.pellenia.pellenia.activities.checkout.PaymentActivity;
import com.pellenia.pellenia.activities.checkout.SummaryActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.models.checkout.form.Schedule;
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
 * opened from its summary card and returned to the summary. The delivery step's screens belong to
 * another part; their result is built with the setters those screens use, on the server's data.
 */
final class OrderSteps {

    final ActivityController<SummaryActivity> controller;
    final SummaryActivity summary;

    private OrderSteps(ActivityController<SummaryActivity> controller) {
        this.controller = controller;
        this.summary = controller.get();
    }

    /** Starts the summary as ProductActivity's Buy does and waits for the cart. */
    static OrderSteps buy(String xid, int quantity) throws Exception {
        ShopFixture.server();
        CartSetup setup = CartSetup.fromProductDetail(xid, null, quantity, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class);
        intent.putExtra("EXTRA_CART_SETUP", setup);
        intent.putExtra("EXTRA_CART_INITIALIZE", true);
        intent.putExtra("EXTRA_CHECKOUT", new CheckoutForm(setup));
        final OrderSteps steps = new OrderSteps(Robolectric.buildActivity(SummaryActivity.class, intent).setup());
        ShopFixture.waitFor(() -> steps.summary.getDetailDrawer() != null);
        return steps;
    }

    /** Taps a summary card (R.id.fDeliverySummaryCard...) and returns the step it opens. */
    Intent openCard(int card) {
        summary.findViewById(card).findViewById(R.id.rlActionableLayout).performClick();
        return shadowOf(summary).getNextStartedActivity();
    }

    /** Hands a finished step's result back to the summary, which then resumes. */
    void returnFrom(Intent started, Activity step) {
        assertTrue(step.isFinishing());
        controller.pause();
        shadowOf(summary).receiveResult(started, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        controller.resume();
    }

    /** Delivery step: pickup at the named store of the city, as DeliveryActivity and PickupMapSelectionActivity save it. */
    void pickUpAt(String cityQuery, String storeName) throws Exception {
        Intent step = openCard(R.id.fDeliverySummaryCard);
        CheckoutForm form = step.getParcelableExtra("EXTRA_CHECKOUT");
        City city = city(cityQuery);
        Pickup chosen = null;
        for (Pickup pickup : fulfillment(city).getPickupStores()) {
            chosen = storeName.equals(pickup.getStore().getName()) ? pickup : chosen;
        }
        form.getDelivery().setCity(city);
        form.getDelivery().setLocation(city.getLabel());
        form.getDelivery().setType(Delivery.DeliveryType.PICKUP);
        form.getDelivery().getPickup().setStore(chosen.getStore(), chosen.isDeferred(), chosen.getDate());
        form.getDelivery().setCompleted(true);
        deliver(step, form);
    }

    /** Delivery step: shipping to an address in the city, first slot, as DeliveryActivity and ShippingActivity save it. */
    void shipTo(String cityQuery, String street, String number) throws Exception {
        Intent step = openCard(R.id.fDeliverySummaryCard);
        CheckoutForm form = step.getParcelableExtra("EXTRA_CHECKOUT");
        City city = city(cityQuery);
        Fulfillment fulfillment = fulfillment(city);
        form.getDelivery().setCity(city);
        form.getDelivery().setLocation(city.getLabel());
        form.getDelivery().getShipping().setCost(fulfillment.getShipping().getCost());
        Address address = form.getDelivery().getShipping().getAddress();
        address.setStreet(street);
        address.setNumber(number);
        address.setZipCode("1425");
        address.setPhoneArea("11");
        address.setPhoneNumber("45678901");
        ShippingDate date = fulfillment.getShipping().getDates().get(0);
        ShippingHourRange slot = date.getHours().get(0);
        Schedule schedule = form.getDelivery().getShipping().getSchedule();
        schedule.setSchedule(slot.getFrom(), slot.getTo(), slot.getCalendarType(), slot.getCalendarId());
        schedule.setDate(DateUtils.dateFormat(date.getFrom(), "EEEE dd 'de' MMMM"));
        schedule.setTime(summary.getString(R.string.checkout_delivery_schedule_time_dialog_item_format,
                DateUtils.dateFormat(slot.getFrom(), "HH:mm"), DateUtils.dateFormat(slot.getTo(), "HH:mm")));
        form.getDelivery().setType(Delivery.DeliveryType.SHIPPING);
        form.getDelivery().setCompleted(true);
        deliver(step, form);
    }

    private void deliver(Intent step, CheckoutForm form) {
        controller.pause();
        shadowOf(summary).receiveResult(step, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHECKOUT", form));
        controller.resume();
    }

    /** Opens the payment step from its card and waits for the cards. */
    PaymentStep openPayment() throws Exception {
        Intent started = openCard(R.id.fPaymentSummaryCard);
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        ShopFixture.waitFor(() -> ((ViewGroup) payment.findViewById(R.id.llCardItemsContainer)).getChildCount() > 0);
        return new PaymentStep(started, payment);
    }

    /** Payment step run through: the card, bank and installments rows with these titles, then Save. */
    void pay(String card, String bank, String installments) throws Exception {
        PaymentStep step = openPayment();
        step.pick(R.id.llCardItemsContainer, card);
        step.pick(R.id.llPaymentMethodItemsContainer, bank);
        step.pick(R.id.llInstallmentItemsContainer, installments);
        step.activity.findViewById(R.id.bContinue).performClick();
        returnFrom(step.started, step.activity);
    }

    static final class PaymentStep {
        final Intent started;
        final PaymentActivity activity;

        PaymentStep(Intent started, PaymentActivity activity) {
            this.started = started;
            this.activity = activity;
        }

        /** The shown texts of the rows of a list (cards, banks, installments). */
        List<String> rows(int container) {
            List<String> rows = new ArrayList<>();
            ViewGroup group = (ViewGroup) activity.findViewById(container);
            for (int i = 0; i < group.getChildCount(); i++) {
                rows.add(String.join(" / ", ShopFixture.shownTexts(group.getChildAt(i))));
            }
            return rows;
        }

        /** Taps the row whose texts contain the text. */
        void pick(int container, String text) {
            ViewGroup group = (ViewGroup) activity.findViewById(container);
            for (int i = 0; i < group.getChildCount(); i++) {
                if (ShopFixture.shownTexts(group.getChildAt(i)).contains(text)) {
                    group.getChildAt(i).performClick();
                    return;
                }
            }
            throw new AssertionError(text + " not in " + rows(container));
        }
    }

    /** Opens the buyer step from its card and waits for the cart. */
    Step<OwnerInformationActivity> openOwner() throws Exception {
        Intent started = openCard(R.id.fBuyerInformationSummaryCard);
        final OwnerInformationActivity owner = Robolectric.buildActivity(OwnerInformationActivity.class, started).setup().get();
        ShopFixture.waitFor(() -> owner.getDetailDrawer() != null);
        return new Step<>(started, owner);
    }

    static final class Step<A extends Activity> {
        final Intent started;
        final A activity;

        Step(Intent started, A activity) {
            this.started = started;
            this.activity = activity;
        }
    }

    /** Buyer step run through: Ana Pérez, DNI 30123456, born 15/01/1980, invoice in Palermo (unless the delivery address is reused), terms accepted. */
    void identify() throws Exception {
        Step<OwnerInformationActivity> step = openOwner();
        fillBuyer(step.activity, "Ana", "Pérez", "ana@example.com", "DNI", "30123456", 1980);
        if (step.activity.findViewById(R.id.llInvoiceContainer).isShown()) {
            fillInvoice(step.activity, "Palerm", "Palermo, Ciudad de Buenos Aires", "Av. Santa Fe", "3253");
        }
        ((android.widget.CheckBox) step.activity.findViewById(R.id.cbTermsAndConds)).setChecked(true);
        step.activity.findViewById(R.id.bContinue).performClick();
        returnFrom(step.started, step.activity);
    }

    static void fillBuyer(Activity owner, String first, String last, String email, String document, String number, int birthYear) {
        type(owner, R.id.etCardOwnerFirstName, first);
        type(owner, R.id.etCardOwnerLastName, last);
        type(owner, R.id.etCardOwnerEmail, email);
        type(owner, R.id.etCardOwnerPhoneArea, "11");
        type(owner, R.id.etCardOwnerPhoneNumber, "43210000");
        tap(owner.findViewById(R.id.etCardOwnerDocumentType));
        chooseInDialog(document);
        type(owner, R.id.etCardOwnerDocumentNumber, number);
        owner.findViewById(R.id.rbFemale).performClick();
        tap(owner.findViewById(R.id.etCardOwnerBirthday));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(birthYear, 0, 15);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types part of the city, picks the suggestion with the label (none: picks nothing), then the street and the rest. */
    static void fillInvoice(Activity owner, String typed, String label, String street, String number) throws Exception {
        final AutoCompleteTextView location = (AutoCompleteTextView) owner.findViewById(R.id.actvAddressLocation);
        location.setText(typed);
        ShopFixture.waitFor(() -> location.getAdapter().getCount() > 0);
        if (label != null) {
            pickCity(owner, label);
        }
        type(owner, R.id.etAddressStreet, street);
        type(owner, R.id.etAddressNumber, number);
        type(owner, R.id.etAddressZipCode, "1425");
        type(owner, R.id.etPhoneArea, "11");
        type(owner, R.id.etPhoneNumber, "43210000");
    }

    /** Opens the city suggestions and taps the one with the label. */
    static void pickCity(Activity owner, String label) {
        ((AutoCompleteTextView) owner.findViewById(R.id.actvAddressLocation)).showDropDown();
        ListView suggestions = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < suggestions.getCount(); i++) {
            View row = suggestions.getAdapter().getView(i, null, suggestions);
            if (label.equals(find(row, TextView.class).getText().toString())) {
                suggestions.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label + " not suggested");
    }

    /** Continue on the summary: waits for the next screen or the error at the top. */
    Intent placeOrder() throws Exception {
        summary.findViewById(R.id.bContinue).performClick();
        ShopFixture.waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null || summary.findViewById(R.id.tvPaymentError).isShown());
        return shadowOf(summary).getNextStartedActivity();
    }

    // --- small helpers ---

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap (down and up) on a view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps the option with the text in the list of the latest dialog. */
    static void chooseInDialog(String text) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(find(row, TextView.class).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the summary card (R.id.f...SummaryCard). */
    List<String> card(int card) {
        return ShopFixture.shownTexts(summary.findViewById(card));
    }

    private City city(String query) throws Exception {
        return OrderSteps.<List<City>>await(callback -> new CitiesService(base()).getCities(query, callback)).get(0);
    }

    private Fulfillment fulfillment(City city) throws Exception {
        return OrderSteps.<Fulfillment>await(callback -> new CartService(summary, base()).getFulfillment(city.getId(), city.getLatitude(), city.getLongitude(), callback));
    }

    private String base() {
        return AppPreferences.getBaseServiceUrl(summary);
    }

    interface Call<T> {
        void run(ServiceCallback<T> callback);
    }

    /** Runs an app service call and waits for its answer. */
    static <T> T await(Call<T> call) throws Exception {
        final AtomicReference<T> answer = new AtomicReference<>();
        call.run(new ServiceCallback<T>() {
            @Override
            public void onSuccess(T object) {
                answer.set(object);
            }

            @Override
            public void onFailure(ServiceErrorType type, String message) {
                throw new AssertionError(message);
            }
        });
        ShopFixture.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}

/*
 * Derives the delivery step's display state from two inputs: the Fulfillment, which holds the
 * pickup stores and the shipping zone and cost, and the Delivery, which is the user's choice.
 * Availability checks read only the fulfillment. The visibility and selection checks combine the
 * delivery type with that availability. Detail text is read from the delivery's nested pickup and
 * shipping objects. Option titles are assembled as HTML with a colored suffix and parsed into
 * Spanned.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.AddressUtils;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Schedule;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.Shipping;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.StringUtils;

public class DeliveryDetailDrawer implements DeliveryDetailDrawable {

    @NonNull
    private final Context context;
    private boolean showUnselectedLocationError = false;

    @Nullable
    private Fulfillment fulfillment;

    @Nullable
    private Delivery delivery;

    public DeliveryDetailDrawer(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public void setFulfillment(@Nullable final Fulfillment fulfillment) {
        this.fulfillment = fulfillment;
    }

    @Override
    public void setDelivery(@Nullable final Delivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public boolean isPickupAvailable() {
        return fulfillment != null && CollectionUtils.isNotEmpty(fulfillment.getPickupStores());
    }

    @Override
    public boolean isShippingAvailable() {
        // Shipping counts as available only when the zone type equals "OK", ignoring case. Any
        // other zone type, or a missing shipping, means unavailable.
        return getShipping() != null && "OK".equalsIgnoreCase(getShipping().getZoneType());
    }

    @Override
    public boolean shouldShowDeliverySelection() {
        // The selection is shown whenever a fulfillment is set, even one with no options. In that
        // case shouldShowNoOptionMessage is also true.
        return fulfillment != null;
    }

    @Override
    public boolean shouldShowShippingView() {
        // The shipping detail needs both the SHIPPING choice and a currently available shipping
        // zone.
        return delivery != null && delivery.getType() == Delivery.DeliveryType.SHIPPING && isShippingAvailable();
    }

    @Override
    public boolean shouldShowPickupView() {
        return delivery != null && delivery.getType() == Delivery.DeliveryType.PICKUP && isPickupAvailable();
    }

    @Override
    public boolean isPickupTheOnlyAvailableOption() {
        return isPickupAvailable() && !isShippingAvailable();
    }

    @Override
    public boolean isShippingTheOnlyAvailableOption() {
        return isShippingAvailable() && !isPickupAvailable();
    }

    @NonNull
    @Override
    public Spanned getPickupOptionTitle() {
        final String pickupTitleFormat = isPickupTheOnlyAvailableOption()
                ? context.getString(R.string.checkout_delivery_pickup_option_only)
                : context.getString(R.string.checkout_delivery_pickup_option);

        // A fixed green label is appended to the localized prefix, and the result is parsed as
        // HTML into a Spanned.
        return Html.fromHtml(pickupTitleFormat + " <font color=\"#5bbe4b\">¡Gratis!</font>");
    }

    @NonNull
    @Override
    public Spanned getShippingOptionTitle() {
        // The formatted cost is passed to the format string and is also appended below in orange.
        final String shippingTitleFormat = isShippingTheOnlyAvailableOption()
                ? context.getString(R.string.checkout_delivery_shipping_option_only, getShippingCost())
                : context.getString(R.string.checkout_delivery_shipping_option, getShippingCost());

        return Html.fromHtml(shippingTitleFormat + " <font color=\"#f19f15\">" + getShippingCost() + "</font>");
    }

    public String getShippingCost() {
        final String shippingCost =
                getShipping() != null ? StringUtils.pelleniaPrice(getShipping().getCost()) : null;

        // Returns null when there is no shipping or when the formatted price is empty. Otherwise
        // the price is wrapped in the plus-cost format.
        return StringUtils.isNotEmpty(shippingCost)
                ? context.getResources().getString(R.string.checkout_delivery_shipping_cost_plus_format, shippingCost)
                : null;
    }

    @Override
    public boolean shouldShowNoOptionMessage() {
        // Message shown only when a fulfillment exists but neither pickup nor shipping is
        // available.
        return fulfillment != null && !isPickupAvailable() && !isShippingAvailable();
    }

    @Override
    public void setShowUnselectedLocationError(final boolean showUnselectedLocationError) {
        this.showUnselectedLocationError = showUnselectedLocationError;
    }

    @Override
    public boolean shouldShowUnselectedLocationError() {
        return showUnselectedLocationError;
    }

    @Override
    public boolean shouldShowShippingOptionAsSelected() {
        return delivery != null && delivery.getType() == Delivery.DeliveryType.SHIPPING;
    }

    @Override
    public boolean shouldShowPickupOptionAsSelected() {
        // Unlike shipping, pickup shows as selected only once a store has been chosen.
        return delivery != null && delivery.getType() == Delivery.DeliveryType.PICKUP
                && delivery.getPickup().getStore() != null;
    }

    @Nullable
    @Override
    public String getPickupStoreName() {
        return delivery != null ? delivery.getPickup().getStoreName() : null;
    }

    @Nullable
    @Override
    public String getPickupStoreAddress() {
        return delivery != null ? delivery.getPickup().getStoreAddress() : null;
    }

    @Nullable
    @Override
    public String getPickupSchedules() {
        return delivery != null ? delivery.getPickup().getOpenTime() : null;
    }

    @Nullable
    @Override
    public String getPickupAvailability() {
        final String pickupAvailability;

        // There are three cases. A deferred pickup with a date gives a formatted date in the
        // scheduled format. A pickup that is not deferred gives the available-today text. A
        // deferred pickup without a date, or no delivery, gives null.
        if (delivery != null && delivery.getPickup().isDeferred() && delivery.getPickup().getDate() != null) {
            final String pickupDate = DateUtils.dateFormat(delivery.getPickup().getDate(),
                    "dd 'de' MMM 'a las' HH:mm 'Hs'");
            pickupAvailability = context.getResources().getString(R.string.map_pickup_schedule_format, pickupDate);

        } else {
            pickupAvailability = delivery != null && !delivery.getPickup().isDeferred()
                    ? context.getResources().getString(R.string.map_pickup_schedule_format_available_today)
                    : null;
        }

        return pickupAvailability;
    }

    @ColorInt
    @Override
    public int getPickupAvailabilityColor() {
        // Green only for a pickup that is not deferred. A deferred pickup or a null delivery gets
        // yellow.
        return delivery != null && !delivery.getPickup().isDeferred()
                ? ContextCompat.getColor(context, R.color.checkout_delivery_pickup_button_text_selector_green)
                : ContextCompat.getColor(context, R.color.yellow100);
    }

    @Nullable
    @Override
    public String getShippingAddress() {
        return delivery != null ? AddressUtils.readableAddress(delivery.getShipping().getAddress(),
                delivery.getLocation(), false) : null;
    }

    @Nullable
    @Override
    public String getShippingPhone() {
        return delivery != null ? AddressUtils.readablePhone(delivery.getShipping().getAddress()) : null;
    }

    @Nullable
    @Override
    public String getShippingSchedule() {
        if (delivery != null) {
            final Schedule schedule = delivery.getShipping().getSchedule();
            // Both date and time must be present. They are joined as "date - time", and otherwise
            // the result is null.
            return StringUtils.isNotEmpty(schedule.getDate()) && StringUtils.isNotEmpty(schedule.getTime())
                    ? schedule.getDate() + " - " + schedule.getTime() : null;
        }
        return null;
    }


    @Nullable
    private Shipping getShipping() {
        return fulfillment != null ? fulfillment.getShipping() : null;
    }

}

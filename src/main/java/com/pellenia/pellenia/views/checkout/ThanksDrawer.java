/*
 * Supplies the confirmation screen from a finished CheckoutForm and the sale id, both fixed at
 * construction. Most getters read straight from the form's delivery, cart setup or payment.
 * Payment title and description are delegated to a PaymentSummaryDrawer that the constructor gives
 * the form's payment. Pickup getters read delivery.getPickup and shipping getters read
 * delivery.getShipping, and shouldShowPickupStore reports whether the delivery type is PICKUP.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.AddressUtils;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Schedule;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;

/**
 * Maneja la informacion necesaria para Form / View
 */
public class ThanksDrawer implements ThanksDrawable {

    @NonNull
    private final Context context;
    @NonNull
    private final CheckoutForm checkoutForm;
    private PaymentSummaryDrawable paymentSummaryDrawable;
    /**
     * Returned unchanged as the reference number.
     */
    private final long saleId;

    public ThanksDrawer(@NonNull final Context context,
                        final long saleId,
                        @NonNull final CheckoutForm checkoutForm) {
        this.context = context;
        this.checkoutForm = checkoutForm;
        this.saleId = saleId;
        paymentSummaryDrawable = new PaymentSummaryDrawer(context);
        // Set here so the payment getters have data from their first call.
        paymentSummaryDrawable.setPayment(checkoutForm.getPayment());
    }

    @Override
    public long getReferenceNumber() {
        return saleId;
    }

    @Override
    public boolean shouldShowPickupStore() {
        return checkoutForm.getDeliveryType() == Delivery.DeliveryType.PICKUP;
    }

    @Override
    @Nullable
    public String getPaymentMethodTitle() {
        return paymentSummaryDrawable.getPaymentTitle();
    }

    @Override
    @Nullable
    public String getPaymentMethodDescription() {
        return paymentSummaryDrawable.getPaymentDescription();
    }

    @Override
    @Nullable
    public String getPickupStoreName() {
        return checkoutForm.getDelivery().getPickup().getStoreName();
    }

    @Override
    @Nullable
    public String getPickupStoreAddress() {
        return checkoutForm.getDelivery().getPickup().getStoreAddress();
    }

    @Override
    @Nullable
    public String getPickupSchedule() {
        return checkoutForm.getDelivery().getPickup().getOpenTime();
    }

    @Override
    @Nullable
    public String getPickupDeferredText() {
        String format = null;
        // Text exists only for a deferred pickup with a date. The date is formatted as day, short
        // month and 24-hour time with the literals de, a las and Hs, then placed in the pickup
        // schedule format.
        if (shouldShowDeferredText() &&  checkoutForm.getDelivery().getPickup().getDate() != null) {
            format = context.getResources().getString(R.string.map_pickup_schedule_format,
                    DateUtils.dateFormat(checkoutForm.getDelivery().getPickup().getDate(), "dd 'de' MMM 'a las' HH:mm 'Hs'"));
        }
        return format;
    }

    @Nullable
    @Override
    public LatLng getPickupCoordinates() {
        // Null when the pickup has no store, otherwise the store's map position.
        return checkoutForm.getDelivery().getPickup().getStore() != null ? checkoutForm.getDelivery().getPickup().getStore().getPosition() : null;
    }

    @Override
    @Nullable
    public String getShippingAddress() {
        final Address address = checkoutForm.getDelivery().getShipping().getAddress();
        // The delivery location is passed as extra info alongside the shipping address.
        final String extraInfo = checkoutForm.getDelivery().getLocation();
        return AddressUtils.readableAddress(address, extraInfo, false);
    }

    @Override
    @Nullable
    public String getShippingPhone() {
        final Address address = checkoutForm.getDelivery().getShipping().getAddress();
        return AddressUtils.readablePhone(address);
    }

    @Override
    public boolean shouldShowDeferredText() {
        // Requires both the deferred flag and a date, the same test getPickupDeferredText applies
        // before formatting.
        return (checkoutForm.getDelivery().getPickup().isDeferred() && checkoutForm.getDelivery().getPickup().getDate() != null);
    }

    @Override
    @Nullable
    public String getShippingDate() {
        final Schedule schedule = checkoutForm.getDelivery().getShipping().getSchedule();
        // Needs both date and time text; with either empty, no schedule line is produced.
        return StringUtils.isNotEmpty(schedule.getDate()) && StringUtils.isNotEmpty(schedule.getTime()) ?
                context.getResources().getString(R.string.checkout_summary_delivery_shipping_schedule, schedule.getDate(), schedule.getTime()) : null;
    }

    @Override
    @Nullable
    public String getProductName() {
        return checkoutForm.getCartSetup().getProductDescription();
    }

    @Override
    @Nullable
    public String getProductQuantityText() {
        // The cart quantity is the single argument of the quantity string.
        return context.getString(R.string.checkout_thanks_product_quantity, checkoutForm.getCartSetup().getQuantity());
    }

    @Override
    @Nullable
    public String getCouponId() {
        return checkoutForm.getCartSetup().getCouponId();
    }

    @Override
    @Nullable
    public String getImageUrl() {
        return checkoutForm.getCartSetup().getProductImageUrl();
    }

    @Override
    @Nullable
    public Integer getImageMaxWidth() {
        return checkoutForm.getCartSetup().getProductImageMaxWidth();
    }

    @Override
    @Nullable
    public String getPaymentMethodSurcharge() {
        // Always builds the text, even when the surcharge is zero;
        // shouldShowPaymentMethodSurcharge is the separate flag for showing it.
        return context.getString(R.string.checkout_form_summary_payment_light_description,
                StringUtils.pelleniaPrice(checkoutForm.getPayment().getSurcharge()));
    }

    @Override
    public boolean shouldShowPaymentMethodSurcharge() {
        // compareTo ignores scale, so 0.00 counts as zero and hides the surcharge. Only strictly
        // positive amounts show, so 150.50 compares greater and is shown.
        return checkoutForm.getPayment().getSurcharge().compareTo(BigDecimal.ZERO) > 0;
    }
}

/*
 * Read-only data the order confirmation screen needs: reference number, payment method texts and
 * surcharge, pickup store details or shipping address and date, and product info with image. The
 * should-methods tell the view which optional blocks to show. ThanksDrawer implements it.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public interface ThanksDrawable {

    /**
     * ThanksDrawer returns the sale id here.
     */
    long getReferenceNumber();

    boolean shouldShowPickupStore();

    @Nullable
    String getPaymentMethodTitle();

    @Nullable
    String getPaymentMethodDescription();

    @Nullable
    String getPickupStoreName();

    @Nullable
    String getPickupStoreAddress();

    @Nullable
    String getPickupSchedule();

    @Nullable
    String getPickupDeferredText();

    @Nullable
    LatLng getPickupCoordinates();

    @Nullable
    String getShippingAddress();

    @Nullable
    String getShippingPhone();

    boolean shouldShowDeferredText();

    @Nullable
    String getShippingDate();

    @Nullable
    String getProductName();

    @Nullable
    String getProductQuantityText();

    @Nullable
    String getCouponId();

    @Nullable
    Integer getImageMaxWidth();

    @Nullable
    String getImageUrl();

    @Nullable
    String getPaymentMethodSurcharge();

    boolean shouldShowPaymentMethodSurcharge();
}

/*
 * Holds the data of one completed sale for tracking: the sale id, revenue and shipping cost as
 * BigDecimal amounts, an optional coupon code and the purchased products. All values are set once
 * in the constructor and read through getters; there are no setters.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.List;

public class TrackingPurchase {

    private String saleId;
    private BigDecimal revenueInARS;
    private BigDecimal shippingCostInARS;
    private String couponCode;

    private List<TrackingProduct> trackingProducts;

    public TrackingPurchase(@NonNull String saleId, @NonNull BigDecimal revenueInARS,
                            @NonNull BigDecimal shippingCostInARS,
                            @Nullable String couponCode,
                            @NonNull List<TrackingProduct> trackingProducts) {

        this.saleId = saleId;
        this.revenueInARS = revenueInARS;
        this.shippingCostInARS = shippingCostInARS;
        this.couponCode = couponCode;
        // The caller's list is stored as given, so later changes to that list show through
        // getTrackingProducts.
        this.trackingProducts = trackingProducts;
    }

    @NonNull
    public String getSaleId() {
        return saleId;
    }

    @NonNull
    public BigDecimal getRevenueInARS() {
        return revenueInARS;
    }

    @NonNull
    public BigDecimal getShippingCostInARS() {
        return shippingCostInARS;
    }

    @Nullable
    public String getCouponCode() {
        return couponCode;
    }

    @NonNull
    public List<TrackingProduct> getTrackingProducts() {
        return trackingProducts;
    }

    @Override
    public String toString() {
        // A null coupon code prints as 'null' inside the quotes, because string concatenation
        // turns null into the text null.
        return "{" +
                "saleId='" + saleId + '\'' +
                ", revenueInARS=" + revenueInARS +
                ", shippingCostInARS=" + shippingCostInARS +
                ", couponCode='" + couponCode + '\'' +
                ", trackingProducts=" + trackingProducts +
                '}';
    }
}

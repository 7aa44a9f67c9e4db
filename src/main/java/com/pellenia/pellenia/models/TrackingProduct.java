/*
 * Holds one product line for tracking: SKU, name, category, quantity and a price in ARS. The
 * constructor's annotations require all five, and nothing in the class reassigns them.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

public class TrackingProduct {
    private String sku;
    private String name;
    private String category;
    /**
     * Quantity is a boxed Long and price a BigDecimal, so comparisons need equals or compareTo
     * rather than ==.
     */
    private Long quantity;
    private BigDecimal priceInARS;

    public TrackingProduct(@NonNull String sku, @NonNull String name, @NonNull String category, @NonNull Long quantity,
                           @NonNull BigDecimal priceInARS) {
        this.sku = sku;
        this.name = name;
        this.category = category;
        this.quantity = quantity;
        this.priceInARS = priceInARS;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getCategory() {
        return category;
    }

    @NonNull
    public BigDecimal getPriceInARS() {
        return priceInARS;
    }

    @NonNull
    public Long getQuantity() {
        return quantity;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        // The text lists price before quantity, unlike the constructor's argument order.
        return "TrackingProduct{" +
                "sku='" + sku + '\'' +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", priceInARS=" + priceInARS +
                ", quantity=" + quantity +
                '}';
    }
}

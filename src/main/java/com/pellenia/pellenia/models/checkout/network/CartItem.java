/*
 * Represents one cart line: a product, a quantity and an optional warranty. Its accessors reach
 * into the product and warranty and return null whenever either is missing, so callers can read
 * product fields without their own null checks. Only the quantity and warranty can change after
 * construction.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;

import java.math.BigDecimal;

public class CartItem {

    @Nullable
    private Product product;
    private int count;
    @Nullable
    private Warranty warranty;

    public CartItem(@Nullable Product product, int count, @Nullable Warranty warranty) {
        this.product = product;
        this.count = count;
        this.warranty = warranty;
    }

    @Nullable
    public Product getProduct() {
        return product;
    }

    public int getCount() {
        return count;
    }

    @Nullable
    public Warranty getWarranty() {
        return warranty;
    }

    public void setWarranty(@Nullable Warranty warranty) {
        this.warranty = warranty;
    }

    /**
     * The boxed argument is unboxed into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Follows two levels, the Warranty and the object its getWarranty() returns, and gives null if
     * either is missing. Otherwise it returns the inner object's xid.
     */
    @Nullable
    public String getWarrantyId() {
        return getWarranty() != null && getWarranty().getWarranty() != null ? getWarranty().getWarranty().getXid() : null;
    }

    /**
     * A missing product counts as not enabled for sale.
     */
    public boolean isProductEnabledForSale() {
        return getProduct() != null && getProduct().isEnabledForSale();
    }

    @Nullable
    public BigDecimal getWarrantyPrice() {
        return getWarranty() != null ? getWarranty().getPrice() : null;
    }

    @Nullable
    public String getProductId() {
        return getProduct() != null ? getProduct().getXid() : null;
    }

    @Nullable
    public String getProductDescription() {
        return getProduct() != null ? getProduct().getDescription() : null;
    }

    @Nullable
    public String getProductCatalogId() {
        return getProduct() != null ? getProduct().getCatalogId() : null;
    }

    @Nullable
    public String getProductImageUrl() {
        return getProduct() != null ? getProduct().getImageUrl() : null;
    }

    @Nullable
    public Integer getProductImageMaxWidth() {
        return getProduct() != null ? getProduct().getImageMaxWidth() : null;
    }

    @Nullable
    public BigDecimal getProductPrice() {
        return getProduct() != null ? getProduct().getPrice() : null;
    }

    @Nullable
    public String getProductCategory() {
        return getProduct() != null ? getProduct().getCategory() : null;
    }
}

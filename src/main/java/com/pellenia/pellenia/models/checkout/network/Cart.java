/*
 * Represents the shopping cart: its items, an optional coupon and a total price. Items and total
 * are fixed at construction, but the coupon can be set, removed and compared against a new code.
 * Coupon checks delegate to Coupon and treat a missing coupon as neither valid nor verified. The
 * cart also edits items in place, attaching a warranty to the first item or a catalog id to a
 * matching product.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class Cart {

    @Nullable
    private Coupon coupon;
    @Nullable
    private List<CartItem> items;
    @Nullable
    private BigDecimal totalPrice;

    public Cart(@Nullable List<CartItem> items, @Nullable Coupon coupon, @Nullable BigDecimal totalPrice) {
        this.items = items;
        this.coupon = coupon;
        this.totalPrice = totalPrice;
    }

    @NonNull
    public List<CartItem> getItems() {
        return CollectionUtils.safeList(items);
    }

    @Nullable
    public Coupon getCoupon() {
        return coupon;
    }

    public String getCouponId() {
        return getCoupon() != null ? getCoupon().getId() : null;
    }

    @Nullable
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setCoupon(@Nullable Coupon coupon) {
        this.coupon = coupon;
    }

    public void removeCoupon() {
        coupon = null;
    }

    /**
     * With no current coupon id, a replace is needed only when the new code is non-empty.
     * Otherwise a replace is needed when the codes differ or the current coupon is unverified. For
     * example, a verified current coupon A against A gives false, against B or null gives true,
     * and an unverified A against A gives true.
     */
    public boolean shouldReplaceCoupon(String updateCoupon) {
        return getCouponId() == null ?
                StringUtils.isNotEmpty(updateCoupon) :
                !getCouponId().equals(updateCoupon) || (coupon != null && !coupon.isVerified());
    }

    @Nullable
    public BigDecimal getCouponDiscount() {
        return getCoupon() != null ? getCoupon().getDiscount() : null;
    }

    public boolean isCouponValid() {
        return getCoupon() != null && getCoupon().isValid();
    }

    public boolean isCouponVerified() {
        return getCoupon() != null && getCoupon().isVerified();
    }

    /**
     * Only the first item receives the warranty, and an empty cart is left unchanged.
     */
    public void setWarranty(@Nullable Warranty warranty) {
        if (CollectionUtils.isNotEmpty(getItems())) {
            getItems().get(0).setWarranty(warranty);
        }
    }

    /**
     * Matches the xid ignoring case and stops at the first hit, so later items with the same xid
     * are left unchanged. Items with no product are skipped.
     */
    public void setCatalogIdForXid(@NonNull String productXid, @Nullable String catalogId) {
        for (CartItem cartItem : getItems()) {
            Product product = cartItem.getProduct();
            if (product != null && productXid.equalsIgnoreCase(product.getXid())) {
                product.setCatalogId(catalogId);
                break;
            }
        }
    }
}

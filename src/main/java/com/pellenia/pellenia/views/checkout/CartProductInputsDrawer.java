/*
 * Holds the editable state of the cart step: the quantity range, the warranties offered for the
 * current product and the chosen one, the coupon display state, and per-field update-error flags.
 * setCart replaces the cart and clears both error flags. setWarranties should follow setCart,
 * because it filters warranties by the first item's product id and writes the chosen warranty
 * straight into that item. Quantities are the fixed inclusive range min to max, built once and
 * cached.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.models.checkout.network.ProductWarranty;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartProductInputsDrawer {

    @Nullable
    private Cart cart;

    @NonNull
    private final Context context;

    @Nullable
    private List<Warranty> warranties;

    @Nullable
    private List<Integer> quantities;

    /**
     * Inclusive bounds for the quantity list and the floor for getSelectedQuantity.
     */
    private final int minProductCount;
    private final int maxProductCount;

    private boolean warrantyUpdateError;
    private boolean countUpdateError;

    public CartProductInputsDrawer(@NonNull final Context context,
                                   final int minProductCount, final int maxProductCount) {
        this.context = context;
        this.minProductCount = minProductCount;
        this.maxProductCount = maxProductCount;
    }

    public void setCart(@Nullable final Cart cart) {
        this.cart = cart;

        // Error flags belong to the previous cart's update attempts, so a new cart starts with
        // none shown.
        countUpdateError = false;
        warrantyUpdateError = false;
    }

    public void setWarranties(@Nullable final List<ProductWarranty> allWarranties,
                              @Nullable final String warrantyId) {
        // Filtering must come first, because selectWarranty searches the list stored here.
        warranties = getWarrantiesForCurrentProduct(allWarranties);
        selectWarranty(warrantyId);
    }

    private void selectWarranty(@Nullable final String warrantyId) {
        if (getItem() != null) {
            final Warranty warranty;

            // With an id, the warranty is searched in the filtered list, ignoring case.
            if (StringUtils.isNotEmpty(warrantyId)) {
                warranty =  CollectionUtils.findFirstThatMatches(getWarranties(), new CollectionUtils.Finder<Warranty>() {
                    @Override
                    public boolean find(@NonNull Warranty item) {
                        return warrantyId.equalsIgnoreCase(item.getWarrantyId());
                    }
                });

            } else if (CollectionUtils.isNotEmpty(warranties)) {
                // With no id but warranties on offer, the shared factory instance marks the item.
                // CartProductDetailDrawer then shows the warranty but hides its action.
                warranty = Warranty.factoryInstance();

            } else {
                // With no warranties for the product, the item's warranty is cleared, so
                // CartProductDetailDrawer.shouldShowWarranty becomes false.
                warranty = null;
            }

            // This mutates the cart item itself, so anyone holding the same cart sees the new
            // warranty.
            getItem().setWarranty(warranty);
        }
    }

    @Nullable
    public String getCoupon() {
        return cart != null && cart.getCoupon() != null ? cart.getCoupon().getId() : null;
    }

    @Nullable
    public String getCouponDiscount() {
        // Only a strictly positive discount is formatted. Null, zero or negative discounts give
        // null.
        return cart != null && cart.getCouponDiscount() != null && cart.getCouponDiscount().compareTo(BigDecimal.ZERO) > 0
                ? StringUtils.pelleniaPrice(cart.getCouponDiscount()) : null;
    }

    @Nullable
    public Warranty getSelectedWarranty() {
        return getItem() != null ? getItem().getWarranty() : null;
    }

    private List<Warranty> getWarrantiesForCurrentProduct(final List<ProductWarranty> allWarranties) {
        // Without an item the id is null, and equalsIgnoreCase(null) is false, so no entry matches
        // and the result is an empty list.
        final String currentProductId = getItem() != null ? getItem().getProductId() : null;
        for (ProductWarranty warranty : CollectionUtils.safeIterable(allWarranties)) {
            // Products are matched by Xid, ignoring case. The first matching entry wins.
            if (warranty.getXid().equalsIgnoreCase(currentProductId)) {
                return warranty.getWarranties();
            }
        }
        return Collections.emptyList();
    }

    @NonNull
    public List<Integer> getQuantities() {
        // Built lazily once, since the bounds are final. For example, min 1 and max 5 give [1, 2,
        // 3, 4, 5], and min greater than max gives an empty list.
        if (quantities == null) {
            quantities = new ArrayList<>();
            for (int i = minProductCount; i <= maxProductCount; i++) {
                quantities.add(i);
            }
        }
        return quantities;
    }

    public int getSelectedQuantity() {
        // Counts below the minimum are raised to it, so count 0 with min 1 gives 1. Counts above
        // the maximum are returned unchanged.
        return getItem() != null && getItem().getCount() >= minProductCount ? getItem().getCount() : minProductCount;
    }

    public boolean shouldShowWarranty() {
        return CollectionUtils.isNotEmpty(getWarranties());
    }

    public boolean shouldEnableBuyAction() {
        return getItem() != null && getItem().isProductEnabledForSale();
    }

    public boolean shouldShowCouponError() {
        // The error shows only after the coupon was verified and found invalid. An unverified
        // coupon shows neither error nor success.
        return cart != null && cart.getCoupon() != null
                && cart.isCouponVerified() && !cart.isCouponValid();
    }

    @NonNull
    public CharSequence getCouponErrorMsg() {
        // The coupon's own message is used only when shouldShowInternalCouponError is false, which
        // guarantees a non-null cart, coupon and non-empty message.
        return shouldShowInternalCouponError() ? context.getString(R.string.checkout_cart_coupon_invalid_message)
                : cart.getCoupon().getMsg();
    }

    private boolean shouldShowInternalCouponError() {
        return cart == null || cart.getCoupon() == null || StringUtils.isEmpty(cart.getCoupon().getMsg());
    }

    @NonNull
    public List<Warranty> getWarranties() {
        // Never returns null, so callers can iterate without checks.
        return CollectionUtils.safeList(warranties);
    }

    @Nullable
    private CartItem getItem() {
        return (cart != null && CollectionUtils.isNotEmpty(cart.getItems())) ? cart.getItems().get(0) : null;
    }

    /**
     * Inputs (count and warranty) should be visible as long as the product is enabled for sale.
     */
    public boolean shouldShowInputs() {
        return getItem() != null && getItem().isProductEnabledForSale();
    }

    public boolean shouldShowCouponValid() {
        return cart != null && cart.isCouponValid();
    }

    public boolean shouldShowWarrantyUpdateError() {
        return warrantyUpdateError;
    }

    public void setWarrantyUpdateError(final boolean error) {
        warrantyUpdateError = error;
    }

    public void setCountUpdateError(final boolean error) {
        countUpdateError = error;
    }

    public boolean shouldShowCountUpdateError() {
        return countUpdateError;
    }

    public int getMinProductCount() {
        return minProductCount;
    }
}

/*
 * Contract for the cart product detail view model. It holds a Cart and an optional CheckoutForm
 * and gives the view nullable display strings for the title, the image and each price line, plus
 * flags for which rows to show.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.network.Cart;

public interface CartProductDetailDrawable {
    void setShouldTotalPriceContainerBeVisible(boolean totalPriceContainerVisible);

    /**
     * CartDrawer.setCart forwards every cart it stores to this method.
     */
    void setCart(@Nullable Cart cart);

    @Nullable
    Cart getCart();

    @Nullable
    String getTitle();

    @Nullable
    String getImageUrl();

    @Nullable
    Integer getImageMaxWidth();

    @Nullable
    String getSubtotalPrice();

    @Nullable
    String getFinancialPrice();

    @Nullable
    String getShippingPrice();

    @Nullable
    String getTotalPrice();

    boolean shouldShowWarranty();

    boolean shouldShowWarrantyAction();

    @Nullable
    String getWarrantyPrice();

    boolean shouldShowSaving();

    @Nullable
    String getReadableSaving();

    boolean shouldShowNoStock();

    boolean shouldShowFinancialCost();

    boolean shouldShowShippingCost();

    boolean shouldShowCouponSaving();

    @Nullable
    String getCouponSaving();

    void forceHideSaving();

    void setCheckout(@Nullable CheckoutForm checkout);

    void invalidatePaymentPrice();

    boolean shouldInvalidatePaymentPrice();
}

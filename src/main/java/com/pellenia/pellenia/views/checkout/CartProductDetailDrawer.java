/*
 * Turns a single-item cart and the checkout form into display strings and visibility flags for the
 * checkout summary: image, title, saving, subtotal, warranty, coupon, shipping, surcharge and
 * total. Item data always comes from the first item of the cart given to setCart. Shipping and
 * payment figures come from the CheckoutForm given to setCheckout. Until these are set, getters
 * return null, false or zero. Three flags change the output: forceHideSaving hides the saving,
 * invalidatePaymentPrice makes the total fall back to cart plus shipping, and the total-container
 * flag is only stored and returned.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;

public class CartProductDetailDrawer implements CartProductDetailDrawable {

    /**
     * No method here clears this flag once invalidatePaymentPrice sets it. While it is true, the
     * total ignores the payment amount and the financial cost is hidden.
     */
    private boolean invalidatePaymentPrice;
    @NonNull
    private Context context;
    @Nullable
    private Cart cart;
    private boolean shouldTotalPriceContainerBeVisible;
    @Nullable
    private CheckoutForm checkout;
    private boolean shouldShowSaving;

    public CartProductDetailDrawer(@NonNull final Context context) {
        this.context = context;

        // Defaults: total container visible, payment price trusted, saving allowed.
        shouldTotalPriceContainerBeVisible = true;

        invalidatePaymentPrice = false;

        shouldShowSaving = true;
    }

    @Override
    public void setCart(@Nullable Cart cart) {
        this.cart = cart;
    }

    @Override
    @Nullable
    public Cart getCart() {
        return cart;
    }

    @Override
    @Nullable
    public String getImageUrl() {
        // getProduct walks from the cart to its first item and then to the product, so this and
        // the other product getters return null for a null or empty cart.
        return getProduct() != null ? getProduct().getImageUrl() : null;
    }

    @Override
    @Nullable
    public Integer getImageMaxWidth() {
        return getProduct() != null ? getProduct().getImageMaxWidth() : null;
    }

    @Override
    @Nullable
    public String getTitle() {
        return getProduct() != null ? getProduct().getDescription() : null;
    }

    @Override
    @Nullable
    public String getReadableSaving() {
        String readableSaving = null;
        // shouldShowSaving already requires a product and the forceHideSaving flag to be unset.
        // The extra null check only guards the dereference.
        if (shouldShowSaving() && getProduct() != null) {
            final String formattedDiscountPrice = StringUtils.pelleniaPrice(getProduct().getSaving());
            readableSaving = context.getResources().getString(R.string.checkout_cart_item_saving_format,
                    formattedDiscountPrice);
        }
        return readableSaving;
    }

    @Override
    public boolean shouldShowSaving() {
        // All three must hold: saving not forced hidden, a product present, and the product
        // reporting its own saving.
        return shouldShowSaving && getProduct() != null && getProduct().hasSaving();
    }

    @Override
    @Nullable
    public String getSubtotalPrice() {
        // Only the unit price is passed on, and it is never multiplied. With count 3, the
        // multiple-products format gets 3 and the formatted unit price. With count 1, the result
        // is just the formatted unit price.
        return (getProduct() != null && getItem() != null && getProduct().getPrice() != null)
                ? getMultipleProductSubtotal(getItem().getCount(), getProduct().getPrice())
                : null;
    }

    @Override
    public boolean shouldShowWarranty() {
        return getItem() != null && getItem().getWarranty() != null;
    }

    @Override
    @Nullable
    public String getWarrantyPrice() {
        final String warrantyPrice;

        if (shouldShowWarranty() && getItem() != null) {
            // The per-item warranty price goes through the same count formatting as the product
            // subtotal.
            final BigDecimal warrantyItemPrice = getItem().getWarrantyPrice();
            warrantyPrice = warrantyItemPrice != null
                    ? getMultipleProductSubtotal(getItem().getCount(), warrantyItemPrice)
                    : null;
        } else {
            warrantyPrice = null;
        }

        return warrantyPrice;
    }

    @NonNull
    private String getMultipleProductSubtotal(final int count, @NonNull final BigDecimal itemPrice) {
        // Counts of 0 or 1 take the plain-price branch. Only counts of 2 or more use the format
        // string with the count.
        return count > 1
                ? context.getResources().getString(R.string.checkout_cart_item_subtotal_multiple_products,
                count, StringUtils.pelleniaPrice(itemPrice))
                : StringUtils.pelleniaPrice(itemPrice);
    }

    @Nullable
    private CartItem getItem() {
        // Only the first cart item is ever read. Any further items are ignored by every getter in
        // this class.
        return (cart != null && CollectionUtils.isNotEmpty(cart.getItems())) ? cart.getItems().get(0) : null;
    }

    @Nullable
    private Product getProduct() {
        return getItem() != null ? getItem().getProduct() : null;
    }

    @Override
    public boolean shouldShowCouponSaving() {
        // Any cart whose coupon is valid shows the saving row, even if the discount turns out to
        // be null and getCouponSaving returns null.
        return cart != null && cart.isCouponValid();
    }

    @Override
    @Nullable
    public String getCouponSaving() {
        return shouldShowCouponSaving() && cart != null && cart.getCouponDiscount() != null
                ? StringUtils.pelleniaPrice(cart.getCouponDiscount()) : null;
    }

    @Override
    @Nullable
    public String getTotalPrice() {
        return getDecimalTotalPrice() != null ? StringUtils.pelleniaPrice(getDecimalTotalPrice()) : null;
    }

    /**
     * Rules:
     *
     * - use payment price if present (not zero) and not invalidated
     * - otherwise sum cart price and shipping cost (shipping will be zero if not shipping)
     *
     * If no cart is available, we cannot calculate the total price so return null.
     */
    @Nullable
    private BigDecimal getDecimalTotalPrice() {
        // All three amounts are computed up front whichever branch is used. Shipping is never
        // null, so the add below cannot receive null.
        final BigDecimal financialPrice = getDecimalPaymentPrice();

        final BigDecimal shippingPrice = getDecimalShippingPrice();

        final BigDecimal cartPrice = getDecimalCartPrice();

        // Example: payment 1200 not invalidated gives 1200. The same payment after
        // invalidatePaymentPrice, with cart 1000 and shipping 150, gives 1150. With no payment
        // amount and no cart, the result is null.
        return financialPrice != null && !shouldInvalidatePaymentPrice() ? financialPrice
                : cartPrice != null ? cartPrice.add(shippingPrice) : null;
    }

    @Override
    public boolean shouldShowNoStock() {
        return getProduct() != null && !getProduct().isEnabledForSale();
    }

    @Override
    public void setShouldTotalPriceContainerBeVisible(boolean visible) {
        shouldTotalPriceContainerBeVisible = visible;
    }

    @Override
    public void invalidatePaymentPrice() {
        invalidatePaymentPrice = true;
    }

    @Override
    public boolean shouldInvalidatePaymentPrice() {
        return invalidatePaymentPrice;
    }

    public boolean shouldTotalPriceContainerBeVisible() {
        return shouldTotalPriceContainerBeVisible;
    }

    @Override
    public void setCheckout(@Nullable CheckoutForm checkout) {
        this.checkout = checkout;
    }

    @Override
    public void forceHideSaving() {
        shouldShowSaving = false;
    }

    @Override
    public boolean shouldShowWarrantyAction() {
        // Compared by identity with Warranty.factoryInstance, which CartProductInputsDrawer
        // assigns when warranties exist but no id is chosen. The action shows only for any other
        // warranty.
        return shouldShowWarranty() && getItem() != null
                && getItem().getWarranty() != Warranty.factoryInstance();
    }

    @Override
    public boolean shouldShowFinancialCost() {
        // BigDecimal.equals also compares scale, so only a zero of scale 0 counts as zero here.
        // getDecimalPaymentPrice uses compareTo instead.
        return !getDecimalFinancialPrice().equals(BigDecimal.ZERO) && !shouldInvalidatePaymentPrice();
    }

    @Override
    public boolean shouldShowShippingCost() {
        return !getDecimalShippingPrice().equals(BigDecimal.ZERO);
    }

    @Nullable
    @Override
    public String getFinancialPrice() {
        return shouldShowFinancialCost() ? StringUtils.pelleniaPrice(getDecimalFinancialPrice()) : null;
    }

    @Nullable
    @Override
    public String getShippingPrice() {
        return !getDecimalShippingPrice().equals(BigDecimal.ZERO)
                ? StringUtils.pelleniaPrice(getDecimalShippingPrice()) : null;
    }

    @NonNull
    private BigDecimal getDecimalShippingPrice() {
        // Shipping costs something only when a checkout is set and its delivery type is SHIPPING.
        // Pickup or no checkout yields zero, which keeps the total sum valid.
        return checkout != null && checkout.getDelivery().getType() == Delivery.DeliveryType.SHIPPING
                ? checkout.getDelivery().getShipping().getCost() : BigDecimal.ZERO;
    }

    @NonNull
    public BigDecimal getDecimalFinancialPrice() {
        // The payment surcharge is treated as the financial cost. Without a checkout it is zero.
        return checkout != null ? checkout.getPayment().getSurcharge() : BigDecimal.ZERO;
    }


    @Nullable
    public BigDecimal getDecimalPaymentPrice() {
        // A payment total that compares equal to zero is treated as absent. This makes
        // getDecimalTotalPrice fall back to cart price plus shipping.
        return checkout != null && checkout.getPayment().getTotalAmount().compareTo(BigDecimal.ZERO) != 0
                ? checkout.getPayment().getTotalAmount() : null;
    }

    @Nullable
    public BigDecimal getDecimalCartPrice() {
        return cart != null ? cart.getTotalPrice() : null;
    }
}

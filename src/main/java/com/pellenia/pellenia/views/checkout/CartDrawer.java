/*
 * Holds the current Cart and treats its first item as the single product being bought. Every
 * item-level getter reads only index 0 and returns null, 0 or false when there is no cart or no
 * item. setCart stores the cart and forwards it to the inputs and detail drawers so all three see
 * the same model. The update-check methods compare the held cart with a newly received one and
 * push error flags into the inputs drawer, so they must run before setCart replaces the held cart.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.models.checkout.network.Warranty;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.math.BigDecimal;

public class CartDrawer {
    private Cart cart;

    private final CartProductInputsDrawer inputsDrawer;

    private final CartProductDetailDrawable detailDrawer;

    public CartDrawer(@NonNull Context context, int minProductCount, int maxProductCount) {
        inputsDrawer = new CartProductInputsDrawer(context, minProductCount, maxProductCount);
        detailDrawer = new CartProductDetailDrawer(context);
    }

    @NonNull
    public CartProductInputsDrawer getInputsDrawer() {
        return inputsDrawer;
    }

    @NonNull
    public CartProductDetailDrawable getDetailDrawer() {
        return detailDrawer;
    }

    public void setCart(Cart model) {
        this.cart = model;
        getInputsDrawer().setCart(model);
        getDetailDrawer().setCart(model);
    }

    @Nullable
    public String getSelectedWarrantyId() {
        return getFirstItem() != null ? getFirstItem().getWarrantyId() : null;
    }

    @Nullable
    public String getCartItemId() {
        return getFirstItem() != null ? getFirstItem().getProductId() : null;
    }

    @Nullable
    public String getCartItemCatalogId() {
        return getFirstItem() != null ? getFirstItem().getProductCatalogId() : null;
    }

    @Nullable
    public String getCartItemCategory() {
        return getFirstItem() != null ? getFirstItem().getProductCategory() : null;
    }

    @Nullable
    public String getCartItemDescription() {
        return getFirstItem() != null ? getFirstItem().getProductDescription() : null;
    }

    @Nullable
    public String getCartItemImageUrl() {
        return getFirstItem() != null ? getFirstItem().getProductImageUrl() : null;
    }

    @Nullable
    public Integer getCartItemImageMaxWidth() {
        return getFirstItem() != null ? getFirstItem().getProductImageMaxWidth() : null;
    }

    @Nullable
    public BigDecimal getCartItemPrice() {
        return getFirstItem() != null ? getFirstItem().getProductPrice() : null;
    }

    public int getCartItemQuantity() {
        return getFirstItem() != null ? getFirstItem().getCount() : 0;
    }

    public boolean hasWarranty() {
        return getFirstItem() != null && getFirstItem().getWarranty() != null;
    }

    /**
     * Compares by identity with Warranty.factoryInstance(), so it is true only when the item holds
     * the object that call returns. updateWarrantyIfNeeded assigns the result of that same call to
     * an updated item.
     */
    public boolean hasFactoryWarranty() {
        return getFirstItem() != null && getFirstItem().getWarranty() == Warranty.factoryInstance();
    }

    public boolean isCouponValid() {
        return cart != null && cart.isCouponValid();
    }

    @Nullable
    public String getSelectedCouponId() {
        return cart != null ? cart.getCouponId() : null;
    }

    @Nullable
    public CartItem getFirstItem() {
        return getFirstItem(this.cart);
    }

    /**
     * A null cart, a null item list or an empty item list all give null, so callers never index
     * into an empty list.
     */
    @Nullable
    public CartItem getFirstItem(Cart cart) {
        return cart != null && CollectionUtils.isNotEmpty(cart.getItems()) ? cart.getItems().get(0) : null;
    }

    public void setItemWarrantyUpdateErrorIfNeeded(Cart updatedModel) {
        CartItem item = getFirstItem();
        CartItem updatedItem = getFirstItem(updatedModel);
        inputsDrawer.setWarrantyUpdateError(hasItemsWarrantyUpdateError(item, updatedItem));
    }

    /**
     * If both items exist, their warranties are compared. If exactly one exists, the update counts
     * as an error. If neither exists, there is no error.
     */
    private boolean hasItemsWarrantyUpdateError(CartItem item, CartItem updatedItem) {
        boolean hasWarrantyUpdateError;
        if (item != null && updatedItem != null) {
            Warranty itemWarranty = item.getWarranty();
            Warranty updatedItemWarranty = updatedItem.getWarranty();
            hasWarrantyUpdateError = hasWarrantyUpdateError(itemWarranty, updatedItemWarranty);
        } else {
            hasWarrantyUpdateError = (updatedItem != null || item != null);
        }
        return hasWarrantyUpdateError;
    }

    /**
     * When both warranties are present, it reports an error when notEquals finds a difference.
     * Otherwise it reports an error only when exactly one side has a warranty, for example when
     * the update removed it. Both null is no error.
     */
    private boolean hasWarrantyUpdateError(Warranty itemWarranty, Warranty updatedItemWarranty) {
        return itemWarranty != null && updatedItemWarranty != null ? itemWarranty.notEquals(updatedItemWarranty) : (itemWarranty != null || updatedItemWarranty != null);
    }

    /**
     * Starts from error and clears it only when both carts have a first item with the same count,
     * or neither has one. For example, a held count of 2 against an updated count of 3 flags an
     * error.
     */
    public void setItemCountUpdateErrorIfNeeded(Cart updatedModel) {
        boolean hasCountUpdateError = true;
        CartItem item = getFirstItem();
        CartItem updatedItem = getFirstItem(updatedModel);
        if (item != null && updatedItem != null) {
            if (item.getCount() == updatedItem.getCount()) {
                hasCountUpdateError = false;
            }
        } else if (item == null && updatedItem == null) {
            hasCountUpdateError = false;
        }
        inputsDrawer.setCountUpdateError(hasCountUpdateError);
    }

    /**
     * Copies the factory warranty onto the updated cart's first item when the held item had it, so
     * hasFactoryWarranty stays true once setCart stores the updated cart.
     */
    public void updateWarrantyIfNeeded(Cart updatedModel) {
        CartItem item = getFirstItem();
        CartItem updatedItem = getFirstItem(updatedModel);
        if (item != null &&
            updatedItem != null &&
            item.getWarranty() == Warranty.factoryInstance()) {
            updatedItem.setWarranty(Warranty.factoryInstance());
        }
    }

    @Nullable
    public Cart getCart() {
        return cart;
    }

    /**
     * Builds the update item from the first item's product id, count and warranty id, or returns
     * null when there is no item.
     */
    @Nullable
    public SimpleCartItem getUpdateSimpleCartItem() {
        CartItem item = getFirstItem();
        return item != null ? new SimpleCartItem(item.getProductId(), item.getCount(), item.getWarrantyId()) : null;
    }

    public boolean isCartInitialized() {
        return cart != null;
    }

    /**
     * With no cart, every field is null except quantity, which is 0.
     */
    @NonNull
    public CartSetup getCartSetup() {
        return new CartSetup(
            getCartItemId(),
            getCartItemCatalogId(),
            getCartItemImageUrl(),
            getCartItemImageMaxWidth(),
            getCartItemPrice(),
            getCartItemDescription(),
            getCartItemQuantity(),
            getSelectedWarrantyId(),
            getSelectedCouponId(),
            getCartItemCategory()
        );
    }

    public int getMinProductCount() {
        return inputsDrawer.getMinProductCount();
    }
}

/*
 * Copies the first cart item's image URL, image max width, price and description into a CartSetup.
 * When the cart has no items, the setup is left as it was.
 */
package com.pellenia.pellenia.utils.checkout;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.network.Cart;
import com.pellenia.pellenia.models.checkout.network.CartItem;
import com.pellenia.pellenia.utils.CollectionUtils;

public class CartSetupUtils {

    public static void fillProductDescription(@NonNull CartSetup cartSetup, @NonNull Cart cart) {
        if (CollectionUtils.isNotEmpty(cart.getItems())) {
            // Only the first item feeds the description, and any further items in the cart are
            // ignored.
            CartItem cartItem = cart.getItems().get(0);
            cartSetup.setProductImageUrl(cartItem.getProductImageUrl());
            cartSetup.setProductImageMaxWidth(cartItem.getProductImageMaxWidth());
            cartSetup.setProductPrice(cartItem.getProductPrice());
            cartSetup.setProductDescription(cartItem.getProductDescription());
        }
    }
}

/*
 * Groups a cart id with two error texts, one from a provider and one for the user; all three are
 * set once in the constructor, may be null, and have no setters.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

public class ProviderErrorMsg {

    @Nullable private Long cartId;
    @Nullable private String providerErrorMsg;
    @Nullable private String userErrorMsg;

    public ProviderErrorMsg(@Nullable Long cartId, @Nullable String providerErrorMsg, @Nullable String userErrorMsg) {
        this.cartId = cartId;
        this.providerErrorMsg = providerErrorMsg;
        this.userErrorMsg = userErrorMsg;
    }

    @Nullable
    public Long getCartId() {
        return cartId;
    }

    @Nullable
    public String getProviderErrorMsg() {
        return providerErrorMsg;
    }

    @Nullable
    public String getUserErrorMsg() {
        return userErrorMsg;
    }
}

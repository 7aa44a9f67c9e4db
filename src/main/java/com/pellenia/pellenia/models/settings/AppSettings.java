/*
 * Groups the optional listing, checkout and payment settings with the minimum and latest version
 * records. Three getters return their field as is, possibly null; the cart getter never returns
 * null, and getUpdateApp builds a new UpdateApp on each call against the running build's version.
 */
package com.pellenia.pellenia.models.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AppSettings {
    @Nullable
    private PelleniaVersion minVersion;
    @Nullable
    private PelleniaVersion latestVersion;
    @Nullable
    private ListingViewSettings listingViewSettings;
    @Nullable
    private ForceWebCheckoutSettings forceWebCheckout;
    @Nullable
    private CartCheckoutSettings cartCheckoutSettings;
    @Nullable
    private PaymentCheckoutSettings paymentCheckoutSettings;

    @Nullable
    public ListingViewSettings getListingViewSettings() {
        return listingViewSettings;
    }

    @NonNull
    public UpdateApp getUpdateApp() {
        return new UpdateApp(minVersion, latestVersion, PelleniaVersion.getCurrentPelleniaVersion());
    }

    @Nullable
    public ForceWebCheckoutSettings getForceWebCheckoutSettings() {
        return forceWebCheckout;
    }

    @NonNull
    public CartCheckoutSettings getCartCheckoutSettings() {
        // Falls back to a default instance (1 to 3 products) and keeps it in the field, so later
        // calls return the same object.
        if (cartCheckoutSettings == null) {
            cartCheckoutSettings = new CartCheckoutSettings();
        }
        return cartCheckoutSettings;
    }

    @Nullable
    public PaymentCheckoutSettings getPaymentCheckoutSettings() {
        return paymentCheckoutSettings;
    }
}

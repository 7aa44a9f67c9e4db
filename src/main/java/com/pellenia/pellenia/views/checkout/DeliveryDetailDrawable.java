/*
 * Read-only view model contract for the delivery detail step. Implementations are fed the
 * available Fulfillment options and the user's current Delivery choice. They answer which options
 * exist, which one is selected and which detail view to show. They also supply styled option
 * titles plus pickup and shipping detail text, any of which may be null when no delivery is set.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;

import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;

public interface DeliveryDetailDrawable {
    void setFulfillment(@Nullable Fulfillment fulfillment);

    void setDelivery(@Nullable Delivery delivery);

    boolean isPickupAvailable();

    boolean isShippingAvailable();

    /**
     * Whether to show the pickup-versus-shipping choice.
     */
    boolean shouldShowDeliverySelection();

    boolean shouldShowShippingView();

    boolean shouldShowPickupView();

    boolean isPickupTheOnlyAvailableOption();

    boolean isShippingTheOnlyAvailableOption();

    /**
     * Returns styled text rather than a plain String, so the title can carry colored segments.
     */
    @NonNull
    Spanned getPickupOptionTitle();

    @NonNull
    Spanned getShippingOptionTitle();

    boolean shouldShowNoOptionMessage();

    /**
     * A display flag the caller raises and clears; the implementation only stores it.
     */
    void setShowUnselectedLocationError(boolean showUnselectedLocationError);

    boolean shouldShowUnselectedLocationError();

    boolean shouldShowShippingOptionAsSelected();

    boolean shouldShowPickupOptionAsSelected();

    @Nullable
    String getPickupStoreName();

    @Nullable
    String getPickupStoreAddress();

    @Nullable
    String getPickupSchedules();

    @Nullable
    String getPickupAvailability();

    /**
     * A resolved color value, not a resource id.
     */
    @ColorInt
    int getPickupAvailabilityColor();

    @Nullable
    String getShippingAddress();

    @Nullable
    String getShippingPhone();

    @Nullable
    String getShippingSchedule();
}

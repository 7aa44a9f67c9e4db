/*
 * Contract for the delivery step's state and actions. It keeps flags for the delivery-type error,
 * scrolling to the bottom and keeping the chosen delivery type. It also keeps the fetched cities,
 * the selected city and the fulfillment options. Its operations apply a Delivery, store or
 * conditionally reset the delivery type on a CheckoutForm, and build the Intent for the next
 * pickup screen.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;

import java.util.List;

public interface DeliveryDrawable {

    void setShowDeliveryTypeError(boolean showDeliveryTypeError);

    boolean shouldShowDeliveryTypeError();

    void setRetrievedCities(@Nullable List<City> cities);

    @Nullable
    City getSelectedCity();

    @NonNull
    List<City> getRetrievedCities();

    void setSelectedCity(@Nullable City city);

    void setFulfillment(@Nullable Fulfillment fulfillment);

    @Nullable
    Fulfillment getFulfillment();

    void setScrollToBottom(boolean shouldScrollToBottom);

    boolean shouldScrollToBottom();

    /**
     * The flag travels with the delivery it applies to.
     */
    void updateDelivery(@Nullable Delivery delivery, boolean shouldNotRestartDeliveryType);

    @Nullable
    String getSelectedLocation();

    void saveCurrentDeliveryType(@NonNull CheckoutForm checkout);

    /**
     * Takes the checkout and whether the step is in edit mode, and may reset the checkout depending
     * on both.
     */
    void resetCheckoutIfNeeded(@NonNull CheckoutForm checkout, boolean editMode);

    void setShouldNotRestartDeliveryType(boolean shouldNotRestartDeliveryType);

    boolean shouldNotRestartDeliveryType();

    /**
     * Needs a Context to build the Intent for the pickup flow from the given delivery.
     */
    @NonNull
    Intent getNextPickupIntent(@NonNull final Context context, @NonNull final Delivery delivery);
}

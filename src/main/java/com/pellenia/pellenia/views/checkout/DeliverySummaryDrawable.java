/*
 * Contract for the checkout summary of the chosen delivery: setDelivery supplies the Delivery,
 * then the getters give its title, up to three lines of description, the authorized persons with
 * their texts, the deferred pickup text and whether the delivery data is complete. Visibility
 * checks come paired with the getters they guard.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;

import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.Delivery;

import java.util.List;

public interface DeliverySummaryDrawable
{
    void setDelivery(@Nullable Delivery delivery);

    @Nullable
    Spanned getDeliveryTitle();

    @Nullable
    String getDeliveryDescription();

    @Nullable
    String getDeliverySecondaryDescription();

    @Nullable
    String getDeliveryLightDescription();

    boolean shouldShowAuthorizedPersonsView();

    @NonNull
    List<AuthorizedPerson> getAuthorizedPersons();

    @NonNull
    String readablePersonDescription(@NonNull AuthorizedPerson authorizedPerson);

    @NonNull
    String readablePersonLightDescription(@NonNull AuthorizedPerson authorizedPerson);

    boolean shouldShowPickupDeferredText();

    @NonNull
    String getPickupDeferredText();

    /**
     * Lets the summary tell whether the delivery step still needs input.
     */
    boolean isDeliveryInformationCompleted();
}

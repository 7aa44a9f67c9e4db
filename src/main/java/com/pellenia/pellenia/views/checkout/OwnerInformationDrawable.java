/*
 * Contract for the card-owner step of checkout: the invoice-reuse flag, the error flags for terms
 * and gender, the fetched city list with the chosen city, and the string resource for the delivery
 * warning.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;

import java.util.List;

public interface OwnerInformationDrawable {

    void setInvoiceReusedFromDelivery(boolean status);

    boolean shouldShowReuseInvoiceView();

    boolean shouldShowTermsAndConditionsError();

    void setShowTermsAndConditionsError(boolean status);

    boolean shouldShowGenderError();

    void setShowGenderError(boolean status);

    boolean isInvoiceReusedFromDelivery();

    @Nullable
    OwnerInformation getOwner();

    void setRetrievedCities(@Nullable List<City> cities);

    @NonNull
    List<City> getRetrievedCities();

    void setSelectedCity(@Nullable City city);

    @Nullable
    City getSelectedCity();

    /**
     * A string resource id chosen by delivery type.
     */
    @StringRes
    int getDeliveryMessage();
}

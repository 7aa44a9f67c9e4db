/*
 * Exposes the owner section of a CheckoutForm to the view, reading owner and delivery from the
 * form on each call rather than caching them. Only the fetched cities and the two error flags live
 * in the drawer; invoice reuse and the selected city are written into the form's owner and its
 * address. The delivery type drives two answers: the reuse-invoice option shows only for shipping,
 * and the warning message differs for pickup and shipping.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class OwnerInformationDrawer implements OwnerInformationDrawable {

    @Nullable
    private List<City> cities;

    private boolean showTermsAndCondsError = false;

    private boolean showGenderError;

    @NonNull
    private final CheckoutForm checkout;

    public OwnerInformationDrawer(@NonNull CheckoutForm checkout) {
        this.checkout = checkout;
    }

    @Override
    public void setInvoiceReusedFromDelivery(boolean status) {
        // With no owner on the form the call does nothing, so the flag is stored only once an
        // owner exists.
        if (getOwner() != null) {
            getOwner().setInvoiceReusedFromDelivery(status);
        }
    }

    @Override
    public boolean shouldShowReuseInvoiceView() {
        return isShipping();
    }

    @Override
    public boolean shouldShowTermsAndConditionsError() {
        return showTermsAndCondsError;
    }

    @Override
    public void setShowTermsAndConditionsError(boolean status) {
        this.showTermsAndCondsError = status;
    }

    @Override
    public boolean shouldShowGenderError() {
        return showGenderError;
    }

    @Override
    public void setShowGenderError(boolean status) {
        this.showGenderError = status;
    }

    @Override
    public boolean isInvoiceReusedFromDelivery() {
        // Reads false for any non-shipping delivery even if the owner's stored flag is true, so a
        // flag left from a shipping choice is ignored after a switch to pickup.
        return isShipping() && checkout.getOwner().isInvoiceReusedFromDelivery();
    }

    @Nullable
    @Override
    public OwnerInformation getOwner() {
        return checkout.getOwner();
    }

    private boolean isShipping() {
        return checkout.getDelivery().getType() == Delivery.DeliveryType.SHIPPING;
    }

    @Override
    public void setRetrievedCities(@Nullable List<City> cities) {
        this.cities = cities;
    }

    @NonNull
    @Override
    public List<City> getRetrievedCities() {
        return CollectionUtils.safeList(cities);
    }

    @Override
    public void setSelectedCity(@Nullable City city) {
        // The city is stored on the owner's address inside the form, not in the drawer, so it
        // becomes part of the form itself.
        getOwnerAddress().setCity(city);
    }

    @Nullable
    @Override
    public City getSelectedCity() {
        return getOwnerAddress().getCity();
    }

    @NonNull
    public Address getOwnerAddress() {
        return checkout.getOwner().getAddress();
    }

    @Override
    public int getDeliveryMessage() {
        if (checkout.getDeliveryType() == Delivery.DeliveryType.PICKUP) {
            return R.string.checkout_card_owner_pickup_warning;
        } else if (checkout.getDeliveryType() == Delivery.DeliveryType.SHIPPING) {
            return R.string.checkout_card_owner_shipping_warning;
        }

        // 0 stands for no message and is returned for any other delivery type or a null type;
        // callers must check it before loading a string.
        return 0;
    }
}

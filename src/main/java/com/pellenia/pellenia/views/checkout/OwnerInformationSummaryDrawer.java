/*
 * Turns the owner data and the delivery choice into display strings for the checkout summary. Both
 * are set from outside and may be null, and every string getter returns null while no owner is
 * set. Text is rebuilt on each call: name, phone and identification are assembled piece by piece
 * in a StringBuilder, with separators only between parts that exist. Invoice address and phone
 * come either from the shipping address or from the owner's own address, depending on whether
 * delivery is shipping and the owner reuses that address for the invoice.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.AddressUtils;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Owner;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.utils.DateUtils;

public class OwnerInformationSummaryDrawer implements OwnerInformationSummaryDrawable {

    @Nullable
    private  OwnerInformation ownerInformation;

    @Nullable
    private Delivery delivery;

    @NonNull
    private Context context;

    public OwnerInformationSummaryDrawer(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void setOwnerInformation(@Nullable OwnerInformation owner) {
        this.ownerInformation = owner;
    }

    @Override
    public void setDelivery(@Nullable Delivery delivery) {
        this.delivery = delivery;
    }

    @Nullable
    @Override
    public String getOwnerName() {
        // An owner with neither first nor last name yields an empty string, not null, so the view
        // must handle both.
        String resultName = null;
        if (ownerInformation != null) {
            StringBuilder buffer = new StringBuilder();
            generateName(ownerInformation.getOwner(), buffer);
            resultName = buffer.toString();
        }
        return resultName;
    }

    @Nullable
    @Override
    public String getOwnerEmail() {
        return ownerInformation != null ? ownerInformation.getOwner().getEmail() : null;
    }

    @Nullable
    @Override
    public String getOwnerPhone() {
        String resultPhone = null;
        if (ownerInformation != null) {
            StringBuilder buffer = new StringBuilder();
            generatePhone(ownerInformation.getOwner(), buffer);
            resultPhone = buffer.toString();
        }
        return resultPhone;
    }

    @Nullable
    @Override
    public String getOwnerIdentification() {
        String ownerIdentification = null;
        if (ownerInformation != null) {
            StringBuilder buffer = new StringBuilder();
            generateIdentification(ownerInformation.getOwner(), buffer);
            ownerIdentification = buffer.toString();
        }
        return ownerIdentification;
    }

    @Nullable
    @Override
    public String getOwnerBirthday() {
        // Also null when the birthday is unset; otherwise the locale-formatted date is inserted
        // into a prefixed string resource.
        return (ownerInformation != null && ownerInformation.getOwner().getBirthday() != null) ?
                context.getResources().getString(R.string.checkout_summary_owner_birthday_prefix,
                        DateUtils.dateFormatLocale(ownerInformation.getOwner().getBirthday())) : null;
    }

    /**
     * Worked cases with type T, number N and gender G: all three give "T: N · G", only the number
     * gives "N", and only the gender gives "G".
     */
    private void generateIdentification(@NonNull Owner owner, @NonNull StringBuilder identification) {
        boolean hasDocumentType = owner.hasDocumentType();
        boolean hasDocumentNumber = owner.hasDocumentNumber();
        boolean hasGender = owner.hasGender();

        if (hasDocumentType) identification.append(owner.getDocumentType());
        if (hasDocumentType && hasDocumentNumber) identification.append(": ");
        if (hasDocumentNumber) identification.append(owner.getDocumentNumber());

        if (hasGender) {
            // The middle-dot separator is added only when a document part precedes the gender.
            if (hasDocumentType || hasDocumentNumber) identification.append(" \u00b7 ");
            identification.append(getGender(owner));
        }
    }

    @Nullable
    private String getGender(@NonNull Owner owner) {
        String genderDescription = null;

        // Only MALE and FEMALE map to a string; any other gender type leaves the result null.
        switch (owner.getGenderType()) {
            case MALE:
                genderDescription = context.getResources().getString(R.string.checkout_summary_owner_gender_male);
                break;
            case FEMALE:
                genderDescription = context.getResources().getString(R.string.checkout_summary_owner_gender_female);
                break;
        }

        return genderDescription;
    }

    private void generatePhone(@NonNull Owner owner, @NonNull StringBuilder phone) {
        boolean hasPhoneArea =  owner.hasPhoneArea();
        boolean hasPhoneNumber =  owner.hasPhoneNumber();

        // The "Tel.: " prefix appears only when at least one part exists, so an owner with no
        // phone yields an empty string; area A and number N give "Tel.: A N".
        if (hasPhoneArea || hasPhoneNumber) phone.append
                ("Tel.: ");
        if (hasPhoneArea) phone.append(owner.getPhoneArea());
        if (hasPhoneArea && hasPhoneNumber) phone.append(" ");
        if (hasPhoneNumber) phone.append(owner.getPhoneNumber());
    }

    private void generateName(@NonNull Owner owner, @NonNull StringBuilder name) {
        boolean hasFirstName = owner.hasFirstName();
        boolean hasLastName = owner.hasLastName();

        // First name F and last name L give "F L"; with only one of them there is no space.
        if (hasFirstName) name.append(owner.getFirstName());
        if (hasFirstName && hasLastName) name.append(" ");
        if (hasLastName) name.append(owner.getLastName());
    }

    @Nullable
    @Override
    public String getInvoiceAddress() {
        String address = null;
        if (ownerInformation != null) {
            Address deliveryAddress = getDeliveryAddress(ownerInformation);
            String deliveryLocation = getDeliveryLocation();
            // Address and location come from the same shipping-reuse rule, so they always describe
            // the same place.
            address = AddressUtils.readableAddress(deliveryAddress, deliveryLocation, false);
        }
        return address;
    }

    @Nullable
    private String getDeliveryLocation() {
        String location = null;
        // The location is taken only when the shipping address is the invoice's; otherwise null
        // passes, and the invoice address shows its own location.
        if (delivery != null && delivery.getType() == Delivery.DeliveryType.SHIPPING
                && ownerInformation != null && ownerInformation.isInvoiceReusedFromDelivery()) {
            location = delivery.getLocation();
        }
        return location;
    }

    @Nullable
    @Override
    public String getInvoicePhone() {
        String phone = null;
        if (ownerInformation != null) {
            Address deliveryAddress = getDeliveryAddress(ownerInformation);
            phone = AddressUtils.readablePhone(deliveryAddress);
        }
        return phone;
    }

    @NonNull
    private Address getDeliveryAddress(@NonNull OwnerInformation owner) {
        Address address;
        // The shipping address is used only for a shipping delivery with reuse on; a null delivery
        // or a pickup falls back to the owner's own address even when the reuse flag is set.
        if (delivery != null && delivery.getType() == Delivery.DeliveryType.SHIPPING && owner.isInvoiceReusedFromDelivery()) {
            address = delivery.getShipping().getAddress();
        } else {
            address = owner.getAddress();
        }
        return address;
    }

    @Override
    public boolean isPaymentInformationCompleted() {
        return ownerInformation != null && ownerInformation.isCompleted();
    }
}

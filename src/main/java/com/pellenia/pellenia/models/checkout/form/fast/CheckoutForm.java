/*
 * Converts between the full checkout form in the parent package and a flat fast-checkout copy kept
 * in three value holders. instanceFromForm copies the delivery, payment and owner sections into a
 * new fast form. fillForm writes the same fields back into a given full form, field for field in
 * the other direction. Nested addresses are written through their getters, so fillForm changes the
 * objects the full form already holds rather than replacing them. The payment step copies nothing
 * either way.
 */
package com.pellenia.pellenia.models.checkout.form.fast;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.checkout.form.Owner;

public class CheckoutForm {
    @NonNull
    private Delivery fastDelivery;
    @NonNull
    private PaymentMethod fastPaymentMethod;
    @NonNull
    private OwnerInformation fastOwnerInformation;

    /**
     * Each holder is created here so the save and fill methods never write into a null target.
     */
    public CheckoutForm() {
        fastDelivery = new Delivery();
        fastPaymentMethod = new PaymentMethod();
        fastOwnerInformation = new OwnerInformation();
    }

    /**
     * The three sections go to separate holders, so the order of the save calls does not change
     * the result.
     */
    public static CheckoutForm instanceFromForm(@NonNull com.pellenia.pellenia.models.checkout.form.CheckoutForm form) {
        CheckoutForm fastForm = new CheckoutForm();
        fastForm.saveDelivery(form.getDelivery());
        fastForm.savePaymentMethod(form.getPayment());
        fastForm.saveOwnerInformation(form.getOwner());
        return fastForm;
    }

    /**
     * Personal data and invoice address both land in the same fastOwnerInformation, under its
     * owner* and invoice* fields respectively.
     */
    private void saveOwnerInformation(@NonNull com.pellenia.pellenia.models.checkout.form.OwnerInformation owner) {
        saveOwner(owner);
        saveOwnerInvoice(owner);
    }

    private void saveOwnerInvoice(@NonNull com.pellenia.pellenia.models.checkout.form.OwnerInformation owner) {
        fastOwnerInformation.setInvoiceReusedFromDelivery(owner.isInvoiceReusedFromDelivery());
        // Every invoice value comes from owner.getAddress(). The postal code is read with
        // getPostalCode and stored as the invoice zip code, and fillOwnerInvoice writes it back
        // with setZipCode.
        fastOwnerInformation.setInvoiceLocation(owner.getAddress().getLocation());
        fastOwnerInformation.setInvoiceCity(owner.getAddress().getCity());
        fastOwnerInformation.setInvoiceStreetName(owner.getAddress().getStreet());
        fastOwnerInformation.setInvoiceStreetNumber(owner.getAddress().getNumber());
        fastOwnerInformation.setInvoiceFloor(owner.getAddress().getFloor());
        fastOwnerInformation.setInvoiceApartment(owner.getAddress().getApartment());
        fastOwnerInformation.setInvoiceBetweenStreet1(owner.getAddress().getBetweenStreet1());
        fastOwnerInformation.setInvoiceBetweenStreet2(owner.getAddress().getBetweenStreet2());
        fastOwnerInformation.setInvoiceZipCode(owner.getAddress().getPostalCode());
        fastOwnerInformation.setInvoicePhoneArea(owner.getAddress().getPhoneArea());
        fastOwnerInformation.setInvoicePhoneNumber(owner.getAddress().getPhoneNumber());
    }

    private void saveOwner(@NonNull com.pellenia.pellenia.models.checkout.form.OwnerInformation owner) {
        fastOwnerInformation.setOwnerFirstName(owner.getOwner().getFirstName());
        fastOwnerInformation.setOwnerLastName(owner.getOwner().getLastName());
        fastOwnerInformation.setOwnerEmail(owner.getOwner().getEmail());
        fastOwnerInformation.setOwnerPhoneArea(owner.getOwner().getPhoneArea());
        fastOwnerInformation.setOwnerPhoneNumber(owner.getOwner().getPhoneNumber());

        fastOwnerInformation.setOwnerDocumentType(owner.getOwner().getDocumentType());
        fastOwnerInformation.setOwnerDocumentNumber(owner.getOwner().getDocumentNumber());

        fastOwnerInformation.setOwnerBirthday(owner.getOwner().getBirthday());

        // The gender enum becomes two flags. FEMALE gives female true and male false, and MALE
        // gives the reverse. Any other value, null included, leaves both false.
        fastOwnerInformation.setOwnerFemale(owner.getOwner().getGenderType() == Owner.Gender.FEMALE);
        fastOwnerInformation.setOwnerMale(owner.getOwner().getGenderType() == Owner.Gender.MALE);
    }

    /**
     * Leaves fastPaymentMethod untouched; the fast PaymentMethod type declares no fields.
     */
    private void savePaymentMethod(@NonNull com.pellenia.pellenia.models.checkout.form.PaymentMethod payment) {
    }

    private void saveDelivery(@NonNull com.pellenia.pellenia.models.checkout.form.Delivery delivery) {
        // Location and city sit on the delivery itself, while street and contact details come from
        // the nested shipping address.
        fastDelivery.setLocation(delivery.getLocation());
        fastDelivery.setCity(delivery.getCity());
        fastDelivery.setShippingStreetName(delivery.getShipping().getAddress().getStreet());
        fastDelivery.setShippingStreetNumber(delivery.getShipping().getAddress().getNumber());
        fastDelivery.setShippingFloor(delivery.getShipping().getAddress().getFloor());
        fastDelivery.setShippingApartment(delivery.getShipping().getAddress().getApartment());
        fastDelivery.setShippingBetweenStreet1(delivery.getShipping().getAddress().getBetweenStreet1());
        fastDelivery.setShippingBetweenStreet2(delivery.getShipping().getAddress().getBetweenStreet2());
        fastDelivery.setShippingZipCode(delivery.getShipping().getAddress().getPostalCode());
        fastDelivery.setShippingPhoneArea(delivery.getShipping().getAddress().getPhoneArea());
        fastDelivery.setShippingPhoneNumber(delivery.getShipping().getAddress().getPhoneNumber());
    }

    /**
     * Overwrites the matching fields of form with whatever the fast form holds. Owner and invoice
     * fields that were never saved arrive as null, or as false for the flags.
     */
    public void fillForm(@NonNull com.pellenia.pellenia.models.checkout.form.CheckoutForm form) {
        fillDeliveryForm(form.getDelivery());
        fillPaymentMethodForm(form.getPayment());
        fillOwnerInformationForms(form.getOwner());
    }

    private void fillPaymentMethodForm(@NonNull com.pellenia.pellenia.models.checkout.form.PaymentMethod payment) {
    }

    private void fillOwnerInformationForms(@NonNull com.pellenia.pellenia.models.checkout.form.OwnerInformation owner) {
       fillOwnerForm(owner);
       fillOwnerInvoice(owner);
    }

    private void fillOwnerInvoice(@NonNull com.pellenia.pellenia.models.checkout.form.OwnerInformation owner) {
        // Mirrors saveOwnerInvoice: each invoice value goes back to the address field it was read
        // from.
        owner.setInvoiceReusedFromDelivery(fastOwnerInformation.isInvoiceReusedFromDelivery());
        owner.getAddress().setLocation(fastOwnerInformation.getInvoiceLocation());
        owner.getAddress().setCity(fastOwnerInformation.getInvoiceCity());
        owner.getAddress().setStreet(fastOwnerInformation.getInvoiceStreetName());
        owner.getAddress().setNumber(fastOwnerInformation.getInvoiceStreetNumber());
        owner.getAddress().setFloor(fastOwnerInformation.getInvoiceFloor());
        owner.getAddress().setApartment(fastOwnerInformation.getInvoiceApartment());
        owner.getAddress().setBetweenStreet1(fastOwnerInformation.getInvoiceBetweenStreet1());
        owner.getAddress().setBetweenStreet2(fastOwnerInformation.getInvoiceBetweenStreet2());
        owner.getAddress().setZipCode(fastOwnerInformation.getInvoiceZipCode());
        owner.getAddress().setPhoneArea(fastOwnerInformation.getInvoicePhoneArea());
        owner.getAddress().setPhoneNumber(fastOwnerInformation.getInvoicePhoneNumber());
    }

    private void fillOwnerForm(@NonNull com.pellenia.pellenia.models.checkout.form.OwnerInformation owner) {
        owner.getOwner().setFirstName(fastOwnerInformation.getOwnerFirstName());
        owner.getOwner().setLastName(fastOwnerInformation.getOwnerLastName());
        owner.getOwner().setEmail(fastOwnerInformation.getOwnerEmail());
        owner.getOwner().setPhoneArea(fastOwnerInformation.getOwnerPhoneArea());
        owner.getOwner().setPhoneNumber(fastOwnerInformation.getOwnerPhoneNumber());
        owner.getOwner().setDocumentType(fastOwnerInformation.getOwnerDocumentType());
        owner.getOwner().setDocumentNumber(fastOwnerInformation.getOwnerDocumentNumber());
        owner.getOwner().setBirthday(fastOwnerInformation.getOwnerBirthday());
        // Both flags go to setGender together, so the full form rebuilds its gender from the pair
        // that saveOwner produced.
        owner.getOwner().setGender(fastOwnerInformation.isOwnerFemale(), fastOwnerInformation.isOwnerMale());
    }

    private void fillDeliveryForm(@NonNull com.pellenia.pellenia.models.checkout.form.Delivery delivery) {
        delivery.setLocation(fastDelivery.getLocation());
        delivery.setCity(fastDelivery.getCity());
        // Writes into the address object already held by the delivery's shipping, so no new
        // address is created.
        delivery.getShipping().getAddress().setStreet(fastDelivery.getShippingStreetName());
        delivery.getShipping().getAddress().setNumber(fastDelivery.getShippingStreetNumber());
        delivery.getShipping().getAddress().setFloor(fastDelivery.getShippingFloor());
        delivery.getShipping().getAddress().setApartment(fastDelivery.getShippingApartment());
        delivery.getShipping().getAddress().setBetweenStreet1(fastDelivery.getShippingBetweenStreet1());
        delivery.getShipping().getAddress().setBetweenStreet2(fastDelivery.getShippingBetweenStreet2());
        delivery.getShipping().getAddress().setZipCode(fastDelivery.getShippingZipCode());
        delivery.getShipping().getAddress().setPhoneArea(fastDelivery.getShippingPhoneArea());
        delivery.getShipping().getAddress().setPhoneNumber(fastDelivery.getShippingPhoneNumber());
    }
}

/*
 * Plain mutable holder for a checkout owner's personal details and invoice address, with a setter
 * and getter per field and no validation. Fields start as null, or false for the flags, and keep
 * whatever was last set. The fast CheckoutForm fills it from the full owner form and later reads
 * it back. It uses the owner fields for the person and the invoice fields for the billing address.
 */
package com.pellenia.pellenia.models.checkout.form.fast;

import com.pellenia.pellenia.models.City;

import java.util.Date;

public class OwnerInformation {

    private String ownerFirstName;
    private String ownerLastName;
    private String ownerEmail;

    private String ownerPhoneArea;
    private String ownerPhoneNumber;

    private String ownerDocumentType;
    private String ownerDocumentNumber;
    private Date ownerBirthday;
    /**
     * Gender is kept as two flags that are set separately. CheckoutForm sets at most one of them
     * true from the gender enum, and leaves both false when neither gender matched.
     */
    private boolean ownerFemale;
    private boolean ownerMale;
    /**
     * Kept apart from the two flags: setting this string changes neither flag, and the flags never
     * update it.
     */
    private String ownerGender;

    /**
     * False by default and stored as given; nothing here ties it to the invoice address fields
     * below.
     */
    private boolean invoiceReusedFromDelivery;
    private String invoiceLocation;
    /**
     * Held as a City object, unlike the other address parts, which are strings.
     */
    private City invoiceCity;
    private String invoiceStreetName;
    private String invoiceStreetNumber;
    private String invoiceFloor;
    private String invoiceApartment;
    private String invoiceBetweenStreet1;
    private String invoiceBetweenStreet2;
    private String invoiceZipCode;
    private String invoicePhoneArea;
    private String invoicePhoneNumber;


    /**
     * Leaves every field at its default, so getters return null or false until a setter runs.
     */
    public OwnerInformation() {
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public void setOwnerPhoneArea(String ownerPhoneArea) {
        this.ownerPhoneArea = ownerPhoneArea;
    }

    public void setOwnerPhoneNumber(String ownerPhoneNumber) {
        this.ownerPhoneNumber = ownerPhoneNumber;
    }

    public void setOwnerDocumentType(String ownerDocumentType) {
        this.ownerDocumentType = ownerDocumentType;
    }

    public void setOwnerDocumentNumber(String ownerDocumentNumber) {
        this.ownerDocumentNumber = ownerDocumentNumber;
    }

    /**
     * Stores the caller's Date reference itself, so later changes to that Date show up in the
     * stored birthday.
     */
    public void setOwnerBirthday(Date ownerBirthday) {
        this.ownerBirthday = ownerBirthday;
    }

    public void setOwnerGender(String ownerGender) {
        this.ownerGender = ownerGender;
    }

    public String getOwnerFirstName() {
        return ownerFirstName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public String getOwnerPhoneArea() {
        return ownerPhoneArea;
    }

    public String getOwnerPhoneNumber() {
        return ownerPhoneNumber;
    }

    public String getOwnerDocumentType() {
        return ownerDocumentType;
    }

    public String getOwnerDocumentNumber() {
        return ownerDocumentNumber;
    }

    public Date getOwnerBirthday() {
        return ownerBirthday;
    }

    public String getOwnerGender() {
        return ownerGender;
    }

    /**
     * Setting one flag does not clear the other.
     */
    public void setOwnerFemale(boolean ownerFemale) {
        this.ownerFemale = ownerFemale;
    }

    public void setOwnerMale(boolean ownerMale) {
        this.ownerMale = ownerMale;
    }

    public boolean isOwnerFemale() {
        return ownerFemale;
    }

    public boolean isOwnerMale() {
        return ownerMale;
    }

    /**
     * Only records the flag; the invoice address fields are neither cleared nor filled from
     * delivery data here.
     */
    public void setInvoiceReusedFromDelivery(boolean invoiceReusedFromDelivery) {
        this.invoiceReusedFromDelivery = invoiceReusedFromDelivery;
    }

    public void setInvoiceLocation(String invoiceLocation) {
        this.invoiceLocation = invoiceLocation;
    }

    public void setInvoiceCity(City invoiceCity) {
        this.invoiceCity = invoiceCity;
    }

    public void setInvoiceStreetName(String invoiceStreetName) {
        this.invoiceStreetName = invoiceStreetName;
    }

    public void setInvoiceStreetNumber(String invoiceStreetNumber) {
        this.invoiceStreetNumber = invoiceStreetNumber;
    }

    public void setInvoiceFloor(String invoiceFloor) {
        this.invoiceFloor = invoiceFloor;
    }

    public void setInvoiceApartment(String invoiceApartment) {
        this.invoiceApartment = invoiceApartment;
    }

    public void setInvoiceBetweenStreet1(String invoiceBetweenStreet1) {
        this.invoiceBetweenStreet1 = invoiceBetweenStreet1;
    }

    public void setInvoiceBetweenStreet2(String invoiceBetweenStreet2) {
        this.invoiceBetweenStreet2 = invoiceBetweenStreet2;
    }

    /**
     * Kept as a string, so leading zeros and letters survive as given.
     */
    public void setInvoiceZipCode(String invoiceZipCode) {
        this.invoiceZipCode = invoiceZipCode;
    }

    public void setInvoicePhoneArea(String invoicePhoneArea) {
        this.invoicePhoneArea = invoicePhoneArea;
    }

    public void setInvoicePhoneNumber(String invoicePhoneNumber) {
        this.invoicePhoneNumber = invoicePhoneNumber;
    }

    public boolean isInvoiceReusedFromDelivery() {
        return invoiceReusedFromDelivery;
    }

    public String getInvoiceLocation() {
        return invoiceLocation;
    }

    /**
     * Returns the stored City reference, or null if none was set.
     */
    public City getInvoiceCity() {
        return invoiceCity;
    }

    public String getInvoiceStreetName() {
        return invoiceStreetName;
    }

    public String getInvoiceStreetNumber() {
        return invoiceStreetNumber;
    }

    public String getInvoiceFloor() {
        return invoiceFloor;
    }

    public String getInvoiceApartment() {
        return invoiceApartment;
    }

    public String getInvoiceBetweenStreet1() {
        return invoiceBetweenStreet1;
    }

    public String getInvoiceBetweenStreet2() {
        return invoiceBetweenStreet2;
    }

    public String getInvoiceZipCode() {
        return invoiceZipCode;
    }

    public String getInvoicePhoneArea() {
        return invoicePhoneArea;
    }

    /**
     * Like every getter here, returns exactly what the last setter stored, with no formatting.
     */
    public String getInvoicePhoneNumber() {
        return invoicePhoneNumber;
    }
}

/*
 * Groups the fast checkout's delivery address, its cross streets, zip code and split phone in one
 * mutable bean. It is not Parcelable, so it lives only in memory. It does no checks or
 * conversions: whatever a setter receives, including null or blank text, is what its getter
 * returns.
 */
package com.pellenia.pellenia.models.checkout.form.fast;

import com.pellenia.pellenia.models.City;

/**
 * Plain holder of the delivery fields that the fast checkout keeps. Every field may be null.
 */
public class Delivery {

    /**
     * Plain text with no tie to city; nothing here keeps the two consistent.
     */
    private String location;
    /**
     * Kept by reference, so the City instance is shared with the form it came from.
     */
    private City city;
    /**
     * Street name and number are separate strings, so a number such as "123 bis" is kept exactly
     * as typed.
     */
    private String shippingStreetName;
    private String shippingStreetNumber;
    private String shippingFloor;
    private String shippingApartment;
    /**
     * First of the two cross streets the address lies between; each has its own field.
     */
    private String shippingBetweenStreet1;
    private String shippingBetweenStreet2;
    private String shippingZipCode;
    /**
     * Area code and number are stored apart, the same split the checkout form's Phone uses.
     */
    private String shippingPhoneArea;
    private String shippingPhoneNumber;

    /**
     * Every field starts null; the setters fill them one at a time.
     */
    public Delivery() {
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getShippingStreetName() {
        return shippingStreetName;
    }

    public void setShippingStreetName(String shippingStreetName) {
        this.shippingStreetName = shippingStreetName;
    }

    public String getShippingStreetNumber() {
        return shippingStreetNumber;
    }

    public void setShippingStreetNumber(String shippingStreetNumber) {
        this.shippingStreetNumber = shippingStreetNumber;
    }

    public String getShippingFloor() {
        return shippingFloor;
    }

    public void setShippingFloor(String shippingFloor) {
        this.shippingFloor = shippingFloor;
    }

    public String getShippingApartment() {
        return shippingApartment;
    }

    public void setShippingApartment(String shippingApartment) {
        this.shippingApartment = shippingApartment;
    }

    public String getShippingBetweenStreet1() {
        return shippingBetweenStreet1;
    }

    public void setShippingBetweenStreet1(String shippingBetweenStreet1) {
        this.shippingBetweenStreet1 = shippingBetweenStreet1;
    }

    public String getShippingBetweenStreet2() {
        return shippingBetweenStreet2;
    }

    public void setShippingBetweenStreet2(String shippingBetweenStreet2) {
        this.shippingBetweenStreet2 = shippingBetweenStreet2;
    }

    public String getShippingZipCode() {
        return shippingZipCode;
    }

    public void setShippingZipCode(String shippingZipCode) {
        this.shippingZipCode = shippingZipCode;
    }

    public String getShippingPhoneArea() {
        return shippingPhoneArea;
    }

    public void setShippingPhoneArea(String shippingPhoneArea) {
        this.shippingPhoneArea = shippingPhoneArea;
    }

    public String getShippingPhoneNumber() {
        return shippingPhoneNumber;
    }

    public void setShippingPhoneNumber(String shippingPhoneNumber) {
        this.shippingPhoneNumber = shippingPhoneNumber;
    }
}

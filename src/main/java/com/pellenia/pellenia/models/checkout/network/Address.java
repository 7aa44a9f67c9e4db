/*
 * Holds a delivery address as nullable fields, each with a plain setter and getter and no
 * validation, so any mix of fields may be absent. An instance starts empty from the no-argument
 * constructor and is filled one field at a time through the setters. toString prints every field
 * on one line.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

public class Address {

    /**
     * Leaves every field null, and callers set only the fields they have.
     */
    public Address() {
    }

    @Nullable
    private String streetName;
    @Nullable
    private String streetNumber;
    @Nullable
    private String buildingFloor;
    @Nullable
    private String buildingRoom;
    /**
     * The two cross streets are stored separately, and setting one never touches the other.
     */
    @Nullable
    private String streetBetween1;
    @Nullable
    private String streetBetween2;
    @Nullable
    private String zipCode;
    @Nullable
    private String phone;
    /**
     * Boxed Integer, so an unset city stays null instead of defaulting to 0.
     */
    @Nullable
    private Integer cityId;

    public void setStreetName(@Nullable String streetName) {
        this.streetName = streetName;
    }

    public void setStreetNumber(@Nullable String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setBuildingFloor(@Nullable String buildingFloor) {
        this.buildingFloor = buildingFloor;
    }

    public void setBuildingRoom(@Nullable String buildingRoom) {
        this.buildingRoom = buildingRoom;
    }

    public void setStreetBetween1(@Nullable String streetBetween1) {
        this.streetBetween1 = streetBetween1;
    }

    public void setStreetBetween2(@Nullable String streetBetween2) {
        this.streetBetween2 = streetBetween2;
    }

    public void setZipCode(@Nullable String zipCode) {
        this.zipCode = zipCode;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    /**
     * Takes a boxed value, so passing null clears a city that was set before.
     */
    public void setCityId(@Nullable Integer cityId) {
        this.cityId = cityId;
    }

    @Nullable
    public String getStreetName() {
        return streetName;
    }

    @Nullable
    public String getStreetNumber() {
        return streetNumber;
    }

    @Nullable
    public String getBuildingFloor() {
        return buildingFloor;
    }

    @Nullable
    public String getBuildingRoom() {
        return buildingRoom;
    }

    @Nullable
    public String getStreetBetween1() {
        return streetBetween1;
    }

    @Nullable
    public String getStreetBetween2() {
        return streetBetween2;
    }

    @Nullable
    public String getZipCode() {
        return zipCode;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public Integer getCityId() {
        return cityId;
    }

    /**
     * Each string field is wrapped in single quotes and concatenated directly, so a null field
     * prints as 'null' inside quotes, while cityId prints unquoted. For example, with only
     * streetName Main set the output reads Address{streetName='Main', streetNumber='null', ... ,
     * cityId=null}.
     */
    @Override
    public String toString() {
        return "Address{" +
                "streetName='" + streetName + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", buildingFloor='" + buildingFloor + '\'' +
                ", buildingRoom='" + buildingRoom + '\'' +
                ", streetBetween1='" + streetBetween1 + '\'' +
                ", streetBetween2='" + streetBetween2 + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", phone='" + phone + '\'' +
                ", cityId=" + cityId +
                '}';
    }
}

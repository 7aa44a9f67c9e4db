/*
 * Carries a city picked in the cities search between screens as a Parcelable. Strings use
 * writeString. The optional coordinates use writeValue, which tags each value with its type and so
 * can carry null, unlike writeDouble.
 */
package com.pellenia.pellenia.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * A city found by the cities search. The label is the text shown to the user; the id and the
 * coordinates are sent back to the server.
 */
public class City implements Parcelable {

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Nullable
    private String id;
    @Nullable
    private String label;
    @Nullable
    private String name;
    @Nullable
    private Double latitude;
    @Nullable
    private Double longitude;

    /**
     * Reads the fields in the order writeToParcel writes them. readValue keeps null coordinates
     * null.
     */
    protected City(Parcel in) {
        id = in.readString();
        label = in.readString();
        name = in.readString();
        // The cast relies on a Double being in this slot. Reordering writeToParcel would throw
        // ClassCastException here or read the wrong field.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(name);
        // Example: a null latitude and a longitude of -34.6 come back as null and -34.6.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Double getLatitude() {
        return latitude;
    }

    @Nullable
    public Double getLongitude() {
        return longitude;
    }
}

/*
 * Mutable, Parcelable phone of the checkout form. Area and number start null, are set one at a
 * time, and survive state saving as two strings.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * A phone as typed in the form: area code and number, kept apart.
 */
public class Phone implements Parcelable {
    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

    @Nullable private String area;
    @Nullable private String number;

    public Phone() { }

    /**
     * Reads area before number, as writeToParcel writes them. Both are strings, so a mismatch
     * would swap them without error.
     */
    protected Phone(Parcel in) {
        area = in.readString();
        number = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area);
        dest.writeString(number);
    }

    @Nullable public String getArea() { return area; }

    @Nullable public String getNumber() { return number; }

    public void setArea(@Nullable String area) { this.area = area; }

    public void setNumber(@Nullable String number) { this.number = number; }

    /**
     * Null parts print as the word null inside the quotes.
     */
    @Override
    public String toString() {
        return "Phone{" +
                "area='" + area + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}

/*
 * Mutable model of the person placing a checkout order: name, e-mail, phone area and number,
 * document type and number, gender and birthday. Callers fill it field by field through the
 * setters, and the has* checks tell whether each value is present. Gender is kept as an enum
 * derived from two booleans, so it is never null. The object can be passed between Android
 * components through Parcelable, and the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.Date;

public class Owner implements Parcelable {

    @Nullable private String firstName;
    @Nullable private String lastName;
    @Nullable private String email;
    @Nullable private String phoneArea;
    @Nullable private String phoneNumber;
    @Nullable private String documentType;
    @Nullable private String documentNumber;
    /**
     * Starts as UNKNOWN, so hasGender is false until setGender receives exactly one true flag.
     */
    @NonNull private Gender gender = Gender.UNKNOWN;
    @Nullable private Date birthday;

    public Owner(){}

    /**
     * Reads in writeToParcel's order: seven strings, the birthday value, then the gender name.
     * Adding or moving a field on one side without the other shifts every later read.
     */
    protected Owner(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phoneArea = in.readString();
        phoneNumber = in.readString();
        documentType = in.readString();
        documentNumber = in.readString();
        // Pairs with dest.writeValue(birthday); a null birthday round-trips as null.
        birthday = (Date) in.readValue(Date.class.getClassLoader());
        String stringGender = in.readString();
        // Gender is stored by enum name. Enum.valueOf throws on a null or unknown name, and the
        // catch maps that case to UNKNOWN, so a bad parcel cannot leave gender null.
        try {
            gender = Gender.valueOf(stringGender);
        } catch (Exception e) {
            gender = Gender.UNKNOWN;
        }
    }

    public void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(@Nullable String email) {
        this.email = email;
    }

    public void setPhoneArea(@Nullable String phoneArea) {
        this.phoneArea = phoneArea;
    }

    public void setPhoneNumber(@Nullable String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDocumentType(@Nullable String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentNumber(@Nullable String documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * Maps two UI flags to a single value. For example, (true, false) gives FEMALE and (false,
     * true) gives MALE. Both true or both false give UNKNOWN, so conflicting input clears the
     * gender.
     */
    public void setGender(boolean female, boolean male) {
        if (female == male) {
            gender = Gender.UNKNOWN;
        } else if (female) {
            gender = Gender.FEMALE;
        } else {
            gender = Gender.MALE;
        }
    }

    @NonNull
    public Owner.Gender getGenderType() {
        return gender;
    }

    public void setBirthday(@Nullable Date birthday) {
        this.birthday = birthday;
    }

    public boolean isFemale() {
        return Gender.FEMALE == gender;
    }

    public boolean isMale() {
        return Gender.MALE == gender;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getPhoneArea() {
        return phoneArea;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public String getDocumentType() {
        return documentType;
    }

    @Nullable
    public String getDocumentNumber() {
        return documentNumber;
    }

    @Nullable
    public String getReadableBirthday() {
        // Gives the birthday formatted by DateUtils.checkoutDateFormat, or null when no birthday
        // is set.
        return birthday != null ? DateUtils.checkoutDateFormat(birthday) : null;
    }

    @Nullable
    public Date getBirthday() {
        return birthday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(StringUtils.safeString(firstName));
        dest.writeString(StringUtils.safeString(lastName));
        dest.writeString(StringUtils.safeString(email));
        dest.writeString(StringUtils.safeString(phoneArea));
        dest.writeString(StringUtils.safeString(phoneNumber));
        dest.writeString(StringUtils.safeString(documentType));
        dest.writeString(StringUtils.safeString(documentNumber));
        dest.writeValue(birthday);
        // Written last, so the constructor reads it last. name() is the text that Gender.valueOf
        // parses on the read side.
        dest.writeString(StringUtils.safeString(gender.name()));
    }

    /**
     * Every string has* check reads through its getter and gives StringUtils.isNotEmpty's result
     * for that value.
     */
    public boolean hasDocumentType() {
        return StringUtils.isNotEmpty(getDocumentType());
    }

    public boolean hasDocumentNumber() {
        return StringUtils.isNotEmpty(getDocumentNumber());
    }

    public boolean hasEmail() {
        return StringUtils.isNotEmpty(getEmail());
    }

    public boolean hasPhoneArea() {
        return StringUtils.isNotEmpty(getPhoneArea());
    }

    public boolean hasPhoneNumber() {
        return StringUtils.isNotEmpty(getPhoneNumber());
    }

    public boolean hasFirstName() {
        return StringUtils.isNotEmpty(getFirstName());
    }

    public boolean hasLastName() {
        return StringUtils.isNotEmpty(getLastName());
    }

    /**
     * UNKNOWN covers both the untouched default and the ambiguous setGender input.
     */
    public boolean hasGender() {
        return Gender.UNKNOWN != gender;
    }

    @Override
    public String toString() {
        return "Owner{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", phoneArea='" + phoneArea + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", documentType='" + documentType + '\'' +
                ", documentNumber='" + documentNumber + '\'' +
                ", gender=" + gender +
                ", birthday=" + birthday +
                '}';
    }

    public enum Gender { UNKNOWN, MALE, FEMALE }

    /**
     * Parcelable needs this public static CREATOR. It rebuilds an Owner through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Owner> CREATOR = new Parcelable.Creator<Owner>() {
        @Override
        public Owner createFromParcel(Parcel in) {
            return new Owner(in);
        }

        @Override
        public Owner[] newArray(int size) {
            return new Owner[size];
        }
    };
}

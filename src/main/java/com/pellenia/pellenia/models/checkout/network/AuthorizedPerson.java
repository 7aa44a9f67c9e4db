/*
 * Holds a person's first and last name and an identity document given as a type plus a numeric
 * value. All fields are nullable and are filled through setters after the empty constructor.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

public class AuthorizedPerson {

    public AuthorizedPerson() {
    }

    @Nullable
    private String firstName;
    @Nullable
    private String lastName;
    /**
     * Boxed, so a missing document number stays null. Because the value is numeric, any leading
     * zeros in a document number are not kept.
     */
    @Nullable
    private Integer idValue;
    @Nullable
    private String idType;

    public void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    public void setIdValue(@Nullable Integer idValue) {
        this.idValue = idValue;
    }

    public void setIdType(@Nullable String idType) {
        this.idType = idType;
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
    public Integer getIdValue() {
        return idValue;
    }

    @Nullable
    public String getIdType() {
        return idType;
    }

    /**
     * String fields are quoted and idValue is not, so a null name prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "AuthorizedPerson{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", idValue=" + idValue +
                ", idType='" + idType + '\'' +
                '}';
    }
}

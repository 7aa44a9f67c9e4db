/*
 * Holds one postal address plus a contact phone for the checkout form and moves it between Android
 * components as a Parcelable. The CREATOR, the Parcel constructor and writeToParcel must agree on
 * field order, and that order differs from the order the fields are declared in. Callers edit the
 * address through setters, copy another address wholesale with fill, and can derive the location
 * text from the selected City with updateLocationFromCity. The phone setters create the Phone
 * object on demand, and the phone getters tolerate a missing one.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Address implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the protected constructor, which lets Address be
     * carried in Intents and Bundles.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Nullable private City city;
    @Nullable private String location;
    @Nullable private String street;
    @Nullable private String number;
    @Nullable private String floor;
    @Nullable private String apartment;
    @Nullable private String postalCode;
    /**
     * Phone is nested as its own Parcelable and may be null after unparceling, which is why the
     * phone accessors check for null.
     */
    @Nullable private Phone phone;
    @Nullable private String betweenStreet1;
    @Nullable private String betweenStreet2;

    /**
     * Only this constructor creates the Phone up front; the parcel path takes whatever the parcel
     * holds.
     */
    public Address() { phone = new Phone(); }

    protected Address(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(StringUtils.safeString(location));
        dest.writeString(StringUtils.safeString(street));
        dest.writeString(StringUtils.safeString(number));
        dest.writeString(StringUtils.safeString(floor));
        dest.writeString(StringUtils.safeString(apartment));
        dest.writeString(StringUtils.safeString(betweenStreet1));
        dest.writeString(StringUtils.safeString(betweenStreet2));
        dest.writeString(StringUtils.safeString(postalCode));
        dest.writeParcelable(phone, 0);
        dest.writeParcelable(city, 0);
    }

    private void readFromParcel(Parcel in) {
        location = in.readString();
        street = in.readString();
        number = in.readString();
        floor = in.readString();
        apartment = in.readString();
        betweenStreet1 = in.readString();
        betweenStreet2 = in.readString();
        postalCode = in.readString();
        phone = in.readParcelable(Phone.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
    }

    @Nullable
    public City getCity() { return city; }

    @Nullable public String getLocation() { return location; }

    @Nullable public String getStreet() { return street; }

    @Nullable public String getNumber() { return number; }

    @Nullable public String getApartment() { return apartment; }

    @Nullable public String getFloor() { return floor; }

    @Nullable public String getPostalCode() { return postalCode; }

    /**
     * Collects only the non-empty cross streets in slot order, so the result has 0, 1 or 2
     * entries. For example, an empty betweenStreet1 with betweenStreet2 "Mitre" gives ["Mitre"]. A
     * new list is built on each call.
     */
    @NonNull public List<String> getBetween() {
        List<String> streets = new ArrayList<>();
        if (StringUtils.isNotEmpty(betweenStreet1)) { streets.add(betweenStreet1); }
        if (StringUtils.isNotEmpty(betweenStreet2)) { streets.add(betweenStreet2); }
        return streets;
    }

    public void setCity(@Nullable City city) { this.city = city; }

    public void setLocation(@Nullable String location) { this.location = location; }

    public void setStreet(@Nullable String street) { this.street = street; }

    public void setNumber(@Nullable String number) { this.number = number; }

    public void setFloor(@Nullable String floor) { this.floor = floor; }

    public void setApartment(@Nullable String apartment) { this.apartment = apartment; }

    /**
     * Stores into postalCode, which getPostalCode reads back.
     */
    public void setZipCode(@Nullable String zipCode) { this.postalCode = zipCode; }

    /**
     * Creates the Phone on first use, so a phone field can be set on an address that was
     * unparceled without one.
     */
    public void setPhoneArea(String area) {
        if (phone == null) { phone = new Phone(); }
        phone.setArea(area);
    }

    public void setPhoneNumber(String number) {
        if (phone == null) { phone = new Phone(); }
        phone.setNumber(number);
    }

    public void setBetweenStreet1(@Nullable String street) { this.betweenStreet1 = street; }

    public void setBetweenStreet2(@Nullable String street) { this.betweenStreet2 = street; }

    @Nullable public String getBetweenStreet1() { return betweenStreet1; }

    @Nullable public String getBetweenStreet2() { return betweenStreet2; }

    @Nullable public String getPhoneArea() { return phone != null ? phone.getArea() : null; }

    @Nullable public String getPhoneNumber() { return phone != null ? phone.getNumber() : null; }

    @Override
    public String toString() {
        return "Address{" +
                "city=" + city +
                ", location='" + location + '\'' +
                ", street='" + street + '\'' +
                ", number='" + number + '\'' +
                ", floor='" + floor + '\'' +
                ", apartment='" + apartment + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", phone=" + phone +
                ", betweenStreet1='" + betweenStreet1 + '\'' +
                ", betweenStreet2='" + betweenStreet2 + '\'' +
                '}';
    }

    /**
     * Copies every field from the given address into this one and overwrites existing values, even
     * with nulls. City is assigned by reference, while the phone area and number are copied as
     * strings into this address's own Phone.
     */
    public void fill(@NonNull Address address) {
        setCity(address.getCity());
        setLocation(address.getLocation());
        setStreet(address.getStreet());
        setNumber(address.getNumber());
        setFloor(address.getFloor());
        setBetweenStreet1(address.getBetweenStreet1());
        setBetweenStreet2(address.getBetweenStreet2());
        setApartment(address.getApartment());
        setZipCode(address.getPostalCode());
        setPhoneArea(address.getPhoneArea());
        setPhoneNumber(address.getPhoneNumber());
    }

    /**
     * Replaces location with the city's label when a city is set. With no city, location is left
     * unchanged.
     */
    public void updateLocationFromCity() {
        if (getCity() != null) { setLocation(getCity().getLabel()); }
    }

}

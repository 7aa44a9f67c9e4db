/*
 * Holds the fulfillment choice of a checkout: whether the order is shipped or picked up, the data
 * for each option, the selected City and location text, and the completion and wizard-reset flags.
 * Pickup and Shipping objects both exist whatever the type, and type decides which one applies, as
 * getAuthorizedPersons shows. setCity keeps the delivery city and the shipping address city in
 * step.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.utils.BooleanUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class Delivery implements Parcelable {
    public enum DeliveryType { UNKNOWN, SHIPPING, PICKUP }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Delivery createFromParcel(Parcel in) {
            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };

    /**
     * Stays UNKNOWN until a caller picks shipping or pickup.
     */
    @NonNull private DeliveryType type = DeliveryType.UNKNOWN;
    private boolean completed = false;
    private boolean resetFulfillmentOnWizardMode = false;
    @NonNull private final Pickup pickup;
    @NonNull private final Shipping shipping;
    @Nullable private String location;
    @Nullable private City city;

    public Delivery() {
        pickup = new Pickup();
        shipping = new Shipping();
    }

    /**
     * Reads in writeToParcel's order: reset flag byte, location, type name, pickup, shipping,
     * city, completed.
     */
    public Delivery(Parcel in) {
        resetFulfillmentOnWizardMode = BooleanUtils.fromParcelableValue(in.readByte());
        location = in.readString();

        // A type name that matches no constant falls back to UNKNOWN instead of failing the whole
        // unparcel.
        try {
            type = DeliveryType.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            type = DeliveryType.UNKNOWN;
        }

        pickup = in.readParcelable(Pickup.class.getClassLoader());
        shipping = in.readParcelable(Shipping.class.getClassLoader());

        city = in.readParcelable(City.class.getClassLoader());
        // completed was written with writeValue as a boxed Boolean and is unboxed here.
        completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(BooleanUtils.asParcelableValue(resetFulfillmentOnWizardMode));
        dest.writeString(StringUtils.safeString(location));
        // The enum is stored by name, so reordering the constants leaves parcelled data readable.
        // A name that no longer matches a constant reads back as UNKNOWN.
        dest.writeString(StringUtils.safeString(type.name()));
        dest.writeParcelable(pickup, 0);
        dest.writeParcelable(shipping, 0);
        dest.writeParcelable(city, 0);
        dest.writeValue(completed);
    }

    @Nullable public String getLocation() { return location; }

    public void setLocation(@Nullable String location) { this.location = location; }

    @NonNull public DeliveryType getType() { return type; }

    @NonNull public Pickup getPickup() { return pickup; }

    @NonNull public Shipping getShipping() { return shipping; }

    public void setType(@NonNull DeliveryType type) { this.type = type; }

    /**
     * Authorized persons apply only to SHIPPING. For PICKUP or UNKNOWN an immutable empty list is
     * returned, so callers must not add to it.
     */
    @NonNull public List<AuthorizedPerson> getAuthorizedPersons() {
        if (getType() == DeliveryType.SHIPPING) {
            return getShipping().getAuthorizedPersons();
        }
        return Collections.emptyList();
    }

    /**
     * Also writes the city into the shipping address, so both refer to the same City object.
     */
    public void setCity(@Nullable City city) {
        this.city = city;
        shipping.getAddress().setCity(city);
    }

    @Nullable
    public City getCity() { return city; }

    public void clearSelectedPickupStore() {
        getPickup().setStore(null, false, null);
    }

    @NonNull
    public BigDecimal getShippingCost() {
        return getShipping().getCost();
    }

    public void setResetFulfillmentOnWizardMode(boolean resetDeliveryOnWizardMode) {
        this.resetFulfillmentOnWizardMode = resetDeliveryOnWizardMode;
    }

    public boolean shouldResetFulfillmentOnWizardMode() { return resetFulfillmentOnWizardMode; }

    public void setCompleted(boolean completed) { this.completed = completed; }

    public boolean isCompleted() { return completed; }

    @Override
    public String toString() {
        return "Delivery{" +
                "location='" + location + '\'' +
                ", type=" + type +
                ", pickup=" + pickup +
                ", shipping=" + shipping +
                ", city=" + city +
                '}';
    }
}

/*
 * Holds the fulfillment choices offered: a list of pickup stores and an optional shipping option,
 * carried together as a Parcelable. The pickup list is written and read first and the shipping
 * object second, so both sides must keep that order.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class Fulfillment implements Parcelable {

    @Nullable
    private List<Pickup> pickup;
    /**
     * Stored under the name delivery but exposed through getShipping.
     */
    @Nullable
    private Shipping delivery;

    protected Fulfillment(Parcel in) {
        pickup = in.createTypedArrayList(Pickup.CREATOR);
        delivery = in.readParcelable(Shipping.class.getClassLoader());
    }

    @NonNull
    public List<Pickup> getPickupStores() {
        return CollectionUtils.safeList(pickup);
    }

    @Nullable
    public Shipping getShipping() {
        return delivery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pickup);
        dest.writeParcelable(delivery, 0);
    }

    public static final Creator<Fulfillment> CREATOR = new Creator<Fulfillment>() {
        @Override
        public Fulfillment createFromParcel(Parcel in) {
            return new Fulfillment(in);
        }

        @Override
        public Fulfillment[] newArray(int size) {
            return new Fulfillment[size];
        }
    };
}

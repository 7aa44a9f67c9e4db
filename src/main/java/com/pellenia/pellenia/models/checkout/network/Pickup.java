/*
 * Describes a store pickup choice, a store, whether it is deferred, and a date, with a setter for
 * each and Parcelable support. Two helpers reach into the store for its position and id, returning
 * null when no store is set.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Store;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Model to hold information about a store pickup request
 */
public class Pickup implements Parcelable {

    @Nullable
    private Store store;
    @Nullable
    private Boolean deferred;
    @Nullable
    private Date date;

    /**
     * Reads store, deferred and date in the same order writeToParcel writes them; deferred and
     * date go through readValue, which carries null values.
     */
    protected Pickup(Parcel in) {
        store = in.readParcelable(Store.class.getClassLoader());
        deferred = (Boolean) in.readValue(Boolean.class.getClassLoader());
        date = (Date) in.readValue(Date.class.getClassLoader());
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    /**
     * Treats a null flag as false, so an unset pickup counts as not deferred.
     */
    public boolean isDeferred() {
        return deferred != null && deferred;
    }

    public void setStore(@Nullable Store store) {
        this.store = store;
    }

    public void setDate(@Nullable Date date) {
        this.date = date;
    }

    public void setDeferred(@Nullable Boolean deferred) {
        this.deferred = deferred;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes 0 as the flags for the nested store instead of forwarding the flags argument.
        dest.writeParcelable(store, 0);
        dest.writeValue(deferred);
        dest.writeValue(date);
    }

    public static final Creator<Pickup> CREATOR = new Creator<Pickup>() {
        @Override
        public Pickup createFromParcel(Parcel in) {
            return new Pickup(in);
        }

        @Override
        public Pickup[] newArray(int size) {
            return new Pickup[size];
        }
    };

    /**
     * Null when no store is set, otherwise whatever Store.getPosition returns; getStoreId below
     * follows the same pattern.
     */
    @Nullable
    public LatLng getStorePosition() {
        return getStore() != null ? getStore().getPosition() : null;
    }

    @Nullable
    public String getStoreId() {
        return getStore() != null ? getStore().getId() : null;
    }
}

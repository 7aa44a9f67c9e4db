/*
 * In-store pickup choice: the store, whether pickup is deferred, and a date, all set together
 * through setStore. The name, address and open-time getters read from the store and give null when
 * no store is set. Parcel reading goes through readFromParcel in the same order writeToParcel
 * uses.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Store;
import com.pellenia.pellenia.utils.BooleanUtils;

import java.util.Date;

public class Pickup implements Parcelable {

    @Nullable private Date date;
    @Nullable private Store store;
    private boolean deferred;

    public Pickup(){}

    /**
     * Replaces all three values at once. Passing a null store clears the selection and the
     * store-derived getters.
     */
    public void setStore(@Nullable Store store, boolean deferred, @Nullable Date date){
        this.store = store;
        this.deferred = deferred;
        this.date = date;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    protected Pickup(Parcel in) {
        // Delegates so that all reading happens in one place that mirrors writeToParcel.
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(store, 0);
        dest.writeByte(BooleanUtils.asParcelableValue(deferred));
        dest.writeValue(date);
    }

    /**
     * Order: store, deferred byte, date. It must match writeToParcel.
     */
    private void readFromParcel(Parcel in) {
        store = in.readParcelable(Store.class.getClassLoader());
        deferred = BooleanUtils.fromParcelableValue(in.readByte());
        date = (Date) in.readValue(Date.class.getClassLoader());
    }

    @Nullable
    public String getStoreName(){
        // Null-safe delegation to the store, shared by the three store getters.
        return store != null ? store.getName() : null;
    }

    @Nullable
    public String getStoreAddress(){
        return store != null ? store.getAddress() : null;
    }

    @Nullable
    public String getOpenTime(){
        return store != null ? store.getOpenTime() : null;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    public boolean isDeferred() {
        return deferred;
    }

    @Override
    public String toString() {
        return "Pickup{" +
                "store=" + store +
                ", deferred=" + deferred +
                ", date=" + date +
                '}';
    }

    /**
     * Rebuilds a Pickup through the protected Parcel constructor.
     */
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

}

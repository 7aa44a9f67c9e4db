/*
 * Parcelable model of the shipping choice of a fulfillment. Parcel has no BigDecimal writer, so
 * BigDecimalUtils turns the cost into a string for the parcel and back on reading. The dates are
 * nested ShippingDate parcelables, and getDates never returns null.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.BigDecimalUtils;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * The home delivery option of a fulfillment: whether the zone is served, its cost, and the dates
 * on offer (a day range, or days with hour ranges).
 */
public class Shipping implements Parcelable {

    @Nullable
    private String zoneType;
    @Nullable
    private BigDecimal cost;
    @Nullable
    private String type;
    @Nullable
    private List<ShippingDate> dates;

    /**
     * Read order must match writeToParcel. The cost travels as text, so a null cost comes back
     * null.
     */
    protected Shipping(Parcel in) {
        zoneType = in.readString();
        cost = BigDecimalUtils.fromParcelableValue(in.readString());
        type = in.readString();
        // Each date is rebuilt by ShippingDate.CREATOR. A list written as null reads back as null,
        // which getDates then hides behind safeList.
        dates = in.createTypedArrayList(ShippingDate.CREATOR);
    }

    @Nullable
    public String getZoneType() {
        return zoneType;
    }

    @Nullable
    public BigDecimal getCost() {
        return cost;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @NonNull
    public List<ShippingDate> getDates() {
        return CollectionUtils.safeList(dates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zoneType);
        // Written in the same slot the constructor reads it from, between zoneType and type;
        // moving it would shift every later field.
        dest.writeString(BigDecimalUtils.asParcelableValue(cost));
        dest.writeString(type);
        dest.writeTypedList(dates);
    }

    public static final Creator<Shipping> CREATOR = new Creator<Shipping>() {
        @Override
        public Shipping createFromParcel(Parcel in) {
            return new Shipping(in);
        }

        @Override
        public Shipping[] newArray(int size) {
            return new Shipping[size];
        }
    };
}

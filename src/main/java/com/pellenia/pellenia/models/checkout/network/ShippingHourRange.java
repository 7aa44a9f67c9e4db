/*
 * Holds one hour slot of a shipping day, a from/to time plus calendar id and type, read-only and
 * built from a Parcel by its one constructor.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Date;

public class ShippingHourRange implements Parcelable {

    @Nullable private Date from;
    @Nullable private Date to;
    @Nullable private String calendarId;
    @Nullable private String calendarType;

    /**
     * Field order differs from ShippingDate's: calendarId, calendarType, from, to, matching
     * writeToParcel here; a non-positive time, including the -1 written for null, reads back as a
     * null Date.
     */
    protected ShippingHourRange(Parcel in) {
        calendarId = in.readString();
        calendarType = in.readString();
        long fromTime = in.readLong();
        if(fromTime > 0) {
            from = new Date(fromTime);
        }
        long toTime = in.readLong();
        if(toTime > 0) {
            to = new Date(toTime);
        }
    }

    @Nullable
    public Date getFrom() {
        return from;
    }
    @Nullable
    public Date getTo() {
        return to;
    }

    @Nullable
    public String getCalendarId() {
        return calendarId;
    }

    @Nullable
    public String getCalendarType() {
        return calendarType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the constructor; ShippingDate writes these ranges with
     * writeTypedList and reads them back through CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(calendarId);
        dest.writeString(calendarType);
        dest.writeLong(from != null ? from.getTime() : -1);
        dest.writeLong(to != null ? to.getTime() : -1);
    }

    public static final Creator<ShippingHourRange> CREATOR = new Creator<ShippingHourRange>() {
        @Override
        public ShippingHourRange createFromParcel(Parcel in) {
            return new ShippingHourRange(in);
        }

        @Override
        public ShippingHourRange[] newArray(int size) {
            return new ShippingHourRange[size];
        }
    };
}

/*
 * Describes one available shipping day, a from/to window, a list of hour ranges and calendar
 * details, carried in a Parcel. When its own to, calendarId or calendarType is null, that getter
 * falls back to the first hour range, so a day without those values reports the first slot's.
 * getFrom has no such fallback.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.Date;
import java.util.List;

public class ShippingDate implements Parcelable {

    @Nullable private Date from;
    @Nullable private Date to;
    @Nullable private List<ShippingHourRange> hours;
    @Nullable private String calendarId;
    @Nullable private String calendarType;

    /**
     * Dates travel as epoch milliseconds with -1 for null, and only a positive value becomes a
     * Date again; the read order from, to, hours, calendarId, calendarType must match
     * writeToParcel.
     */
    protected ShippingDate(Parcel in) {
        long fromTime = in.readLong();
        if(fromTime > 0){
            from = new Date(fromTime);
        }
        long toTime = in.readLong();
        if(toTime > 0) {
            to = new Date(toTime);
        }
        hours = in.createTypedArrayList(ShippingHourRange.CREATOR);
        calendarId = in.readString();
        calendarType = in.readString();
    }

    @Nullable
    public Date getFrom() {
        return from;
    }

    @Nullable
    public Date getTo() {
        // For example, with to null and hours [range ending 12:00, range ending 18:00] this
        // returns the 12:00 end; with no hours as well it returns null.
        return to != null ? to : getFirstHour() != null ? getFirstHour().getTo() : null;
    }

    @NonNull
    public List<ShippingHourRange> getHours() {
        return CollectionUtils.safeList(hours);
    }

    @Nullable
    public String getCalendarId() {
        return calendarId != null ? calendarId : getFirstHour() != null ? getFirstHour().getCalendarId() : null;
    }

    @Nullable
    public String getCalendarType() {
        return calendarType != null ? calendarType : getFirstHour() != null ? getFirstHour().getCalendarType() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw fields, not the getters' fallback values, so a round trip keeps nulls as
        // nulls.
        dest.writeLong(from != null ? from.getTime() : -1);
        dest.writeLong(to != null ? to.getTime() : -1);
        dest.writeTypedList(hours);
        dest.writeString(calendarId);
        dest.writeString(calendarType);
    }

    public static final Creator<ShippingDate> CREATOR = new Creator<ShippingDate>() {
        @Override
        public ShippingDate createFromParcel(Parcel in) {
            return new ShippingDate(in);
        }

        @Override
        public ShippingDate[] newArray(int size) {
            return new ShippingDate[size];
        }
    };

    @Nullable
    private ShippingHourRange getFirstHour() {
        final List<ShippingHourRange> hoursList = getHours();
        return CollectionUtils.isNotEmpty(hoursList) ? hoursList.get(0) : null;
    }
}

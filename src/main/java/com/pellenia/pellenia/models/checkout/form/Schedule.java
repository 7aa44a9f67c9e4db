/*
 * Delivery scheduling for checkout. It keeps display date and time strings, set one by one, and a
 * calendar window made of from and to dates, type and id, all set together by setSchedule.
 * setSchedule parses the calendar id from a string. The object is passed as a Parcelable whose
 * read and write order match.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.Date;

public class Schedule implements Parcelable{

    private static final String LOG_TAG = "Schedule";

    /**
     * The display strings are independent of dateFrom and dateTo; no method here keeps them in
     * sync.
     */
    @Nullable private String  date;
    @Nullable private String  time;

    @Nullable private Date  dateFrom;
    @Nullable private Date  dateTo;
    @Nullable private String calendarType;
    @Nullable private Integer calendarId;

    public Schedule() {
    }

    @Nullable
    public String getDate() {
        return date;
    }

    public void setDate(@Nullable String date) {
        this.date = date;
    }

    public void setTime(@Nullable String time) {
        this.time = time;
    }

    @Nullable
    public String getTime() {
        return time;
    }

    /**
     * Reads in writeToParcel's order: date, time, dateFrom, dateTo, calendarType, calendarId.
     */
    protected Schedule(Parcel in) {
        date = in.readString();
        time = in.readString();
        dateFrom = (Date) in.readValue(Date.class.getClassLoader());
        dateTo = (Date) in.readValue(Date.class.getClassLoader());
        calendarType = in.readString();
        // calendarId goes through writeValue and readValue, so a null id round-trips as null. The
        // strings instead pass through StringUtils.safeString before writing.
        calendarId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(StringUtils.safeString(date));
        dest.writeString(StringUtils.safeString(time));
        dest.writeValue(dateFrom);
        dest.writeValue(dateTo);
        dest.writeString(StringUtils.safeString(calendarType));
        dest.writeValue(calendarId);
    }

    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Nullable
    public Date getDateFrom() {
        return dateFrom;
    }

    @Nullable
    public Date getDateTo() {
        return dateTo;
    }

    @Nullable
    public String getCalendarType() {
        return calendarType;
    }

    @Nullable
    public Integer getCalendarId() {
        return calendarId;
    }

    /**
     * The id arrives as a string and is parsed. For example, "7" gives 7. A null or non-numeric
     * value logs an error and leaves no calendarId.
     */
    public void setSchedule(Date dateFrom, Date dateTo, String calendarType, String calendarId) {
        // The dates and type are assigned before the parse, so they are kept even when the id
        // fails to parse.
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.calendarType = calendarType;
        try {
            // Integer.valueOf accepts an optional sign and digits only. For example, "07" gives 7,
            // while " 7" or "7.0" throw and fall into the catch.
            this.calendarId = Integer.valueOf(calendarId);
        } catch (Exception e){
            this.calendarId = null;
            Logger.e(LOG_TAG, "Error converting network.shipping.calendarId to form.shipping.calendarId. " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                ", calendarType='" + calendarType + '\'' +
                ", calendarId=" + calendarId +
                '}';
    }
}

/*
 * Static date helpers. They format and parse dates with fixed patterns in an Argentine Spanish
 * locale, build a midnight Date from date-picker fields, and count whole days between two
 * instants.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * The checkout shows and reads dates as day/month/year, e.g. "15/01/1980".
     */
    private static final String CHECKOUT_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * The patterns callers pass hold Spanish text ("dd 'de' MMM"), so month and day names are
     * Spanish too.
     */
    private static final Locale LOCALE = new Locale("es", "AR");

    /**
     * Throwing here means even reflection cannot create an instance of this static helper.
     */
    private DateUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    /**
     * Formats in the device's time zone.
     */
    @NonNull
    public static String dateFormat(@NonNull Date date, @NonNull String format) {
        // A new SimpleDateFormat is built on every call because that class is not thread-safe. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, LOCALE).format(date);
    }

    /**
     * Medium date in the device's locale.
     */
    @NonNull
    public static String dateFormatLocale(@NonNull Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    @NonNull
    public static String checkoutDateFormat(@NonNull Date date) {
        return dateFormat(date, CHECKOUT_DATE_FORMAT);
    }

    /**
     * The inverse of checkoutDateFormat. Text that does not parse gives null.
     */
    @Nullable
    public static Date checkoutStringFormat(@NonNull String date) {
        try {
            // Parsing is lenient by default, so "32/01/1980" rolls over to 1 February instead of
            // failing. Text after a valid date, as in "15/01/1980x", is ignored.
            return new SimpleDateFormat(CHECKOUT_DATE_FORMAT, LOCALE).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Midnight of the given day. The month is zero-based, as DatePicker reports it.
     */
    @NonNull
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the hour, minute, second and millisecond that getInstance() filled in from
        // the current time, so the result is midnight in the default time zone.
        calendar.clear();
        // Example: getDate(1980, 0, 15) gives midnight on 15 January 1980.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Whole days from one time in milliseconds to another, rounded down.
     */
    public static long getDaysDifference(long from, long to) {
        // toDays truncates toward zero, and a day is any 24-hour span rather than a calendar date.
        // Example: 36 hours (129600000 ms) gives 1, and a 'to' earlier than 'from' gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toDays(to - from);
    }
}

/*
 * Turns the shipping part of a Fulfillment into display text for the delivery schedule step: date
 * labels, hour-range labels for the chosen date, and a day-range message. The shipping type picks
 * the mode: HOUR_RANGE drives date and time inputs, and DAY_RANGE drives a message built from the
 * first date. setFulfillment must come before the getters; until then, or when there is no
 * shipping, the date list is empty. selectedDateIndex, set by the caller, decides which date's
 * hours getScheduleTimeItems and getScheduleTime read.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.Shipping;
import com.pellenia.pellenia.models.checkout.network.ShippingDate;
import com.pellenia.pellenia.models.checkout.network.ShippingHourRange;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Maneja la informacion necesaria para Form / View
 */
public class ScheduleDrawer {

    /**
     * Compared case-insensitively against Shipping.getType in shouldShowScheduleInputs and
     * shouldShowScheduleDateRangeMessage.
     */
    private static final String HOUR_RANGE = "HOUR_RANGE";
    private static final String DAY_RANGE = "DAY_RANGE";

    @NonNull
    private final Context context;
    @Nullable
    private Fulfillment fulfillment;
    /**
     * Position in the list from getDates. It starts at 0, is not checked when set, and is
     * bounds-checked only when read in getSelectedDate.
     */
    private int selectedDateIndex;

    public ScheduleDrawer(@NonNull final Context context) {
        this.context = context;
        this.selectedDateIndex = 0;
    }

    public void setFulfillment(@Nullable final Fulfillment fulfillment) {
        this.fulfillment = fulfillment;
    }

    @Nullable
    private Shipping getShipping() {
        return fulfillment != null ? fulfillment.getShipping() : null;
    }

    @NonNull
    public List<String> getScheduleDateItems() {
        final List<String> items = new ArrayList<>();
        final List<ShippingDate> dates = getDates();
        for (final ShippingDate date : CollectionUtils.safeIterable(dates)) {
            // The pattern asks for weekday, two-digit day and month name joined by a literal de,
            // and every date uses the same pattern.
            addDateItem(items, "EEEE dd 'de' MMMM", date);
        }
        return items;
    }

    @NonNull
    private List<ShippingDate> getDates() {
        return getShipping() != null ? getShipping().getDates() : Collections.<ShippingDate>emptyList();
    }

    private void addDateItem(@NonNull final List<String> items,
                             @NonNull final String format,
                             @NonNull final ShippingDate date) {
        // A date with no from value, or whose formatted text is empty, adds no label.
        if (date.getFrom() != null) {
            final String item = DateUtils.dateFormat(date.getFrom(), format);
            if (StringUtils.isNotEmpty(item)) {
                items.add(item);
            }
        }
    }

    @NonNull
    public List<String> getScheduleTimeItems() {
        final List<String> items = new ArrayList<>();
        final List<ShippingDate> dates = getDates();
        final ShippingDate selectedDate = getSelectedDate(dates);
        if (selectedDate != null) {
            generateScheduleTimeItems(items, selectedDate);
        }
        return items;
    }

    private void generateScheduleTimeItems(@NonNull final List<String> items,
                                           @NonNull final ShippingDate selectedDate) {
        final List<ShippingHourRange> ranges = selectedDate.getHours();
        for (final ShippingHourRange hourRange : CollectionUtils.safeIterable(ranges)) {
            generateScheduleTimeItem(items, "HH:mm", hourRange);
        }
    }

    private void generateScheduleTimeItem(@NonNull final List<String> items,
                                          @NonNull final String format,
                                          @NonNull final ShippingHourRange hourRange) {
        // Ranges missing either end are skipped. Both ends are formatted as HH:mm and passed in
        // from, to order to the item format, so 9:00 to 13:00 gives the arguments 09:00 and 13:00.
        if (hourRange.getFrom() != null && hourRange.getTo() != null) {
            final String from = DateUtils.dateFormat(hourRange.getFrom(), format);
            final String to = DateUtils.dateFormat(hourRange.getTo(), format);
            final String item = context.getResources().getString(R.string.checkout_delivery_schedule_time_dialog_item_format, from, to);
            items.add(item);
        }
    }

    @Nullable
    public ShippingDate getSelectedDate(@NonNull final List<ShippingDate> dates) {
        // Yields null for an empty list or an index outside 0..size-1; for example, index 3 with
        // three dates gives null.
        return CollectionUtils.isNotEmpty(dates) && selectedDateIndex >= 0 && selectedDateIndex < dates.size() ?
                dates.get(selectedDateIndex) : null;
    }

    public void setSelectedDateIndex(final int selectedDateIndex) {
        this.selectedDateIndex = selectedDateIndex;
    }

    public boolean shouldShowScheduleInputs() {
        // equalsIgnoreCase returns false for a null type, so a shipping without a type shows
        // neither the inputs nor the range message.
        return getShipping() != null && HOUR_RANGE.equalsIgnoreCase(getShipping().getType());
    }

    public boolean shouldShowScheduleDateRangeMessage() {
        return getShipping() != null && DAY_RANGE.equalsIgnoreCase(getShipping().getType());
    }

    @Nullable
    public String getScheduleDateRangeMessage() {
        final ShippingDate firstDate = getFirstScheduleRangeDate();
        // Only the first date is used, and the message needs both its from and to values,
        // otherwise null.
        return firstDate != null && firstDate.getFrom() != null && firstDate.getTo() != null ?
                createReadableScheduleRange(firstDate.getFrom(), firstDate.getTo()) : null;
    }

    @Nullable
    public ShippingDate getFirstScheduleRangeDate() {
        final List<ShippingDate> dates = getDates();
        return CollectionUtils.isNotEmpty(dates) ? dates.get(0) : null;
    }

    @NonNull
    private String createReadableScheduleRange(@NonNull final Date from, @NonNull final Date to) {
        // Unlike the date labels, this pattern also includes the year.
        final String format = "EEEE dd 'de' MMMM 'de' yyyy";
        final String formattedFrom = DateUtils.dateFormat(from, format);
        final String formattedTo = DateUtils.dateFormat(to, format);
        return context.getResources().getString(R.string.checkout_delivery_shipping_schedule_range_format, formattedFrom, formattedTo);
    }

    /**
     * timeIndex is a position in the hour list of the selected date.
     */
    @Nullable
    public ShippingHourRange getScheduleTime(final int timeIndex) {
        // Reads the date at selectedDateIndex, the same date getScheduleTimeItems lists hours for.
        final ShippingDate selectedDate = getSelectedDate(getDates());
        return selectedDate != null ? selectedDate.getHours().get(timeIndex) : null;
    }
}

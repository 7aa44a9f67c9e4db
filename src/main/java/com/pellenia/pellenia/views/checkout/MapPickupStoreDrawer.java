/*
 * Presents one Pickup option as a card on the pickup map. Store name, address and hours come from
 * the pickup's store and are null when it has none. Availability text and colour depend on whether
 * the pickup is deferred, and the arrow flags are fixed when the card is built, making the card
 * actionable when either is set.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.DateUtils;

public class MapPickupStoreDrawer implements MapPickupStoreDrawable
{
    @NonNull
    private final Context context;
    @NonNull
    private final Pickup pickup;

    private boolean showLeftArrow;
    private boolean showRightArrow;

    public MapPickupStoreDrawer(@NonNull Context context, @NonNull Pickup pickup, boolean showLeftArrow, boolean showRightArrow)
    {
        this.context = context;
        this.pickup = pickup;
        this.showLeftArrow = showLeftArrow;
        this.showRightArrow = showRightArrow;
    }

    @Nullable
    @Override
    public String getStoreName()
    {
        return pickup.getStore() != null ? pickup.getStore().getName() : null;
    }

    @Nullable
    @Override
    public String getStoreAddress()
    {
        return pickup.getStore() != null ? pickup.getStore().getAddress() : null;
    }

    @Nullable
    @Override
    public String getPickupSchedules()
    {
        return pickup.getStore() != null ? pickup.getStore().getOpenTime() : null;
    }

    @Nullable
    @Override
    public String getPickupAvailability()
    {
        String scheduleText = null;

        // Three cases: deferred with a date gives the formatted date, not deferred gives the
        // available-today text, and deferred without a date gives null.
        if (pickup.isDeferred() && pickup.getDate() != null)
        {
            // Same literal-quoted pattern as the summary's deferred pickup text, so both screens
            // show the date alike.
            String dateFormat = "dd 'de' MMM 'a las' HH:mm 'Hs'";
            scheduleText = context.getResources().getString(R.string.map_pickup_schedule_format, DateUtils.dateFormat(pickup.getDate(), dateFormat));
        }
        else if (!pickup.isDeferred())
        {
            scheduleText = context.getResources().getString(R.string.map_pickup_schedule_format_available_today);
        }
        return scheduleText;
    }

    @ColorInt
    @Override
    public int getPickupAvailabilityColor()
    {
        // Green for a pickup available now, yellow for a deferred one, whether or not a date is
        // known.
        return !pickup.isDeferred() ?
                ContextCompat.getColor(context, R.color.checkout_delivery_pickup_button_text_selector_green) :
                ContextCompat.getColor(context, R.color.yellow100);
    }

    @Override
    public boolean shouldShowLeftArrow()
    {
        return this.showLeftArrow;
    }

    @Override
    public boolean shouldShowRightArrow()
    {
        return this.showRightArrow;
    }

    @Override
    public boolean shouldPickupViewBeActionable()
    {
        // The card responds to input only when there is a neighbour to move to on at least one
        // side.
        return shouldShowLeftArrow() || shouldShowRightArrow();
    }
}

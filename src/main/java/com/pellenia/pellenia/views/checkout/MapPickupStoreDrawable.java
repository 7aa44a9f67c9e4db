/*
 * Contract for one pickup store card on a map: store texts, availability text and colour, and
 * whether arrows to neighbouring cards show.
 */
package com.pellenia.pellenia.views.checkout;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

public interface MapPickupStoreDrawable
{
    @Nullable
    String getStoreName();

    @Nullable
    String getStoreAddress();

    @Nullable
    String getPickupSchedules();

    @Nullable
    String getPickupAvailability();

    @ColorInt
    int getPickupAvailabilityColor();

    boolean shouldShowLeftArrow();

    boolean shouldShowRightArrow();

    boolean shouldPickupViewBeActionable();
}

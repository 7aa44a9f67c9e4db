/*
 * Holds one AuthorizedPersonDrawer and one ScheduleDrawer for the shipping step, both built once
 * from the same Context. Callers reading them through the getters therefore share their state
 * across calls.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Maneja la informacion necesaria para Form / View
 */
public class ShippingDrawer {

    @NonNull
    private final AuthorizedPersonDrawer personDrawer;
    @NonNull
    private final ScheduleDrawer scheduleDrawer;

    public ShippingDrawer(final Context context) {
        personDrawer = new AuthorizedPersonDrawer(context);
        scheduleDrawer = new ScheduleDrawer(context);
    }

    @NonNull
    public AuthorizedPersonDrawer getPersonDrawer() {
        return personDrawer;
    }

    @NonNull
    public ScheduleDrawer getScheduleDrawer() {
        return scheduleDrawer;
    }
}

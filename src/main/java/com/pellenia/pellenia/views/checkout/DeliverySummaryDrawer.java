/*
 * Turns one Delivery into the texts of a checkout summary card. setDelivery stores the delivery,
 * and each getter switches on its type: SHIPPING reads the shipping address, phone and schedule,
 * PICKUP reads the store name, address and opening hours. With no delivery, or a type that is
 * neither, the title falls back to the empty-state string and the descriptions are null. Texts for
 * authorized persons are handed to an AuthorizedPersonDrawer built from the same context.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.AddressUtils;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Schedule;
import com.pellenia.pellenia.models.checkout.form.Shipping;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class DeliverySummaryDrawer implements DeliverySummaryDrawable
{
    @NonNull
    private Context context;
    @Nullable
    private Delivery delivery;

    @NonNull
    private AuthorizedPersonDrawer mPersonDrawer;

    public DeliverySummaryDrawer(@NonNull Context context)
    {
        this.context = context;
        this.mPersonDrawer = new AuthorizedPersonDrawer(context);
    }

    @Override
    public void setDelivery(@Nullable Delivery delivery)
    {
        this.delivery = delivery;
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public Spanned getDeliveryTitle()
    {
        if (delivery != null)
        {
            // Types other than SHIPPING and PICKUP have no case, so they fall through to the empty
            // title below.
            switch (delivery.getType())
            {
                case SHIPPING:
                    return getSpannedDeliveryTitle(R.string.checkout_summary_delivery_detail_title_shipping, delivery.getShippingCost());
                case PICKUP:
                    // Pickup passes zero so the title never shows a price.
                    return getSpannedDeliveryTitle(R.string.checkout_summary_delivery_detail_title_pickup, BigDecimal.ZERO);
            }
        }
        return getSpannedDeliveryTitle(R.string.checkout_summary_delivery_detail_title_empty, BigDecimal.ZERO);
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private Spanned getSpannedDeliveryTitle(@StringRes int resource, @NonNull BigDecimal shippingCost)
    {
        String title = context.getString(resource);
        // The price is appended in a coloured font tag only when the cost is above zero; for
        // example 0 or a negative cost gives just the plain title.
        return shippingCost.compareTo(BigDecimal.ZERO) > 0 ?
                Html.fromHtml(title + " <font color=\"#f19f15\">" + StringUtils.pelleniaPrice(shippingCost) + "</font>") :
                Html.fromHtml(title);
    }

    @Nullable
    @Override
    public String getDeliveryDescription()
    {
        if (delivery != null)
        {
            switch (delivery.getType())
            {
                case SHIPPING:
                    // The delivery's location is passed along with the shipping address to build
                    // one readable line.
                    return AddressUtils.readableAddress(delivery.getShipping().getAddress(), delivery.getLocation(), false);
                case PICKUP:
                    return delivery.getPickup().getStoreName();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getDeliverySecondaryDescription()
    {
        if (delivery != null)
        {
            switch (delivery.getType())
            {
                case SHIPPING:
                    return AddressUtils.readablePhone(delivery.getShipping().getAddress());
                case PICKUP:
                    return delivery.getPickup().getStoreAddress();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getDeliveryLightDescription()
    {
        if (delivery != null)
        {
            switch (delivery.getType())
            {
                case SHIPPING:
                    return shippingSchedule(delivery.getShipping());
                case PICKUP:
                    return delivery.getPickup().getOpenTime();
            }
        }
        return null;
    }

    @Nullable
    private String shippingSchedule(@NonNull Shipping shipping)
    {
        Schedule schedule = shipping.getSchedule();
        // A schedule line needs both date and time; if either is empty the method returns null and
        // no schedule line is built.
        return StringUtils.isNotEmpty(schedule.getDate()) && StringUtils.isNotEmpty(schedule.getTime()) ?
                context.getResources().getString(R.string.checkout_summary_delivery_shipping_schedule,
                        schedule.getDate(), schedule.getTime()) :
                null;
    }

    @Override
    public boolean shouldShowAuthorizedPersonsView()
    {
        // The persons view is shown only for shipping with at least one person; pickup deliveries
        // never show it, even if they carry persons.
        return delivery != null &&
                delivery.getType() == Delivery.DeliveryType.SHIPPING &&
                CollectionUtils.isNotEmpty(delivery.getAuthorizedPersons());
    }

    @NonNull
    @Override
    public List<AuthorizedPerson> getAuthorizedPersons()
    {
        // Returns the delivery's own list for any type; callers rely on
        // shouldShowAuthorizedPersonsView to decide whether it is shown.
        return delivery != null ? delivery.getAuthorizedPersons() : Collections.<AuthorizedPerson>emptyList();
    }

    @NonNull
    @Override
    public String readablePersonDescription(@NonNull AuthorizedPerson authorizedPerson)
    {
        return mPersonDrawer.readablePersonName(authorizedPerson);
    }

    @NonNull
    @Override
    public String readablePersonLightDescription(@NonNull AuthorizedPerson authorizedPerson)
    {
        // The document text goes through StringUtils.safeString before being returned, which this
        // method's @NonNull return relies on.
        return StringUtils.safeString(mPersonDrawer.readablePersonDocument(authorizedPerson));
    }

    @Override
    public boolean shouldShowPickupDeferredText()
    {
        // Deferred text applies only to a pickup that is deferred and has a date.
        return delivery != null && Delivery.DeliveryType.PICKUP == delivery.getType()
                && delivery.getPickup().isDeferred()
                && delivery.getPickup().getDate() != null;
    }

    @NonNull
    @Override
    public String getPickupDeferredText()
    {
        // Stays empty whenever the deferred text does not apply, so callers always get a string.
        String scheduleText = "";
        if (shouldShowPickupDeferredText() && delivery != null && delivery.getPickup().getDate() != null)
        {
            // Quoted parts are literal text; the pattern gives day, short month name and 24-hour
            // time, and the same pattern is used for map pickup cards.
            String dateFormat = "dd 'de' MMM 'a las' HH:mm 'Hs'";
            scheduleText = context.getResources().getString(R.string.map_pickup_schedule_format, DateUtils.dateFormat(delivery.getPickup().getDate(), dateFormat));
        }
        return scheduleText;
    }

    @Override
    public boolean isDeliveryInformationCompleted()
    {
        // False with no delivery; otherwise the Delivery decides.
        return delivery != null && delivery.isCompleted();
    }
}

/*
 * Keeps the state of the checkout delivery step: the cities fetched for the form, the chosen city,
 * the fulfillment options returned for it, and UI flags for scrolling, keeping the delivery type
 * and showing a type error. updateDelivery pushes the fulfillment into a Delivery by copying the
 * shipping cost and choosing a type from the options offered. saveCurrentDeliveryType must run
 * before the user edits, because resetCheckoutIfNeeded compares the edited CheckoutForm against
 * that snapshot to decide whether payment is reset or the delivery address is copied to the owner.
 * getNextPickupIntent picks the pickup screen that comes next.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.activities.checkout.delivery.PickupListSelectionActivity;
import com.pellenia.pellenia.activities.checkout.delivery.PickupMapSelectionActivity;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;

public class DeliveryDrawer implements DeliveryDrawable
{
    /**
     * Replaced with a new drawer whenever a non-null city is selected; selecting null leaves it in
     * place, so getSelectedLocation can still return the previous city's text.
     */
    @Nullable
    private CityAutocompleteDrawer cityDrawer;
    @Nullable
    private List<City> cities;
    @Nullable
    private City city;

    private boolean scrollToBottom = false;
    private boolean shouldNotRestartDeliveryType = false;
    private boolean showDeliveryTypeError = false;

    @Nullable
    private Fulfillment fulfillment;
    /**
     * Snapshot taken by saveCurrentDeliveryType; null until that runs, in which case any non-null
     * form delivery type counts as a change in shouldResetCheckoutPayment.
     */
    private BigDecimal savedShippingCost;
    private Delivery.DeliveryType savedDeliveryType;

    @Override
    public void setRetrievedCities(@Nullable List<City> cities)
    {
        this.cities = cities;
    }

    @Override
    @NonNull
    public List<City> getRetrievedCities()
    {
        return CollectionUtils.safeList(cities);
    }

    @Override
    public void setFulfillment(@Nullable Fulfillment fulfillment)
    {
        this.fulfillment = fulfillment;
        // A new set of options clears the type error, so an error raised against the old options
        // is not shown for the new ones.
        showDeliveryTypeError = false;
    }

    @Override
    @Nullable
    public Fulfillment getFulfillment()
    {
        return fulfillment;
    }

    @Override
    public void setSelectedCity(@Nullable City city)
    {
        this.city = city;
        if (city != null)
        {
            cityDrawer = new CityAutocompleteDrawer(city);
        }
    }

    @Override
    @Nullable
    public City getSelectedCity()
    {
        return city;
    }

    @Override
    @Nullable
    public String getSelectedLocation()
    {
        return cityDrawer != null ? cityDrawer.toString() : null;
    }

    @Override
    public void updateDelivery(@Nullable Delivery delivery, boolean editMode)
    {
        // The cost is copied only when the delivery and the fulfillment's shipping both exist;
        // otherwise the delivery keeps its cost. The type then follows the options offered.
        if (delivery != null && fulfillment != null)
        {
            if (fulfillment.getShipping() != null)
            {
                delivery.getShipping().setCost(fulfillment.getShipping().getCost());
            }
            // The type is recomputed even when the fulfillment has no shipping block; in that case
            // only pickup stores can make a type other than UNKNOWN.
            updateType(delivery, fulfillment, editMode);
        }
    }

    @Override
    public void setScrollToBottom(boolean scroll)
    {
        scrollToBottom = scroll;
    }

    @Override
    public boolean shouldScrollToBottom()
    {
        return scrollToBottom;
    }

    @Override
    public boolean shouldNotRestartDeliveryType()
    {
        return shouldNotRestartDeliveryType;
    }

    @Override
    public void setShouldNotRestartDeliveryType(boolean editMode)
    {
        shouldNotRestartDeliveryType = editMode;
    }

    @Override
    public void setShowDeliveryTypeError(boolean show)
    {
        showDeliveryTypeError = show;
    }

    @Override
    public boolean shouldShowDeliveryTypeError()
    {
        return showDeliveryTypeError;
    }

    @Override
    public void saveCurrentDeliveryType(@NonNull CheckoutForm checkout)
    {
        savedDeliveryType = checkout.getDeliveryType();
        savedShippingCost = checkout.getShippingCost();
    }

    @Override
    public void resetCheckoutIfNeeded(@NonNull CheckoutForm checkout, boolean editMode)
    {
        // A changed delivery type or shipping cost makes the stored payment stale, so it is reset
        // and the delivery is flagged as edited.
        if (shouldResetCheckoutPayment(checkout))
        {
            checkout.resetPayment();
            checkout.deliveryEdited();
        }
        // Checked after the payment reset, against the same saved snapshot.
        if (shouldReuseInvoiceWhenChangeToPickup(checkout, editMode))
        {
            checkout.copyDeliveryAddressIntoOwnerAddress();
        }
    }

    @Override
    @NonNull
    public Intent getNextPickupIntent(@NonNull Context context, @NonNull Delivery delivery)
    {
        Class clazz;
        // A pickup delivery that already has a store goes straight to the map screen; any other
        // delivery opens the list first.
        if (shouldAvoidPickupList(delivery))
        {
            clazz = PickupMapSelectionActivity.class;
        }
        else
        {
            clazz = PickupListSelectionActivity.class;
        }
        return new Intent(context, clazz);
    }

    private boolean shouldAvoidPickupList(@NonNull Delivery delivery)
    {
        return delivery.getType() == Delivery.DeliveryType.PICKUP && delivery.getPickup().getStore() != null;
    }

    private boolean shouldReuseInvoiceWhenChangeToPickup(@NonNull CheckoutForm checkout, boolean editMode)
    {
        // All four must hold: edit mode, the saved type was SHIPPING, the form is now PICKUP, and
        // the owner reuses the delivery data for the invoice.
        return editMode &&
                this.savedDeliveryType == Delivery.DeliveryType.SHIPPING &&
                checkout.getDeliveryType() == Delivery.DeliveryType.PICKUP &&
                checkout.getOwner().isInvoiceReusedFromDelivery();
    }

    private boolean shouldResetCheckoutPayment(@NonNull CheckoutForm checkout)
    {
        // Example: saved SHIPPING at 100, now SHIPPING at 150, resets; saved PICKUP, now PICKUP,
        // never resets whatever the cost. BigDecimal.equals also compares scale, so 100 against
        // 100.00 counts as a change.
        return checkout.getDeliveryType() != savedDeliveryType ||
                (checkout.getDeliveryType() == Delivery.DeliveryType.SHIPPING && !checkout.getShippingCost().equals(this.savedShippingCost));
    }

    private void updateType(@NonNull Delivery delivery, @NonNull Fulfillment fulfillment, boolean editMode)
    {
        boolean hasPickup = CollectionUtils.isNotEmpty(fulfillment.getPickupStores());
        // Shipping counts as offered only when its zone type is "OK", in any letter case; a
        // shipping block with another zone type is treated as absent.
        boolean hasShipping = fulfillment.getShipping() != null && "OK".equalsIgnoreCase(fulfillment.getShipping().getZoneType());

        // Neither option offered: the type is UNKNOWN.
        if (!hasPickup && !hasShipping)
        {
            delivery.setType(Delivery.DeliveryType.UNKNOWN);
        }
        else if (hasPickup && hasShipping)
        {
            // Both offered: outside edit mode the user must choose again, so the type goes back to
            // UNKNOWN; in edit mode the current type is kept.
            if (!editMode)
            {
                delivery.setType(Delivery.DeliveryType.UNKNOWN);
            }
        }
        else
        {
            // Exactly one option offered, so it becomes the type with no choice needed.
            if (hasPickup)
            {
                delivery.setType(Delivery.DeliveryType.PICKUP);
            }
            else
            {
                delivery.setType(Delivery.DeliveryType.SHIPPING);
            }
        }
    }
}

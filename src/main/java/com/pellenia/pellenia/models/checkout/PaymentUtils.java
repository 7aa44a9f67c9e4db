/*
 * Translates the checkout form the user filled in into the network Payment request.
 * paymentFromCheckout creates one empty Payment and passes it through four fill steps in turn:
 * delivery, payment method, owner and item. Each step copies one part of the form onto it. Only
 * the delivery branch that matches the form's delivery type is written, shipping or pickup.
 * Several string ids are parsed to Integer along the way, so a non-numeric id raises
 * NumberFormatException.
 */
package com.pellenia.pellenia.models.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.CartSetup;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.Owner;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.models.checkout.form.PaymentMethod;
import com.pellenia.pellenia.models.checkout.form.Pickup;
import com.pellenia.pellenia.models.checkout.form.Schedule;
import com.pellenia.pellenia.models.checkout.form.Shipping;
import com.pellenia.pellenia.models.checkout.network.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.network.FulfillmentType;
import com.pellenia.pellenia.models.checkout.network.GenderType;
import com.pellenia.pellenia.models.checkout.network.Payment;
import com.pellenia.pellenia.models.checkout.network.SelectedPickup;
import com.pellenia.pellenia.models.checkout.network.SelectedShipping;
import com.pellenia.pellenia.models.checkout.network.SimpleCartItem;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.PhoneUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentUtils {

    @NonNull
    public static Payment paymentFromCheckout(@NonNull CheckoutForm checkoutForm) {
        Payment payment = new Payment();
        fillDelivery(payment, checkoutForm.getDelivery());
        fillPaymentMethod(payment, checkoutForm.getPayment());
        fillOwner(payment, checkoutForm);
        fillItem(payment, checkoutForm);
        return payment;
    }

    /**
     * The coupon and the total come from different parts of the form: the coupon id from the cart
     * setup, the amount from the payment method form.
     */
    private static void fillItem(@NonNull Payment payment, @NonNull CheckoutForm checkoutForm) {
        payment.setCouponId(checkoutForm.getCartSetup().getCouponId());
        payment.setItemsMetadata(createItems(checkoutForm));
        payment.setTotalAmount(checkoutForm.getPayment().getTotalAmount());
    }

    @NonNull
    private static List<SimpleCartItem> createItems(@NonNull CheckoutForm checkoutForm) {
        List<SimpleCartItem> items = new ArrayList<>();
        items.add(createSingleItem(checkoutForm.getCartSetup()));
        return items;
    }

    @NonNull
    private static SimpleCartItem createSingleItem(@NonNull CartSetup cartSetup) {
        return new SimpleCartItem(cartSetup.getProductId(), cartSetup.getQuantity(), cartSetup.getWarrantyId());
    }

    private static void fillOwner(@NonNull Payment payment, @NonNull CheckoutForm checkoutForm) {
        // Personal data comes from the owner section, while the billing address may come from the
        // delivery section; see getAddress.
        fillOwnerInformation(payment, checkoutForm.getOwner());
        fillBillingAddress(payment, checkoutForm.getOwner(), checkoutForm.getDelivery());
    }

    private static void fillDelivery(@NonNull Payment payment, @NonNull Delivery deliveryForm) {
        // fillPickup and fillShipping both receive the type, and each one writes only when the
        // type matches its own branch, so at most one of pickup and delivery is set.
        fillFulfillment(payment, deliveryForm);
        fillPickup(payment, deliveryForm.getType(), deliveryForm.getPickup());
        fillShipping(payment, deliveryForm.getType(), deliveryForm.getShipping());
    }

    private static void fillPaymentMethod(@NonNull Payment payment, @NonNull PaymentMethod paymentMethodForm) {
        // The id is narrowed with intValue. When it is null it is skipped, leaving whatever value
        // Payment already holds.
        if (paymentMethodForm.getId() != null) {
            payment.setPaymentMethodId(paymentMethodForm.getId().intValue());
        }
        payment.setInstallments(paymentMethodForm.getInstallments());
        payment.setGatewayInstallments(paymentMethodForm.getGatewayInstallments());
    }

    private static void fillShipping(@NonNull Payment payment,
                                     Delivery.DeliveryType type,
                                     @NonNull Shipping shippingForm) {
        // For any other type, including PICKUP, the shipping form is ignored and setDelivery is
        // never called.
        if (type == Delivery.DeliveryType.SHIPPING) {
            SelectedShipping selectedShipping = new SelectedShipping();
            selectedShipping.setCost(shippingForm.getCost());

            // The shipping address goes through the same mapping as the billing address, so both
            // carry the same network fields.
            selectedShipping.setAddress(createBillingAddress(shippingForm.getAddress()));

            // The schedule is read without a null check, so the shipping form must carry one
            // whenever the type is SHIPPING.
            Schedule schedule = shippingForm.getSchedule();
            selectedShipping.setDateFrom(schedule.getDateFrom());
            selectedShipping.setDateTo(schedule.getDateTo());
            selectedShipping.setCalendarType(schedule.getCalendarType());
            selectedShipping.setCalendarId(schedule.getCalendarId());

            selectedShipping.setAuthorizedPersons(mapPersonsFromFormToNetwork(shippingForm));

            payment.setDelivery(selectedShipping);
        }
    }

    @NonNull
    private static List<AuthorizedPerson> mapPersonsFromFormToNetwork(@NonNull Shipping shippingForm) {
        // apply returns null for a null person. The false argument is passed through to
        // CollectionUtils.mapToList unchanged.
        return CollectionUtils.mapToList(shippingForm.getAuthorizedPersons(), false,
                new CollectionUtils.Function<com.pellenia.pellenia.models.checkout.form.AuthorizedPerson, AuthorizedPerson>() {
                    @Nullable
                    @Override
                    public AuthorizedPerson apply(@Nullable com.pellenia.pellenia.models.checkout.form.AuthorizedPerson person) {
                        AuthorizedPerson apiPerson;
                        if (person == null) {
                            apiPerson = null;
                        } else {
                            apiPerson = new AuthorizedPerson();

                            apiPerson.setFirstName(person.getFirstName());
                            apiPerson.setLastName(person.getLastName());
                            apiPerson.setIdType(person.getDocumentType());
                            if (person.getDocumentNumber() != null) {
                                // The document number text is parsed as a decimal Integer, so
                                // "30123456" becomes 30123456. Text containing dots or letters
                                // throws NumberFormatException.
                                apiPerson.setIdValue(Integer.valueOf(person.getDocumentNumber()));
                            }
                        }
                        return apiPerson;
                    }
                });
    }

    private static void fillPickup(@NonNull Payment payment,
                                   Delivery.DeliveryType type,
                                   @NonNull Pickup pickupForm) {
        // Mirror of fillShipping: only a PICKUP type writes a SelectedPickup.
        if (type == Delivery.DeliveryType.PICKUP) {
            SelectedPickup selectedPickup = new SelectedPickup();
            // Without a chosen store the store id stays unset, but the date and the deferred flag
            // are still sent.
            if (pickupForm.getStore() != null) {
                selectedPickup.setStoreId(Integer.valueOf(pickupForm.getStore().getId()));
            }
            selectedPickup.setDate(pickupForm.getDate());
            selectedPickup.setDeferred(pickupForm.isDeferred());
            payment.setPickup(selectedPickup);
        }
    }

    private static void fillFulfillment(@NonNull Payment payment, @NonNull Delivery deliveryForm) {
        // The enum is mapped by the text its toString gives; for example, SHIPPING becomes
        // FulfillmentType.SHIPPING. Every DeliveryType other than UNKNOWN therefore needs a
        // FulfillmentType constant of the same name, or valueOf throws IllegalArgumentException.
        if (deliveryForm.getType() != Delivery.DeliveryType.UNKNOWN) {
            payment.setFulfillmentType(FulfillmentType.valueOf(deliveryForm.getType().toString()));
        }
        // A missing city or an empty city id leaves the fulfillment city unset; otherwise the id
        // must be numeric.
        if (deliveryForm.getCity() != null && StringUtils.isNotEmpty(deliveryForm.getCity().getId())) {
            payment.setFulfillmentCityId(Integer.valueOf(deliveryForm.getCity().getId()));
        }
    }

    private static void fillBillingAddress(@NonNull Payment payment,
                                           @NonNull OwnerInformation owner,
                                           @NonNull Delivery delivery) {

        Address addressForm = getAddress(owner, delivery);
        // When the chosen source has no address, the billing address is left unset rather than
        // sent empty.
        if (addressForm != null) {
            doFillBillingAddress(payment, addressForm);
        }
    }

    private static void doFillBillingAddress(@NonNull Payment payment, @NonNull Address addressForm) {
        payment.setBillingAddress(createBillingAddress(addressForm));
    }

    @NonNull
    private static com.pellenia.pellenia.models.checkout.network.Address createBillingAddress(@NonNull Address addressForm) {
        com.pellenia.pellenia.models.checkout.network.Address address
                = new com.pellenia.pellenia.models.checkout.network.Address();
        address.setStreetName(addressForm.getStreet());
        address.setStreetNumber(addressForm.getNumber());
        address.setBuildingFloor(addressForm.getFloor());
        address.setBuildingRoom(addressForm.getApartment());
        address.setStreetBetween1(addressForm.getBetweenStreet1());
        address.setStreetBetween2(addressForm.getBetweenStreet2());
        address.setZipCode(addressForm.getPostalCode());
        // PhoneUtils.checkoutPhone combines the area code and number into the single phone field.
        address.setPhone(PhoneUtils.checkoutPhone(addressForm.getPhoneArea(), addressForm.getPhoneNumber()));
        if (addressForm.getCity() != null && StringUtils.isNotEmpty(addressForm.getCity().getId())) {
            address.setCityId(Integer.valueOf(addressForm.getCity().getId()));
        }
        return address;
    }

    private static Address getAddress(@NonNull OwnerInformation owner, @NonNull Delivery delivery) {
        Address addressForm;
        // The shipping address is reused as the invoice address only when the owner asked for this
        // and the delivery type is SHIPPING. A reuse request on a pickup order falls back to the
        // owner's own address.
        if (owner.isInvoiceReusedFromDelivery() && delivery.getType() == Delivery.DeliveryType.SHIPPING) {
            addressForm = delivery.getShipping().getAddress();
        } else {
            addressForm = owner.getAddress();
        }
        return addressForm;
    }

    private static void fillOwnerInformation(@NonNull Payment payment, @NonNull OwnerInformation ownerForm) {
        Owner owner = ownerForm.getOwner();
        payment.setFirstName(owner.getFirstName());
        payment.setLastName(owner.getLastName());
        payment.setEmail(owner.getEmail());
        payment.setPhone(PhoneUtils.checkoutPhone(owner.getPhoneArea(), owner.getPhoneNumber()));
        payment.setIdType(owner.getDocumentType());
        payment.setIdValue(owner.getDocumentNumber());
        // Gender is mapped by name in the same way as the fulfillment type; UNKNOWN leaves the
        // gender unset.
        if (owner.getGenderType() != Owner.Gender.UNKNOWN) {
            payment.setGender(GenderType.valueOf(owner.getGenderType().toString()));
        }
        payment.setBirthDay(owner.getBirthday());
    }

}

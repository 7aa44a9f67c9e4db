/*
 * Gathers the whole checkout state: the cart being bought, the delivery choice, the payment method
 * and the owner's information, parcelled in that fixed order. Cart, delivery and owner stay the
 * same objects for the form's lifetime, while resetPayment can replace payment. The form counts as
 * complete only when delivery, owner and payment each report completion.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.math.BigDecimal;

public class CheckoutForm implements Parcelable {
    /**
     * The Parcel constructor reads cart, delivery, payment and owner in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public CheckoutForm createFromParcel(Parcel in) {
            return new CheckoutForm(in);
        }

        @Override
        public CheckoutForm[] newArray(int size) {
            return new CheckoutForm[size];
        }
    };

    @NonNull private final CartSetup cart;
    @NonNull private final Delivery delivery;
    @NonNull private PaymentMethod payment;
    @NonNull private final OwnerInformation owner;

    public CheckoutForm() { this(new CartSetup()); }

    public CheckoutForm(@NonNull CartSetup cart) {
        owner = new OwnerInformation();
        payment = new PaymentMethod();
        delivery = new Delivery();
        this.cart = cart;
    }

    public CheckoutForm(Parcel in) {
        cart = in.readParcelable(CartSetup.class.getClassLoader());
        delivery = in.readParcelable(Delivery.class.getClassLoader());
        payment = in.readParcelable(PaymentMethod.class.getClassLoader());
        owner = in.readParcelable(OwnerInformation.class.getClassLoader());
    }

    @NonNull public Delivery getDelivery() { return delivery; }

    @NonNull public PaymentMethod getPayment() { return payment; }

    @NonNull public OwnerInformation getOwner() { return owner; }

    @NonNull public Delivery.DeliveryType getDeliveryType() { return delivery.getType(); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getCartSetup(), 0);
        dest.writeParcelable(getDelivery(), 0);
        dest.writeParcelable(getPayment(), 0);
        dest.writeParcelable(getOwner(), 0);
    }

    /**
     * Only sets the dirty flag on the current PaymentMethod; the delivery itself is not changed.
     */
    public void deliveryEdited() { payment.setDirty(true); }

    @NonNull public BigDecimal getShippingCost() { return delivery.getShippingCost(); }

    /**
     * Replaces payment with a fresh PaymentMethod but carries over the old completed flag, so
     * isCompleted gives the same result after the reset. setResetOnWizardMode is applied to the
     * new object before the flag is restored.
     */
    public void resetPayment() {
        boolean originalCompletion = payment.isCompleted();
        payment = new PaymentMethod();
        payment.setResetOnWizardMode();
        payment.setCompleted(originalCompletion);
    }

    @NonNull
    public CartSetup getCartSetup() {
        return cart;
    }

    @Override
    public String toString() {
        return "CheckoutForm{" +
                "cart=" + cart +
                ", delivery=" + delivery +
                ", payment=" + payment +
                ", owner=" + owner +
                '}';
    }

    /**
     * The order matters. fill copies the shipping address, including its city. setCity then
     * overrides that city with the delivery's city, which is null if none was chosen.
     * updateLocationFromCity finally overwrites location with that city's label when one exists.
     */
    public void copyDeliveryAddressIntoOwnerAddress() {
        getOwner().getAddress().fill(getDelivery().getShipping().getAddress());
        getOwner().getAddress().setCity(getDelivery().getCity());
        getOwner().getAddress().updateLocationFromCity();
    }

    public boolean isCompleted() {
        return getDelivery().isCompleted() &&
                getOwner().isCompleted() &&
                getPayment().isCompleted();
    }
}

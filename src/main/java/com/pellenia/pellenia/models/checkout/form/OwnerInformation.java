/*
 * Groups the checkout owner step: one Owner, one Address, and three flags. The flags mark whether
 * the invoice reuses the delivery data, whether the terms were accepted, and whether the step is
 * completed. Owner and Address are created once and edited in place through their getters. Parcel
 * reading and writing follow the same field order.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.utils.BooleanUtils;

public class OwnerInformation implements Parcelable {

    /**
     * Final and created in each constructor. Callers change the returned instances rather than
     * replacing them, so any reference they hold stays current.
     */
    @NonNull private final Owner owner;
    @NonNull private final Address address;

    private boolean invoiceReusedFromDelivery;

    private boolean termsAndConditionsAccepted;
    private boolean completed;

    public OwnerInformation(){
        owner = new Owner();
        address = new Address();
        // By default the invoice reuses the delivery data, and the terms and completion start
        // unset.
        invoiceReusedFromDelivery = true;
        termsAndConditionsAccepted = false;
        completed = false;
    }

    /**
     * Reads in writeToParcel's order: two flag bytes, owner, address, completed.
     */
    public OwnerInformation(Parcel in) {
        invoiceReusedFromDelivery = BooleanUtils.fromParcelableValue(in.readByte());
        termsAndConditionsAccepted = BooleanUtils.fromParcelableValue(in.readByte());
        owner = in.readParcelable(Owner.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        // completed is written with writeValue as a boxed Boolean from a primitive, so the cast
        // and unboxing get a non-null value.
        completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @NonNull
    public Owner getOwner() {
        return owner;
    }

    @NonNull
    public Address getAddress() {
        return address;
    }

    public void setInvoiceReusedFromDelivery(boolean invoiceReusedFromDelivery) {
        this.invoiceReusedFromDelivery = invoiceReusedFromDelivery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(BooleanUtils.asParcelableValue(invoiceReusedFromDelivery));
        dest.writeByte(BooleanUtils.asParcelableValue(termsAndConditionsAccepted));
        // Nested objects are written with flags 0 and read back with their own class loaders.
        dest.writeParcelable(owner, 0);
        dest.writeParcelable(address, 0);
        dest.writeValue(completed);
    }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
    }

    public boolean isInvoiceReusedFromDelivery() {
        return invoiceReusedFromDelivery;
    }

    public boolean isTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    @Override
    public String toString() {
        return "OwnerInformation{" +
                "owner=" + owner +
                ", address=" + address +
                ", invoiceReusedFromDelivery=" + invoiceReusedFromDelivery +
                ", termsAndConditionsAccepted=" + termsAndConditionsAccepted +
                '}';
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Uses the raw Creator type. createFromParcel delegates to the public Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public OwnerInformation createFromParcel(Parcel in) {
            return new OwnerInformation(in);
        }

        @Override
        public OwnerInformation[] newArray(int size) {
            return new OwnerInformation[size];
        }
    };
}

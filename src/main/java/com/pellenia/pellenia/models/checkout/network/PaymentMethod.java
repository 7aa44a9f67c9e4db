/*
 * Describes one card payment option with its bank and installment texts and a list of
 * PaymentMethodData. It travels between screens as a Parcelable. Callers get the options through
 * getPaymentMethodDataWithInstallment, which leaves out those with incomplete installment data and
 * never returns null.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One way to pay with a card, e.g. "Hasta 12 cuotas" with "Todos los bancos", and its installment
 * options.
 */
public class PaymentMethod implements Parcelable {

    /**
     * Boxed, so an absent id stays null instead of becoming 0.
     */
    @Nullable
    private Long id;
    @Nullable
    private String description;
    @Nullable
    private String bankDescription;
    @Nullable
    private String installmentsDescription;
    @Nullable
    private List<PaymentMethodData> paymentMethodData;

    /**
     * Read order must match writeToParcel. readValue keeps a null id null.
     */
    protected PaymentMethod(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        description = in.readString();
        bankDescription = in.readString();
        installmentsDescription = in.readString();
        // Each entry is rebuilt by PaymentMethodData's CREATOR; a list written as null reads back
        // as null.
        paymentMethodData = in.createTypedArrayList(PaymentMethodData.CREATOR);
    }

    @Nullable
    public Long getId() {
        return id;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getBankDescription() {
        return bankDescription;
    }

    @Nullable
    public String getInstallmentsDescription() {
        return installmentsDescription;
    }

    /**
     * Only the options whose installment data is complete, in the order received.
     */
    @NonNull
    public List<PaymentMethodData> getPaymentMethodDataWithInstallment() {
        // A new list on every call, so callers may change it without touching paymentMethodData.
        List<PaymentMethodData> result = new ArrayList<>();
        // Example: three options where only the middle one fails hasValidInstallment give the
        // first and third, in that order.
        for (PaymentMethodData data : CollectionUtils.safeIterable(paymentMethodData)) {
            if (data.hasValidInstallment()) {
                result.add(data);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong, because writeLong cannot carry null.
        dest.writeValue(id);
        dest.writeString(description);
        dest.writeString(bankDescription);
        dest.writeString(installmentsDescription);
        dest.writeTypedList(paymentMethodData);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}

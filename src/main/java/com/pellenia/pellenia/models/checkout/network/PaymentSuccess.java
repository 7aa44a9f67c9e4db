/*
 * Holds the result of a successful payment call, a sale id, two flags and an optional nested
 * payment request, and can be carried in a Parcel. The flags are stored as nullable Booleans but
 * exposed as plain booleans that read false when missing.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.BooleanUtils;

public class PaymentSuccess implements Parcelable {

    @Nullable
    private Long id;
    @Nullable
    private Boolean shouldValidate;
    @Nullable
    private Boolean alreadyPaid;
    @Nullable
    private DecidirPaymentRequest paymentRequest;

    /**
     * Read order must match writeToParcel: the id through readValue so a null Long survives, then
     * each flag as one byte decoded by BooleanUtils, then the nested request.
     */
    protected PaymentSuccess(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        shouldValidate = BooleanUtils.fromParcelableValue(in.readByte());
        alreadyPaid = BooleanUtils.fromParcelableValue(in.readByte());
        paymentRequest = in.readParcelable(DecidirPaymentRequest.class.getClassLoader());
    }

    /**
     * Exposes the id field under the name sale id.
     */
    @Nullable
    public Long getSaleId() {
        return id;
    }

    /**
     * A null flag reads as false rather than failing on unboxing; getAlreadyPaid below does the
     * same.
     */
    public boolean getShouldValidate() {
        return shouldValidate == null ? false : shouldValidate;
    }

    public boolean getAlreadyPaid() {
        return alreadyPaid == null ? false : alreadyPaid;
    }

    @Nullable
    public DecidirPaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeByte(BooleanUtils.asParcelableValue(shouldValidate));
        dest.writeByte(BooleanUtils.asParcelableValue(alreadyPaid));
        dest.writeParcelable(paymentRequest, flags);
    }

    public static final Creator<PaymentSuccess> CREATOR = new Creator<PaymentSuccess>() {
        @Override
        public PaymentSuccess createFromParcel(Parcel in) {
            return new PaymentSuccess(in);
        }

        @Override
        public PaymentSuccess[] newArray(int size) {
            return new PaymentSuccess[size];
        }
    };
}

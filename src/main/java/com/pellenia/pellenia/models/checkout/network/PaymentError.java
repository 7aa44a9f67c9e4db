/*
 * Carries a payment error as four optional strings, a code, a message, an enum name and an enum
 * class, and can travel in a Parcel between Android components.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class PaymentError implements Parcelable {

    @Nullable private String code;
    @Nullable private String msg;
    @Nullable private String enumName;
    @Nullable private String enumClass;

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; changing either order
     * without the other swaps the fields on the way back.
     */
    protected PaymentError(Parcel in) {
        code = in.readString();
        msg = in.readString();
        enumName = in.readString();
        enumClass = in.readString();
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    @Nullable
    public String getEnumName() {
        return enumName;
    }

    @Nullable
    public String getEnumClass() {
        return enumClass;
    }

    /**
     * Sets only the message; code, enumName and enumClass stay null.
     */
    public PaymentError(@Nullable String msg) {
        this.msg = msg;
    }

    /**
     * Used by Android to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<PaymentError> CREATOR = new Creator<PaymentError>() {
        @Override
        public PaymentError createFromParcel(Parcel in) {
            return new PaymentError(in);
        }

        @Override
        public PaymentError[] newArray(int size) {
            return new PaymentError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeString(enumName);
        dest.writeString(enumClass);
    }
}

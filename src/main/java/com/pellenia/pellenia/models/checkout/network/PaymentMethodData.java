/*
 * Wraps one optional installment price for a payment method and offers null-tolerant views of it:
 * a validity check, a description that falls back to an empty string, and a surcharge that falls
 * back to zero.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;

public class PaymentMethodData implements Parcelable {

    @Nullable
    private InstallmentPrice installmentPrice;

    /**
     * Needs InstallmentPrice's class loader to recreate the nested Parcelable; mirrors the single
     * writeParcelable in writeToParcel.
     */
    protected PaymentMethodData(Parcel in) {
        installmentPrice = in.readParcelable(InstallmentPrice.class.getClassLoader());
    }

    @Nullable
    public InstallmentPrice getInstallmentPrice() {
        return installmentPrice;
    }

    /**
     * True only when a price exists, both installment counts are non-null and the description is
     * not empty per StringUtils; for example a price with installments set but gatewayInstallments
     * null yields false.
     */
    public boolean hasValidInstallment() {
        return installmentPrice != null && installmentPrice.getInstallments() != null && installmentPrice.getGatewayInstallments() != null && StringUtils.isNotEmpty(installmentPrice.getDescription());
    }

    @NonNull
    public String getInstallmentDescription() {
        return installmentPrice != null ? StringUtils.safeString(installmentPrice.getDescription()) : "";
    }

    /**
     * Returns BigDecimal.ZERO when there is no installment price; otherwise it returns whatever
     * the price reports.
     */
    @NonNull
    public BigDecimal getSurcharge() {
        return installmentPrice != null ? installmentPrice.getSurcharge() : BigDecimal.ZERO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(installmentPrice, flags);
    }

    public static final Creator<PaymentMethodData> CREATOR = new Creator<PaymentMethodData>() {
        @Override
        public PaymentMethodData createFromParcel(Parcel in) {
            return new PaymentMethodData(in);
        }

        @Override
        public PaymentMethodData[] newArray(int size) {
            return new PaymentMethodData[size];
        }
    };
}

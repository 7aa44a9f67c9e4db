/*
 * Describes one installment plan: base price, installment count and amount, total, surcharge,
 * description and a separate gateway installment count, all nullable. It moves between components
 * as a Parcelable, and reading and writing follow the same fixed field order. Only the surcharge
 * getter is annotated non-null; the other getters return the raw field.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class InstallmentPrice implements Parcelable {

    @Nullable
    private BigDecimal basePrice;
    @Nullable
    private BigDecimal installmentPrice;
    /**
     * Boxed like the other numbers, so a missing count stays null rather than 0.
     */
    @Nullable
    private Integer installments;
    @Nullable
    private Integer gatewayInstallments;
    @Nullable
    private String description;
    @Nullable
    private BigDecimal totalPrice;
    @Nullable
    private BigDecimal surcharge;

    /**
     * Field order here must match writeToParcel exactly: basePrice, installments,
     * installmentPrice, totalPrice, surcharge, description, gatewayInstallments. writeValue
     * records nulls, and readValue returns the boxed objects it wrote, so absent fields come back
     * as null.
     */
    protected InstallmentPrice(Parcel in) {
        basePrice = (BigDecimal)in.readValue(BigDecimal.class.getClassLoader());
        installments = (Integer)in.readValue(Integer.class.getClassLoader());
        installmentPrice = (BigDecimal)in.readValue(BigDecimal.class.getClassLoader());
        totalPrice = (BigDecimal)in.readValue(BigDecimal.class.getClassLoader());
        surcharge = (BigDecimal)in.readValue(BigDecimal.class.getClassLoader());
        description = in.readString();
        gatewayInstallments = (Integer)in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(basePrice);
        dest.writeValue(installments);
        dest.writeValue(installmentPrice);
        dest.writeValue(totalPrice);
        dest.writeValue(surcharge);
        dest.writeString(description);
        dest.writeValue(gatewayInstallments);
    }

    public static final Creator<InstallmentPrice> CREATOR = new Creator<InstallmentPrice>() {
        @Override
        public InstallmentPrice createFromParcel(Parcel in) {
            return new InstallmentPrice(in);
        }

        @Override
        public InstallmentPrice[] newArray(int size) {
            return new InstallmentPrice[size];
        }
    };

    @Nullable
    public Integer getInstallments() {
        return installments;
    }

    @Nullable
    public Integer getGatewayInstallments() {
        return gatewayInstallments;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public BigDecimal getSurcharge() {
        return BigDecimalUtils.safeBigDecimal(surcharge);
    }

    @Nullable
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public BigDecimal getBasePrice() {
        return basePrice;
    }

    @Nullable
    public BigDecimal getInstallmentPrice() {
        return installmentPrice;
    }
}

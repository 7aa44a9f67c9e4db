/*
 * Immutable snapshot of the payment options: a list of CardAndPaymentMethods together with the
 * card, network payment method and installment data selected from it. All four values are fixed by
 * the constructor, and no method changes them. The form PaymentMethod holds one of these trees and
 * drops it when marked dirty. Parcel reading and writing share the same order.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;

import java.util.List;

public class PaymentsTree implements Parcelable {

    @Nullable private List<CardAndPaymentMethods> methods;
    @Nullable private CardAndPaymentMethods selectedCard;
    /**
     * Fully qualified because this package has its own PaymentMethod class, the one that holds
     * this tree.
     */
    @Nullable private com.pellenia.pellenia.models.checkout.network.PaymentMethod selectedPaymentMethod;
    @Nullable private PaymentMethodData selectedInstallment;

    public PaymentsTree(@Nullable List<CardAndPaymentMethods> tree, @Nullable CardAndPaymentMethods selectedCard,
                        @Nullable com.pellenia.pellenia.models.checkout.network.PaymentMethod selectedPaymentMethod,
                        @Nullable PaymentMethodData selectedInstallment){
        this.methods = tree;
        this.selectedCard = selectedCard;
        this.selectedPaymentMethod = selectedPaymentMethod;
        this.selectedInstallment = selectedInstallment;
    }

    /**
     * Reads in writeToParcel's order. A null list written by writeTypedList comes back as null
     * from createTypedArrayList.
     */
    protected PaymentsTree(Parcel in) {
        methods = in.createTypedArrayList(CardAndPaymentMethods.CREATOR);
        selectedCard = in.readParcelable(CardAndPaymentMethods.class.getClassLoader());
        selectedPaymentMethod = in.readParcelable(
                com.pellenia.pellenia.models.checkout.network.PaymentMethod.class.getClassLoader());
        selectedInstallment = in.readParcelable(PaymentMethodData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(methods);
        dest.writeParcelable(selectedCard, flags);
        dest.writeParcelable(selectedPaymentMethod, flags);
        dest.writeParcelable(selectedInstallment, flags);
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this tree.
     */
    public List<CardAndPaymentMethods> getCardAndPaymentMethods(){
        return methods;
    }

    @Nullable
    public CardAndPaymentMethods getSelectedCard() {
        return selectedCard;
    }

    @Nullable
    public com.pellenia.pellenia.models.checkout.network.PaymentMethod getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    /**
     * May return null, since the field is nullable.
     */
    public PaymentMethodData getSelectedInstallment() {
        return selectedInstallment;
    }

    public static final Creator<PaymentsTree> CREATOR = new Creator<PaymentsTree>() {
        @Override
        public PaymentsTree createFromParcel(Parcel in) {
            return new PaymentsTree(in);
        }

        @Override
        public PaymentsTree[] newArray(int size) {
            return new PaymentsTree[size];
        }
    };

}

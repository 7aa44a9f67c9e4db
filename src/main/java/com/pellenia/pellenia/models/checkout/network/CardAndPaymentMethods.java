/*
 * Pairs a card with the payment methods offered for it and carries both between Android components
 * as a Parcelable. An id is created lazily on first request and then written into the parcel, so a
 * rebuilt copy keeps the same id. The card name accessor returns an empty string when there is no
 * card.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.List;
import java.util.UUID;

public class CardAndPaymentMethods implements Parcelable {

    @Nullable
    private UUID id;
    @Nullable
    private Card card;
    @Nullable
    private List<PaymentMethod> paymentMethods;

    /**
     * Reads in the same order writeToParcel writes: id string, then card, then method list. The id
     * string is never null here, because writeToParcel writes it through getId().
     */
    protected CardAndPaymentMethods(Parcel in) {
        this.id = UUID.fromString(in.readString());
        this.card = in.readParcelable(Card.class.getClassLoader());
        this.paymentMethods = in.createTypedArrayList(PaymentMethod.CREATOR);
    }

    @Nullable
    public Card getCard() {
        return card;
    }

    @NonNull
    public String getCardName() {
        Card card = getCard();
        return card != null ? StringUtils.safeString(card.getName()) : "";
    }

    @NonNull
    public List<PaymentMethod> getPaymentMethods() {
        return CollectionUtils.safeList(paymentMethods);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId().toString());
        dest.writeParcelable(card, flags);
        dest.writeTypedList(paymentMethods);
    }

    public static final Creator<CardAndPaymentMethods> CREATOR = new Creator<CardAndPaymentMethods>() {
        @Override
        public CardAndPaymentMethods createFromParcel(Parcel in) {
            return new CardAndPaymentMethods(in);
        }

        @Override
        public CardAndPaymentMethods[] newArray(int size) {
            return new CardAndPaymentMethods[size];
        }
    };

    /**
     * On the first call with no id set, creates a random UUID and stores it, so later calls and
     * parcelling all see the same value.
     */
    @NonNull
    public UUID getId() {
        if (id == null) {
            id = UUID.randomUUID();
        }
        return id;
    }
}

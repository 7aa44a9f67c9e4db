/*
 * Parcelable model of a card brand and its image. The image is itself a ProductResource Parcelable
 * nested inside this one. There is no public constructor; the Parcel constructor is the only one.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.ProductResource;

/**
 * A credit card brand, such as VISA, with the image the server offers for it.
 */
public class Card implements Parcelable {

    @Nullable
    private String name;
    @Nullable
    private ProductResource image;

    protected Card(Parcel in) {
        name = in.readString();
        // Passes ProductResource's class loader so the nested class can be resolved.
        // writeParcelable stores the class name too, and a null image reads back as null.
        image = in.readParcelable(ProductResource.class.getClassLoader());
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public ProductResource getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(image, flags);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}

/*
 * Mutable, Parcelable holder of the identity document entered in the checkout form. Type and
 * number are set separately through the setters, and the object can be stored in a bundle.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * Identity document of a person: its type, as picked from the document types list, and its
 * number.
 */
public class Document implements Parcelable {
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    @Nullable private String type;
    @Nullable private String number;

    /**
     * Both fields stay null until the setters fill them.
     */
    public Document() { }

    public Document(@Nullable String type, @Nullable String number) {
        this.type = type;
        this.number = number;
    }

    /**
     * Reads type before number, matching writeToParcel.
     */
    protected Document(Parcel in) {
        type = in.readString();
        number = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(number);
    }

    @Nullable public String getType() { return type; }

    @Nullable public String getNumber() { return number; }

    public void setDocumentType(@Nullable String type) { this.type = type; }

    public void setDocumentNumber(@Nullable String number) { this.number = number; }

    /**
     * Null fields print as the word null inside the quotes. Example: type X and no number give
     * Document{type='X', number='null'}.
     */
    @Override
    public String toString() {
        return "Document{" +
                "type='" + type + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}

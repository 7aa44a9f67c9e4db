/*
 * Describes where a banner leads: an id plus a type string naming what the id refers to. It can be
 * passed in a bundle as a Parcelable.
 */
package com.pellenia.pellenia.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * Target of a banner: the id of a product, category or list, and which of those it is.
 */
public class Link implements Parcelable {

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    @Nullable
    private String id;
    @Nullable
    private String type;

    public Link(@Nullable String id, @Nullable String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Reads id before type. Both are strings, so swapping the order here or in writeToParcel would
     * mix them up without any error.
     */
    protected Link(Parcel in) {
        id = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getType() {
        return type;
    }
}

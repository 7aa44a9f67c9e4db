/*
 * Holds one node of the category tree and is Parcelable, so a whole subtree can travel in an
 * intent or bundle. Parceling recurses: each child is written and read with the same CREATOR, so
 * the nested levels round-trip too.
 */
package com.pellenia.pellenia.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * A product category. Its sub-levels come nested in children, each one a Category itself.
 */
public class Category implements Parcelable {

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Nullable
    private String id;
    @Nullable
    private String name;
    @Nullable
    private List<Category> children;

    /**
     * Reads id, name and children in the order writeToParcel writes them.
     */
    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        // A list written as null by writeTypedList reads back as null, not as an empty list.
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(children);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Null when the server sent no children.
     */
    @Nullable
    public List<Category> getChildren() {
        return children;
    }
}

/*
 * One named choice inside a Filter, carrying the positions of the products it matches and a
 * mutable selected flag that Filter reads and writes. The two-argument constructor starts the
 * option unselected. A Parcel holds the name, the index list and then the flag as one byte
 * converted by BooleanUtils, and the Parcel constructor reads them back in that same order.
 */
package com.pellenia.pellenia.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.utils.BooleanUtils;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an option of a given filter (a filter can have a list of options or criteria)
 */
public class FilterOption implements Parcelable {

    private String name;
    private List<Integer> productIndexes;
    private boolean selected;

    public FilterOption(final String name, final List<Integer> productIndexes, final boolean selected) {
        this.name = name;
        this.productIndexes = productIndexes;
        this.selected = selected;
    }

    public FilterOption(final String name, final List<Integer> productIndexes) {
        this(name, productIndexes, false);
    }

    protected FilterOption(Parcel in) {
        name = in.readString();
        // readList fills an existing list, so a fresh ArrayList is created first, and the Integer
        // class loader lets the boxed entries be rebuilt.
        productIndexes = new ArrayList<>();
        in.readList(productIndexes, Integer.class.getClassLoader());
        selected = BooleanUtils.fromParcelableValue(in.readByte());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeList(productIndexes);
        dest.writeByte(BooleanUtils.asParcelableValue(selected));
    }

    public String getName() {
        return name;
    }

    /**
     * The field passes through CollectionUtils.safeList, and the result is annotated non-null.
     */
    @NonNull public List<Integer> getProductIndexes() {
        return CollectionUtils.safeList(productIndexes);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static final Creator<FilterOption> CREATOR = new Creator<FilterOption>() {
        @Override
        public FilterOption createFromParcel(Parcel in) {
            return new FilterOption(in);
        }

        @Override
        public FilterOption[] newArray(int size) {
            return new FilterOption[size];
        }
    };
}

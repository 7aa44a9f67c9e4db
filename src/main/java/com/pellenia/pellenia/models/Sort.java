/*
 * Holds the chosen product ordering, exposes it as a named result modifier, and can travel in a
 * Parcel. ProductList asks it for a comparator when it sorts. The comparator reads the selection
 * at compare time, so changing the option later changes any sort run afterwards. Options, their
 * labels and their indexes all follow SortType declaration order.
 */
package com.pellenia.pellenia.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Sort implements Parcelable, ResultModifier {
    public static final Parcelable.Creator<Sort> CREATOR = new Parcelable.Creator<Sort>() {
        @Override
        public Sort createFromParcel(Parcel in) {
            return new Sort(in);
        }

        @Override
        public Sort[] newArray(int size) {
            return new Sort[size];
        }
    };
    private SortType selectedOption;

    public Sort(SortType selectedOption) {
        this.selectedOption = selectedOption;
    }

    protected Sort(Parcel in) {
        int ordinal = in.readInt();
        // An ordinal of 0 restores RELEVANCE, 2 restores PRICE_DESC, and -1 restores null.
        selectedOption = ordinal < 0 ? null : SortType.values()[ordinal];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null selection travels as -1.
        dest.writeInt(selectedOption == null ? -1 : selectedOption.ordinal());
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.orderby_name);
    }

    @Override
    public String getSelectedName(Context context) {
        // Returns null when nothing is selected, otherwise the label of the chosen option.
        return selectedOption == null ? null : context.getString(selectedOption.getResource());
    }

    @Nullable
    public SortType getSelectedOption() {
        return selectedOption;
    }

    public int getSelectedOptionIndex() {
        // Mirrors the ordinal written to the Parcel, so -1 means no selection.
        return selectedOption == null ? -1 : selectedOption.ordinal();
    }

    public void setSelectedOption(@Nullable SortType sortType) {
        this.selectedOption = sortType;
    }

    @NonNull
    public SortType[] getOptions() {
        return SortType.values();
    }

    @NonNull
    public CharSequence[] getOptionsNamesAsArray(Context context) {
        // Labels follow declaration order, so position i matches SortType.values()[i] and
        // getSelectedOptionIndex.
        List<CharSequence> optionsNames = new ArrayList<>();
        for (SortType sortType : getOptions()) {
            optionsNames.add(context.getString(sortType.getResource()));
        }
        CharSequence[] array = new CharSequence[optionsNames.size()];
        return optionsNames.toArray(array);
    }

    @NonNull
    public Comparator<Product> getComparator() {
        return new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                // RELEVANCE and a null selection both return 0 for every pair, which leaves input
                // order in place under a stable sort. The price orders compare getPrice results,
                // and PRICE_DESC swaps the operands.
                SortType selectedOption = getSelectedOption();
                if (SortType.PRICE_ASC.equals(selectedOption)) {
                    return lhs.getPrice().compareTo(rhs.getPrice());
                } else if (SortType.PRICE_DESC.equals(selectedOption)) {
                    return rhs.getPrice().compareTo(lhs.getPrice());
                } else {
                    return 0;
                }
            }
        };
    }

    public enum SortType {
        RELEVANCE(R.string.orderby_relevance),
        PRICE_ASC(R.string.orderby_price_asc),
        PRICE_DESC(R.string.orderby_price_desc);

        private final int resource;

        SortType(int resource) {
            this.resource = resource;
        }

        public int getResource() {
            return resource;
        }
    }
}

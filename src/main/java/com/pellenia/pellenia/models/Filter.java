/*
 * A named filter criterion holding an ordered list of FilterOption entries whose selected flags
 * make up the current choice. The name lists, the CharSequence array and the boolean checked array
 * are all built from getOptions in the same order, so index i in each refers to the same option.
 * Selection changes arrive through applyOptions, setSelected on an option, or reset, and
 * getSelectedOptionProductIndexes turns the current selection into product positions. A Parcel
 * holds the name followed by the typed option list.
 */
package com.pellenia.pellenia.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents the group of options available to use as filtering criteria
 */
@SuppressWarnings("SameParameterValue")
public class Filter implements Parcelable, ResultModifier {

    private String name;
    private List<FilterOption> options;

    public Filter(final String name, final List<FilterOption> options) {
        this.name = name;
        this.options = options;
    }

    protected Filter(Parcel in) {
        name = in.readString();
        // Fields must be read in the same order writeToParcel writes them: name first, then the
        // typed option list.
        options = in.createTypedArrayList(FilterOption.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(options);
    }

    /**
     * The context is not used; the filter's own name is returned.
     */
    @Override
    public String getName(Context context) {
        return name;
    }

    public String getName() { return name; }

    @NonNull
    public List<String> getSelectedOptionsNames() {
        return getOptionsNames(true);
    }

    @NonNull
    public List<String> getOptionsNames() {
        return getOptionsNames(false);
    }

    @NonNull
    public CharSequence[] getOptionsNamesAsArray() {
        final List<String> names = getOptionsNames();
        final CharSequence[] namesArr = new CharSequence[names.size()];
        return names.toArray(namesArr);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<FilterOption> getOptions() {
        return CollectionUtils.safeList(options);
    }

    /**
     * Updates the selected state of the local options based on the new given set
     */
    public void applyOptions(@Nullable final List<FilterOption> newOptions) {
        // A null or empty list leaves every option as it was. Matching is by name ignoring case
        // and the first matching new option wins. Local options with no match keep their state,
        // and new options with unknown names are ignored. Example: local Red and Blue with a new
        // selected RED gives Red selected and Blue unchanged.
        if(CollectionUtils.isNotEmpty(newOptions)) {
            for(FilterOption option : getOptions()) {
                for(FilterOption newOption : newOptions) {
                    if(option.getName().equalsIgnoreCase(newOption.getName())) {
                        option.setSelected(newOption.isSelected());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException from List.get when the index is outside 0 to size minus 1.
     */
    public FilterOption getOption(final int index) {
        return getOptions().get(index);
    }

    @NonNull
    public List<String> getOptionsNames(boolean onlySelected) {
        final List<FilterOption> onlyOptions = onlySelected? getSelectedOptions() : getOptions();

        final List<String> names;
        if(CollectionUtils.isNullOrEmpty(onlyOptions)) {
            // Empty results are Collections.emptyList, which is immutable, so callers must not add
            // to the returned list.
            names = Collections.emptyList();
        } else {
            names = new ArrayList<>();

            for(FilterOption filterOption : onlyOptions) {
                names.add(filterOption.getName());
            }
        }

        return names;
    }

    @NonNull
    public List<FilterOption> getSelectedOptions() {
        final List<FilterOption> options = getOptions();
        final List<FilterOption> selectedOptions;

        if(CollectionUtils.isNullOrEmpty(options)) {
            selectedOptions = Collections.emptyList();
        } else {
            selectedOptions = new ArrayList<>();

            for(FilterOption option : options) {
                if(option.isSelected()) {
                    selectedOptions.add(option);
                }
            }
        }

        return selectedOptions;
    }

    public boolean hasSelectedOptions() {
        return CollectionUtils.isNotEmpty(getSelectedOptions());
    }

    @NonNull
    public boolean[] getOptionsAsCheckedArray() {
        final List<FilterOption> options = getOptions();
        // The array is sized from the option list so it lines up with getOptionsNamesAsArray, and
        // an empty list yields an empty array.
        final boolean[] checkedArray = new boolean[options.size()];

        if(!CollectionUtils.isNullOrEmpty(options)) {
            for (int i = 0; i < options.size(); i++) {
                final FilterOption option = options.get(i);
                checkedArray[i] = option.isSelected();
            }
        }

        return checkedArray;
    }

    @NonNull
    @Override
    public String getSelectedName(final Context context) {
        // Selected names are joined with ", ", so Red and Blue selected gives "Red, Blue".
        return StringUtils.join(getSelectedOptionsNames(), ", ");
    }

    /**
     * Returns the list of products indexes that match any of the selected options
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<Integer> getSelectedOptionProductIndexes() {
        final List<FilterOption> options = getSelectedOptions();
        final List<Integer> indexes;

        if(CollectionUtils.isNullOrEmpty(options)) {
            indexes = Collections.emptyList();
        } else {
            // The set drops indexes shared by several selected options, so the union comes back
            // without duplicates but in no defined order. Example: selected options with indexes
            // [0, 2] and [2, 5] yield 0, 2 and 5 once each.
            final Set<Integer> uniqueIndexes = new HashSet<>();
            for(final FilterOption option : options) {
                final List<Integer> optionIndexes = option.getProductIndexes();
                if(CollectionUtils.isNotEmpty(optionIndexes)) {
                    uniqueIndexes.addAll(optionIndexes);
                }
            }

            indexes = new ArrayList<>(uniqueIndexes);
        }

        return indexes;
    }

    public void reset() {
        // Works on the raw field rather than on getOptions; every option is deselected, and a null
        // or empty list is a no-op.
        if(CollectionUtils.isNotEmpty(options)) {
            for(FilterOption option : options) {
                option.setSelected(false);
            }
        }
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}

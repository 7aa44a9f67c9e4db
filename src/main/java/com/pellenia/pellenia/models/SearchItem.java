/*
 * Represents one search suggestion: a key, a label, a thumbnail and a free-form type string that
 * is mapped to SearchItemType on each read. groupByType splits a list into one bucket per type,
 * and the tracking names come from the same mapping. equals and hashCode compare the raw type
 * string, so items whose types differ only in case are unequal even though getType returns the
 * same value for both.
 */
package com.pellenia.pellenia.models;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchItem {
    private String key;
    private String label;
    private String thumb;
    private String type;

    public SearchItem(String key, String type) {
        this.key = key;
        // The short form shows the key as the label and leaves thumb null.
        label = key;
        this.type = type;
    }

    public SearchItem(String key, String label, String thumb, String type) {
        this.key = key;
        this.label = label;
        this.thumb = thumb;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getThumb() {
        return thumb;
    }

    public SearchItemType getType() {
        // Null or unmatched text maps to UNKNOWN, so this never returns null.
        return SearchItemType.fromString(type);
    }

    public static Map<SearchItemType, List<SearchItem>> groupByType(List<SearchItem> searchItems) {
        List<SearchItem> categoryItems = new ArrayList<>();
        List<SearchItem> productListItems = new ArrayList<>();
        List<SearchItem> productItems = new ArrayList<>();
        List<SearchItem> userItems = new ArrayList<>();
        List<SearchItem> unknownItems = new ArrayList<>();

        // All five buckets are present even for a null or empty input, so callers can look up any
        // type without a null check.
        Map<SearchItemType, List<SearchItem>> grouped = new HashMap<>();
        grouped.put(SearchItemType.CATEGORY, categoryItems);
        grouped.put(SearchItemType.PRODUCT_LIST, productListItems);
        grouped.put(SearchItemType.PRODUCT, productItems);
        grouped.put(SearchItemType.USER_TEXT, userItems);
        grouped.put(SearchItemType.UNKNOWN, unknownItems);

        if (CollectionUtils.isNotEmpty(searchItems)) {
            for (SearchItem item : searchItems) {
                // Items keep their input order within each bucket, and UNKNOWN items land in the
                // default branch.
                switch (item.getType()) {
                    case CATEGORY:
                        categoryItems.add(item);
                        break;
                    case PRODUCT_LIST:
                        productListItems.add(item);
                        break;
                    case PRODUCT:
                        productItems.add(item);
                        break;
                    case USER_TEXT:
                        userItems.add(item);
                        break;
                    default:
                        unknownItems.add(item);
                }
            }
        }
        return grouped;
    }

    public String getTrackingName() {
        // Reads the parsed type, so an unrecognized type string reports Unknown.
        switch (getType()) {
            case CATEGORY:
                return "Category";
            case PRODUCT_LIST:
                return "List";
            case PRODUCT:
                return "Product";
            case USER_TEXT:
                return "Text";
            default:
                return "Unknown";
        }
    }

    public String getTrackingItemClickName() {
        // For example, a PRODUCT item yields ProductTap.
        return getTrackingName() + "Tap";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchItem that = (SearchItem) o;

        // Null-tolerant comparison of all four fields. hashCode below uses the same fields, so
        // equal items hash alike.
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (thumb != null ? !thumb.equals(that.thumb) : that.thumb != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public enum SearchItemType {

        CATEGORY("CATEGORY"),
        PRODUCT_LIST("PRODUCT_LIST"),
        PRODUCT("PRODUCT"),
        USER_TEXT("USER_TEXT"),
        /**
         * The trailing comma before the semicolon is legal Java and adds no constant.
         */
        UNKNOWN("UNKNOWN"),;

        private final String text;

        SearchItemType(String s) {
            text = s;
        }

        public static SearchItemType fromString(String text) {
            if (text != null) {
                for (SearchItemType type : SearchItemType.values()) {
                    // Matching ignores case and returns the first constant whose text matches, so
                    // product_list gives PRODUCT_LIST.
                    if (text.equalsIgnoreCase(type.text)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            // Returns the wire text rather than the constant name, though the two are spelled
            // alike here.
            return this.text;
        }
    }
}

/*
 * Pairs an optional name with an optional list of items, both set once through the constructor and
 * possibly null. getItems passes the list through CollectionUtils.safeList so its result is
 * annotated non-null, while getName can still return null.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

/**
 * Represents a set of items that belong to a given category
 */
public class Feature {

    @Nullable private List<Item> items;
    @Nullable private String name;

    public Feature(@Nullable final List<Item> items, @Nullable final String name) {
        this.items = items;
        this.name = name;
    }

    @SuppressWarnings("unused")
    @NonNull public List<Item> getItems() {
        return CollectionUtils.safeList(items);
    }

    @SuppressWarnings("unused")
    @Nullable public String getName() {
        return name;
    }
}

/*
 * Read-only holder of one feature line. Both fields may be null, and nothing in the class sets
 * them.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.Nullable;

/**
 * One name and value line of a product feature, e.g. "Memoria" and "64 GB".
 */
public class Item {

    @Nullable
    private String name;
    @Nullable
    private String value;

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}

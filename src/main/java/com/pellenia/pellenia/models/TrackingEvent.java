/*
 * Carries one analytics event as a category, an action, and an optional label and numeric value.
 * The constructors chain from four arguments down to two, so each sets category and action and
 * leaves any omitted label or value null. There are no setters, so fields keep their constructor
 * values.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TrackingEvent {
    private String category;
    private String action;
    private String label;
    private Long value;

    public TrackingEvent(@NonNull String category, @NonNull String action) {
        this.category = category;
        this.action = action;
    }

    public TrackingEvent(@NonNull String category, @NonNull String action, @Nullable String label) {
        this(category, action);
        this.label = label;
    }

    public TrackingEvent(@NonNull String category, @NonNull String action, @Nullable String label, @Nullable Long value) {
        this(category, action, label);
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null label prints as label='null', because string concatenation renders null as that
        // text.
        return "{" +
                "category='" + category + '\'' +
                ", action='" + action + '\'' +
                ", label='" + label + '\'' +
                ", value=" + value +
                '}';
    }
}

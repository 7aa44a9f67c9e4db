/*
 * Read-only pair of an option id and its text. Neither field has a setter, and both may be null.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

/**
 * One answer to a risk question. The text is shown; the id is what gets sent.
 */
public class RiskQuestionOption {

    @Nullable
    private String id;
    @Nullable
    private String option;

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getOption() {
        return option;
    }
}

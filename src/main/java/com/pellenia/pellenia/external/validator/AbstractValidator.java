package com.pellenia.pellenia.external.validator;

import android.support.annotation.NonNull;

/**
 * A single rule on the text of a field, such as "not empty". A Validate runs its rules on its field.
 */
public abstract class AbstractValidator {

    /**
     * @return true when the text passes this rule.
     */
    public abstract boolean isValid(@NonNull String value);

    /**
     * The error text set on the field when the rule fails.
     */
    @NonNull
    public abstract String getMessage();
}

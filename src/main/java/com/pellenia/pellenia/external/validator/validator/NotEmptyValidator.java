/*
 * Rejects a blank field and gives a fixed Spanish prompt as its message.
 */
package com.pellenia.pellenia.external.validator.validator;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.external.validator.AbstractValidator;

/**
 * Fails on empty text. Spaces alone count as empty.
 */
public class NotEmptyValidator extends AbstractValidator {

    private static final String MESSAGE = "Completá este campo.";

    public NotEmptyValidator(@NonNull Context context) {
    }

    @Override
    public boolean isValid(@NonNull String value) {
        // trim strips whitespace and control characters at both ends, so "  " fails but " a "
        // passes.
        return !value.trim().isEmpty();
    }

    @NonNull
    @Override
    public String getMessage() {
        return MESSAGE;
    }
}

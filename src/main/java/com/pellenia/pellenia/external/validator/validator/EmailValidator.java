/*
 * Checks the text against the platform's Patterns.EMAIL_ADDRESS expression and gives a fixed
 * Spanish error message.
 */
package com.pellenia.pellenia.external.validator.validator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.pellenia.pellenia.external.validator.AbstractValidator;

/**
 * Fails unless the text is an email address such as "ana@x.com".
 */
public class EmailValidator extends AbstractValidator {

    private static final String MESSAGE = "Ingresá un email válido.";

    public EmailValidator(@NonNull Context context) {
    }

    @Override
    public boolean isValid(@NonNull String value) {
        // matches() needs the whole string to fit, so leading or trailing spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    @NonNull
    @Override
    public String getMessage() {
        return MESSAGE;
    }
}

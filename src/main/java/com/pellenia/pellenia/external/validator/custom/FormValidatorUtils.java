/*
 * Registers field checks with a FormValidator. Each public method wraps a field's EditText in a
 * Validate, attaches one rule (not-empty or email), and hands it to the form through
 * addValidation. Nothing is checked here; the rules run later, when the form validator processes
 * its validates.
 */
package com.pellenia.pellenia.external.validator.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;

import com.pellenia.pellenia.external.validator.AbstractValidator;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.external.validator.Validate;
import com.pellenia.pellenia.external.validator.validator.EmailValidator;
import com.pellenia.pellenia.external.validator.validator.NotEmptyValidator;

/**
 * A helper to create our validators and check in only place.
 */
public class FormValidatorUtils {

    public static void addNotEmptyValidator(@Nullable Context context,
                                            @NonNull FormValidator formValidator,
                                            @NonNull TextInputLayout textInputLayout) {
        // With a null context, or a layout that has no EditText, nothing is registered and the
        // field is left unchecked without any signal to the caller.
        if (context != null && textInputLayout.getEditText() != null) {
            addValidation(formValidator,
                    new Validate(context, textInputLayout.getEditText()),
                    new NotEmptyValidator(context));
        }
    }

    public static void addEmailValidator(@Nullable Context context,
                                            @NonNull FormValidator formValidator,
                                            @NonNull TextInputLayout textInputLayout) {
        if (context != null && textInputLayout.getEditText() != null) {
            addValidation(formValidator,
                    new Validate(context, textInputLayout.getEditText()),
                    new EmailValidator(context));
        }
    }

    public static void addConditionalNotEmptyValidator(@Nullable Context context,
                                                       @NonNull FormValidator formValidator,
                                                       @NonNull CheckBox conditionalCheckBox,
                                                       @NonNull TextInputLayout textInputLayout) {
        // Only the context is checked here; a missing EditText is still passed on, since
        // ConditionalValidate accepts a null field.
        if (context != null) {
            addValidation(formValidator,
                    new ConditionalValidate(context, conditionalCheckBox, textInputLayout.getEditText()),
                    new NotEmptyValidator(context));
        }
    }

    /**
     * Add the current to the form validator to be processed. It will happens only when the form
     * gets post.
     *
     * @param formValidator Form with the validations.
     * @param validate      Validate containing the EditText and rules to use.
     * @param validator     the validator to use
     */
    private static void addValidation(@NonNull FormValidator formValidator,
                                      @NonNull Validate validate,
                                      @NonNull AbstractValidator validator) {
        // The rule is attached before the Validate joins the form, so the form never holds a
        // Validate without its rule.
        validate.addValidator(validator);
        formValidator.addValidates(validate);
    }
}

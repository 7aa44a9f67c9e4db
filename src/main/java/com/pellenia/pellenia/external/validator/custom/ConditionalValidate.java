/*
 * A Validate that passes whenever the given checkbox is checked, and otherwise uses the base
 * Validate rules on the text field.
 */
package com.pellenia.pellenia.external.validator.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pellenia.pellenia.external.validator.Validate;

public class ConditionalValidate extends Validate {

    @NonNull
    private final CheckBox conditionalCheck;

    public ConditionalValidate(@NonNull Context context,
                               @NonNull CheckBox conditionalCheck,
                               @Nullable EditText editText) {
        super(context, editText);
        this.conditionalCheck = conditionalCheck;
    }

    @Override
    public boolean isValid() {
        // The || short-circuits, so while the box is checked the base rules are never run for this
        // field.
        return conditionalCheck.isChecked() || super.isValid();
    }
}

/*
 * Pairs one EditText with an ordered list of AbstractValidator rules. FormValidator calls isValid,
 * which reads the current text once and feeds it to each rule in turn.
 */
package com.pellenia.pellenia.external.validator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its rules, in the order they were added, on the text of one EditText. The first rule that
 * fails sets its message as the field's error; passing clears it.
 */
public class Validate extends AbstractValidate {

    private final EditText mSourceView;
    private final List<AbstractValidator> mValidators = new ArrayList<>();

    public Validate(@NonNull Context context, EditText sourceView) {
        mSourceView = sourceView;
    }

    public void addValidator(@NonNull AbstractValidator validator) {
        mValidators.add(validator);
    }

    @Override
    public boolean isValid() {
        // The text is read at call time, so the rules see what is typed now, not what was typed
        // when they were added.
        String value = mSourceView.getText().toString();
        for (AbstractValidator validator : mValidators) {
            // Stops at the first failure. Example: with NotEmpty then Email on an empty field,
            // only the empty-field message appears.
            if (!validator.isValid(value)) {
                // TextView drops this error by itself as soon as the text is edited.
                mSourceView.setError(validator.getMessage());
                return false;
            }
        }
        // Reached only when every rule passes, or when no rule was added.
        mSourceView.setError(null);
        return true;
    }

    @Nullable
    @Override
    public View getSourceView() {
        return mSourceView;
    }
}

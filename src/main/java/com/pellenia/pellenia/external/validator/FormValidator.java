/*
 * Collects the field checks of one form and runs them together. The screen registers each
 * AbstractValidate with addValidates and calls validate when the user submits. It can then move to
 * getFirstViewWithError, which is the state kept between those two calls.
 */
package com.pellenia.pellenia.external.validator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * All the checks of a form. They run only when the form is validated, e.g. on "continue".
 */
public class FormValidator {

    private final List<AbstractValidate> mValidates = new ArrayList<>();
    @Nullable
    private View mFirstViewWithError;

    public void addValidates(@NonNull AbstractValidate validate) {
        mValidates.add(validate);
    }

    public void removeAllValidates() {
        mValidates.clear();
    }

    /**
     * Runs every check, even after one fails, so each field shows its own error. The view of the
     * first failing check is kept for getFirstViewWithError.
     */
    public boolean validate() {
        boolean result = true;
        // Reset first, so a stale error view from an earlier run cannot outlive a run that passes.
        mFirstViewWithError = null;
        for (AbstractValidate validate : mValidates) {
            if (!validate.isValid()) {
                result = false;
                // Example: checks A, B and C where B and C fail give false and B's view.
                if (mFirstViewWithError == null) {
                    mFirstViewWithError = validate.getSourceView();
                }
            }
        }
        return result;
    }

    /**
     * Null before the first validate() and when the last one passed.
     */
    @Nullable
    public View getFirstViewWithError() {
        return mFirstViewWithError;
    }
}

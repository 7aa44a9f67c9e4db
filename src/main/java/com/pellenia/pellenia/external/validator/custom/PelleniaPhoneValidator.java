/*
 * Checks a phone number split into area and number fields, and skips the check when an optional
 * checkbox is checked. The constructor attaches a text watcher to both fields that clears a
 * field's error line as soon as it is edited. isValid runs validate, then updateErrorViews marks
 * or clears the fields and records the field that getSourceView returns. getSourceView therefore
 * reflects only the last isValid call, and it is null before the first call or after a pass.
 */
package com.pellenia.pellenia.external.validator.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pellenia.pellenia.external.validator.AbstractValidate;
import com.pellenia.pellenia.utils.EditTextUtils;
import com.pellenia.pellenia.utils.PhoneUtils;
import com.pellenia.pellenia.utils.StringUtils;

public class PelleniaPhoneValidator extends AbstractValidate {

    @NonNull
    private final Context context;
    @NonNull
    private final EditText area;
    @NonNull
    private final EditText number;
    @Nullable
    private final CheckBox conditional;
    /**
     * Written only by updateErrorViews; holds the field to report for the last failed check.
     */
    @Nullable
    private EditText viewWithError;

    public PelleniaPhoneValidator(@NonNull Context context,
                                   @NonNull EditText area,
                                   @NonNull EditText number) {
        this(context, area, number, null);
    }

    public PelleniaPhoneValidator(@NonNull Context context,
                                   @NonNull EditText area,
                                   @NonNull EditText number,
                                   @Nullable CheckBox conditional ) {
        this.context = context;
        this.area = area;
        this.number = number;
        this.conditional = conditional;

        createRemoveErrorListener(area);
        createRemoveErrorListener(number);
    }

    /**
     * Only the edited field loses its error line; the other field keeps its mark until it is
     * edited or the form is checked again.
     */
    private void createRemoveErrorListener(@NonNull final TextView sourceView) {
        sourceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditTextUtils.removeErrorLine(context, sourceView);
            }
        });
    }

    @Override
    public boolean isValid() {
        boolean result = validate();
        updateErrorViews(result);

        return result;
    }

    @Override
    @Nullable
    public View getSourceView() {
        return viewWithError;
    }

    private void updateErrorViews(boolean validationResult) {
        // Cleared first so that a passing check reports no source view.
        viewWithError = null;
        if (validationResult) {
            showValidViews();
        } else {
            showErrorViews();
        }
    }

    private void showValidViews() {
        EditTextUtils.removeErrorLine(context, area);
        EditTextUtils.removeErrorLine(context, number);
    }

    private void showErrorViews() {
        // It's an error
        boolean haveArea = StringUtils.isNotEmpty(area.getText().toString());
        boolean haveNumber = StringUtils.isNotEmpty(number.getText().toString());

        // There are three conditions, number empty, area empty or otherwise both are marked
        if (haveNumber && !haveArea) {
            EditTextUtils.showErrorLine(context, area);
            EditTextUtils.removeErrorLine(context, number);
            viewWithError = area;
        } else if (!haveNumber && haveArea){
            EditTextUtils.showErrorLine(context, number);
            EditTextUtils.removeErrorLine(context, area);
            viewWithError = number;
        } else {
            EditTextUtils.showErrorLine(context, area);
            EditTextUtils.showErrorLine(context, number);
            viewWithError = area;
        }
    }

    private boolean validate() {
        boolean result;

        // A checked box passes without reading either field, and updateErrorViews then clears both
        // error lines.
        if (conditional != null && conditional.isChecked()) {
            result = true;
        } else {
          String value = PhoneUtils.checkoutPhone(area.getText().toString(), number.getText().toString());
            // The pair is valid only when PhoneUtils.checkoutPhone returns a non-empty string for
            // it.
            result = StringUtils.isNotEmpty(value);
        }

        return result;
    }
}

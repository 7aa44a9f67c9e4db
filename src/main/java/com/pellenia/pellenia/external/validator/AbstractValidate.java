package com.pellenia.pellenia.external.validator;

import android.support.annotation.Nullable;
import android.view.View;

public abstract class AbstractValidate {

    /**
     * Runs this check against the current form input.
     */
    public abstract boolean isValid();

    /**
     * Retrieve the view that contain the error's that the validator just made
     *
     * @return the view involved or null if none.
     */
    @Nullable
    public abstract View getSourceView();
}

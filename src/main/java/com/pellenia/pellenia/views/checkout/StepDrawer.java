package com.pellenia.pellenia.views.checkout;

/**
 * Maneja la informacion necesaria para Form / View
 */
public class StepDrawer {

    /**
     * False until setIsEditMode is called.
     */
    private boolean isEditMode;

    public void setIsEditMode(final boolean editMode) {
        isEditMode = editMode;
    }

    public boolean isEditMode() {
        return isEditMode;
    }
}

/*
 * Recolors an AlertDialog's action buttons from color resources: the positive button is always
 * blue00, and the negative button is blue00 when the positive one is hidden and grey120 otherwise.
 */
package com.pellenia.pellenia.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.pellenia.pellenia.R;

public class AlertDialogUtils {
    private AlertDialogUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    /**
     * Call this only after the dialog is shown, because AlertDialog.getButton returns null before
     * then and both buttons are dereferenced here. Example: a dialog with only a negative button
     * has its positive button GONE, so the negative button turns blue00.
     */
    public static void setButtonsColors(@NonNull Context context, @NonNull AlertDialog dialog) {
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        final Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        
        if(positiveButton.getVisibility() == View.GONE) {
            negativeButton.setTextColor(ContextCompat.getColor(context, R.color.blue00));
        } else {
            negativeButton.setTextColor(ContextCompat.getColor(context, R.color.grey120));
        }

        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.blue00));
    }
}

/*
 * Turns an EditText into a trigger for a selection dialog: both a finger release on the field and
 * the field gaining focus call the listener's onEditTextSelected. The listener may be null, in
 * which case the events are still consumed but nothing is called.
 */
package com.pellenia.pellenia.utils.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class FormEditTextDialogOpener {

    public static void createListeners(@NonNull EditText editText, @Nullable final FormEditTextDialogOpenerListener listener) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Returning true only for ACTION_UP keeps the release away from the EditText's
                    // own touch handling. Down and move events still reach it.
                    consumed = true;
                    if (listener != null) {
                        listener.onEditTextSelected();
                    }
                }
                return consumed;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus arriving without a tap, such as moving on from another field, also opens
                // the selection; losing focus does nothing.
                if (hasFocus && listener != null) {
                    listener.onEditTextSelected();
                }
            }
        });
    }

    public interface FormEditTextDialogOpenerListener {
        void onEditTextSelected();
    }

}

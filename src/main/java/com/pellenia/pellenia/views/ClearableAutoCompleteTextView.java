/*
 * AutoCompleteTextView that shows or hides a clear icon as its end compound drawable. It
 * intercepts touches released over that icon to empty the text; all other touches go to the normal
 * field handling.
 */
package com.pellenia.pellenia.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * AutoCompleteTextView with a clear button at its end. Callers decide when the button shows;
 * tapping it empties the text.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showClearButton() {
        // The icon goes in the right slot, index 2 of getCompoundDrawables(), which onTouchEvent
        // reads. This call also removes any drawables in the other three slots.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
    }

    public void hideClearButton() {
        // With no right drawable the touch check fails, so the tap target disappears along with
        // the icon.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clearButton = getCompoundDrawables()[2];
        // A touch released over the button clears the text instead of reaching the field.
        if (clearButton != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            setText("");
            // Only the up event is consumed; the down and move events before it still go to super.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

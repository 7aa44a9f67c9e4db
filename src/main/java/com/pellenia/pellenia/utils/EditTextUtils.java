/*
 * Shows a text field as in error, or returns it to normal, by tinting its background drawable
 * red80 or blue00.
 */
package com.pellenia.pellenia.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.pellenia.pellenia.R;

public class EditTextUtils {
    private EditTextUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static void showErrorLine(@NonNull Context context, @NonNull TextView edit) {
        editLine(context, edit, R.color.red80);
    }

    public static void removeErrorLine(@NonNull Context context, @NonNull TextView edit) {
        editLine(context, edit, R.color.blue00);
    }

    /**
     * SRC_IN replaces the drawable's colors with the given color and keeps its alpha, so only the
     * visible line takes the tint. The filter stays on the drawable until another call replaces
     * it.
     */
    private static void editLine(@NonNull Context context, @NonNull TextView edit, @ColorRes int color) {
        edit.getBackground().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN);
    }
}

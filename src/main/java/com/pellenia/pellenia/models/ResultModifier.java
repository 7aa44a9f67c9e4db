/*
 * Names a result modifier and its current selection, using a Context.
 */
package com.pellenia.pellenia.models;

import android.content.Context;

public interface ResultModifier {
    String getName(Context context);

    String getSelectedName(Context context);
}

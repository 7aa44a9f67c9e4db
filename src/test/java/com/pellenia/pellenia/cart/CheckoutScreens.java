/*
 * Drives the app's dialogs the way a user would: choose reads every row of the latest list dialog
 * and taps one, and enter types into the latest text dialog and presses its positive button. Both
 * idle the main looper afterwards so that whatever the tap posted has run before the test goes on.
 * Both act on ShadowDialog.getLatestDialog, so they must come right after the tap that opens the
 * dialog.
 */
package com.pellenia.pellenia.cart;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Taps on the checkout's dialogs, as a user makes them. */
public final class CheckoutScreens {

    private CheckoutScreens() {
    }

    /** Taps the row of the list dialog on screen; returns the rows it showed. */
    public static List<String> choose(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are rebuilt from the adapter and read from android.R.id.text1, the text view of
            // simple list rows.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        // The clicked view is a throwaway view; the row index serves as both the position and the
        // id.
        list.performItemClick(new View(dialog.getContext()), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /** Types into the text dialog on screen and presses its positive button. */
    public static void enter(int editTextId, String text) {
        // The cast requires the dialog to be a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(editTextId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and returns the first ListView it finds, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Builds a ListView for a document-type picker dialog. It inflates the shared checkout list layout
 * and fills it from the document-types string array, showing each string unchanged. It extends
 * FormEditTextDialogOpener, so the touch and focus helper is reachable through this class too.
 */
package com.pellenia.pellenia.utils.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.checkout.InputDialogAdapter;

import java.util.Arrays;
import java.util.List;

public class FormEditTextDocumentDialogOpener extends FormEditTextDialogOpener {

    @NonNull
    public static ListView createDocumentTypeDialogContent(@NonNull Context context) {
        // Inflated without a parent, so the list gets its layout params only once the dialog
        // attaches it.
        ListView lv = (ListView) LayoutInflater.from(context).inflate(R.layout.checkout_list_dialog_input, null);
        List<String> items = getDocumentTypes(context);
        lv.setAdapter(new InputDialogAdapter<String>(context, items) {
            @Override
            public String getItemDescription(String item) {
                return item;
            }
        });
        return lv;
    }

    @NonNull
    private static List<String> getDocumentTypes(@NonNull Context context) {
        String[] documentTypes = context.getResources().getStringArray(R.array.checkout_document_types);
        // Arrays.asList gives a fixed-size list backed by the resource array, so adding or
        // removing items would throw.
        return Arrays.asList(documentTypes);
    }
}

/*
 * Builds dialog content for picking a schedule date or a schedule time. Both public methods take
 * their strings from ScheduleDrawer and share one private builder that shows each string as it is.
 */
package com.pellenia.pellenia.utils.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.checkout.InputDialogAdapter;
import com.pellenia.pellenia.views.checkout.ScheduleDrawer;

import java.util.List;

public class FormEditTextScheduleDialogOpener extends FormEditTextDialogOpener {

    @NonNull
    public static ListView createScheduleDateDialogContent(@NonNull Context context, @NonNull ScheduleDrawer scheduleDrawer) {
        // Date and time lists differ only in which ScheduleDrawer list they pass, so a layout or
        // adapter change in the builder affects both.
        return createScheduleDialogContent(context, scheduleDrawer.getScheduleDateItems());
    }

    @NonNull
    public static ListView createScheduleTimeDialogContent(@NonNull Context context, @NonNull ScheduleDrawer scheduleDrawer) {
        return createScheduleDialogContent(context, scheduleDrawer.getScheduleTimeItems());
    }

    /**
     * The list is inflated without a parent, and the adapter returns each string unchanged as its
     * description.
     */
    @NonNull
    private static ListView createScheduleDialogContent(@NonNull Context context, List<String> items) {
        ListView lv = (ListView) LayoutInflater.from(context).inflate(R.layout.checkout_list_dialog_input, null);
        lv.setAdapter(new InputDialogAdapter<String>(context, items) {
            @Override
            public String getItemDescription(String item) {
                return item;
            }
        });
        return lv;
    }
}

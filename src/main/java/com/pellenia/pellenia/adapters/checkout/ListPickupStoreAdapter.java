/*
 * Shows each Pickup item as a row built from the pickup list layout, reusing a recycled row when
 * the list passes one in. Every getView call wraps the item in a new MapPickupStoreDrawer, which
 * supplies the row's strings and availability color. showPickupInView writes these into four text
 * views, and setTextOrRemoveView hides any view whose text is empty so the row shrinks to the
 * fields that have data.
 */
package com.pellenia.pellenia.adapters.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.MapPickupStoreDrawable;
import com.pellenia.pellenia.views.checkout.MapPickupStoreDrawer;

public class ListPickupStoreAdapter extends ArrayAdapter<Pickup> {

    public ListPickupStoreAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View viewToUpdate = convertView;
        if (viewToUpdate == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing the parent with attachToRoot false lets the layout params resolve against
            // the list while leaving it to the list to add the row.
            viewToUpdate = inflater.inflate(R.layout.pickup_list_selection_element, parent, false);
        }

        // A drawer is built on every call, even for a reused row, so each row always reflects the
        // item now at this position.
        MapPickupStoreDrawable drawer = new MapPickupStoreDrawer(
                getContext(),
                getItem(position),
                false,
                false);

        showPickupInView(viewToUpdate, drawer);

        return viewToUpdate;
    }

    private void showPickupInView(@NonNull View view, @NonNull MapPickupStoreDrawable drawer) {
        final TextView tvStoreName = (TextView) view.findViewById(R.id.tvStoreName);
        final TextView tvStoreAddress = (TextView) view.findViewById(R.id.tvStoreAddress);
        final TextView tvPickupSchedules = (TextView) view.findViewById(R.id.tvPickupSchedules);
        final TextView tvPickupAvailability = (TextView) view.findViewById(R.id.tvPickupAvailability);

        setTextOrRemoveView(tvStoreName, drawer.getStoreName());
        setTextOrRemoveView(tvStoreAddress, drawer.getStoreAddress());
        setTextOrRemoveView(tvPickupSchedules, drawer.getPickupSchedules());
        setTextOrRemoveView(tvPickupAvailability, drawer.getPickupAvailability());
        // The color is applied even when the availability text is empty and its view is gone.
        tvPickupAvailability.setTextColor(drawer.getPickupAvailabilityColor());
    }

    /**
     * A null view is skipped, so a layout without one of the ids just omits that field.
     */
    private void setTextOrRemoveView(@Nullable TextView textView, @Nullable String text){
        if (textView != null){
            if (StringUtils.isNotEmpty(text)) {
                textView.setText(text);
                // Recycled rows may have been hidden before
                textView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the empty field takes no space in the row.
                textView.setVisibility(View.GONE);
            }
        }
    }
}

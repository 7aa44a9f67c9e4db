/*
 * Builds the navigation drawer rows from a list of DrawerItem given once at construction. Each row
 * is a platform one-line text view, and the item's icon is its left compound drawable. The row at
 * mSelectedPosition shows the selected icon instead. Moving the selection therefore takes
 * setSelectedPosition followed by notifyDataSetChanged.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.models.DrawerItem;

import java.util.List;

/**
 * Drawer menu rows: the item's icon followed by its title. The selected row shows the selected
 * icon.
 */
public class DrawerItemsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DrawerItem> mDrawerItems;
    /**
     * -1 until a screen selects its row, so no row starts selected.
     */
    private int mSelectedPosition = -1;

    public DrawerItemsAdapter(Context context, List<DrawerItem> drawerItems) {
        mContext = context;
        mDrawerItems = drawerItems;
    }

    /**
     * Takes effect on the next redraw; callers follow it with notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform simple_list_item_1 layout has only the text1 view, so the icon has to
            // be drawn as a compound drawable of that TextView.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        DrawerItem item = mDrawerItems.get(position);
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        title.setText(item.getTitle());
        // Example: with selection 2, row 2 gets getSelectedIconResourceId and every other row gets
        // getIconResourceId. The zeros leave the top, right and bottom drawables empty.
        title.setCompoundDrawablesWithIntrinsicBounds(position == mSelectedPosition
                ? item.getSelectedIconResourceId() : item.getIconResourceId(), 0, 0, 0);
        // The gap between icon and text equals the view's left padding, so the icon sits as far
        // from the text as from the edge.
        title.setCompoundDrawablePadding(title.getPaddingLeft());
        return convertView;
    }
}

/*
 * Adapts a list of Category models to a list widget. The owner hands in fresh data through
 * updateCategories. The framework then calls getCount, getItem and getView to draw each row with
 * the category's name.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Category;

import java.util.Collections;
import java.util.List;

/**
 * Feeds categories to a list, one name per row.
 */
public class CategoriesAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty, so the count is 0 before the first update.
     */
    private List<Category> mCategories = Collections.emptyList();

    public CategoriesAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list as given rather than a copy, then redraws the rows.
     */
    public void updateCategories(List<Category> categories) {
        mCategories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only holds until updateCategories swaps in another
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. Only a new row is inflated, with the
        // parent given for layout params but not attached, as adapters require.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_list_item, parent, false);
        }
        TextView textName = (TextView) convertView.findViewById(R.id.textName);
        // A null name shows as empty text.
        textName.setText(mCategories.get(position).getName());
        return convertView;
    }
}

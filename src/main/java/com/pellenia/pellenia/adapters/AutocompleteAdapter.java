/*
 * Feeds search suggestions to an Android list widget, one row per item, with each row showing the
 * item's label.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.SearchItem;

import java.util.Collections;
import java.util.List;

public class AutocompleteAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 before the first update;
     * updateAutocompleteItems then keeps the caller's list itself.
     */
    private List<SearchItem> mSearchItems = Collections.emptyList();

    public AutocompleteAdapter(Context context) {
        mContext = context;
    }

    public void updateAutocompleteItems(List<SearchItem> searchItems) {
        mSearchItems = searchItems;
        // Notifying makes the attached widget query getCount and getView again for the new items.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSearchItems.size();
    }

    @Override
    public SearchItem getItem(int position) {
        return mSearchItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        // A new row is inflated and its text view cached in a tag holder only when no recycled row
        // is given; a recycled row brings its holder back through getTag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_autocomplete_list_item, parent, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.txName = (TextView) convertView.findViewById(R.id.textName);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        final SearchItem searchItem = mSearchItems.get(position);
        if (searchItem != null) {
            viewHolder.txName.setText(searchItem.getLabel());
        }
        return convertView;
    }

    private static class CategoryViewHolder {
        TextView txName;
    }
}

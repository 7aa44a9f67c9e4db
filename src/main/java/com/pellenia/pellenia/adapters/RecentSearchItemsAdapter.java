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

/**
 * Feeds the recent searches to a list, one label per row, in the same rows as the suggestions.
 */
public class RecentSearchItemsAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty, so the count is 0 before the first update.
     */
    private List<SearchItem> mSearchItems = Collections.emptyList();

    public RecentSearchItemsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list as given rather than a copy, then redraws the rows.
     */
    public void updateRecentSearchItems(List<SearchItem> searchItems) {
        mSearchItems = searchItems;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_autocomplete_list_item, parent, false);
        }
        TextView textName = (TextView) convertView.findViewById(R.id.textName);
        textName.setText(mSearchItems.get(position).getLabel());
        return convertView;
    }
}

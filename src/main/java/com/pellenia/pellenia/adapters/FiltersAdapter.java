/*
 * Shows a fixed list of result modifiers in an Android list. Each row shows the modifier's name
 * and the text of its current selection, both resolved through the context.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.ResultModifier;

import java.util.List;

public class FiltersAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Set only in the constructor; the adapter reads the caller's list directly for its count and
     * items, so the list must not be null.
     */
    private List<? extends ResultModifier> mFilters;

    public FiltersAdapter(Context context, List<? extends ResultModifier> filters) {
        mContext = context;
        mFilters = filters;
    }

    @Override
    public int getCount() {
        return mFilters.size();
    }

    @Override
    public ResultModifier getItem(int position) {
        return mFilters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreViewHolder viewHolder;
        // Rows are inflated once and their two text views cached in the tag holder, so recycled
        // rows skip the lookups.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_list_item, parent, false);
            viewHolder = new StoreViewHolder();
            viewHolder.txName = (TextView) convertView.findViewById(R.id.textName);
            viewHolder.txSelected = (TextView) convertView.findViewById(R.id.textSelected);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (StoreViewHolder) convertView.getTag();
        }

        ResultModifier filter = mFilters.get(position);
        // A null entry leaves both text views unchanged.
        if(filter != null) {
            viewHolder.txName.setText(filter.getName(mContext));
            viewHolder.txSelected.setText(filter.getSelectedName(mContext));
        }

        return convertView;
    }

    private static class StoreViewHolder {
        TextView txName;
        TextView txSelected;
    }
}

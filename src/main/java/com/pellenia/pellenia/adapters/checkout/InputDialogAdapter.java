/*
 * Base adapter for checkout pickers. It holds an optional list of elements and renders each one in
 * a one-line platform row, taking the text from getItemDescription, which subclasses define. Count
 * and item lookups both go through safeList, so they always see the same list.
 */
package com.pellenia.pellenia.adapters.checkout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

/**
 * Rows of a checkout choice dialog, one text per element. Subclasses say which text each element
 * shows.
 */
public abstract class InputDialogAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * Null counts as no elements.
     */
    @Nullable
    protected List<T> mElements;

    public InputDialogAdapter(Context context, @Nullable List<T> elements) {
        mContext = context;
        mElements = elements;
    }

    /**
     * The text shown for the element.
     */
    public abstract String getItemDescription(T item);

    @Override
    public int getCount() {
        return CollectionUtils.safeList(mElements).size();
    }

    @Override
    public T getItem(int position) {
        // Throws past the end of the list; the list widget only asks for positions below getCount.
        return CollectionUtils.safeList(mElements).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItemDescription(getItem(position)));
        return convertView;
    }
}

/*
 * Merges several adapters into one list. Each non-empty section shows a header row followed by its
 * own rows, in the order sections were added. Every position method walks the sections in that
 * order, skipping empty ones and subtracting each section's header plus rows until the position
 * falls inside one. For sections A with 2 rows, B with 0 and C with 3, getCount is 3 + 0 + 4 = 7,
 * and position 4 becomes row 0 of C.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapta varios {@link Adapter}s en uno solo, sectionando en orden insercion.
 */
public class SectionedListAdapter extends BaseAdapter {

    /**
     * Insertion order of this map is the display order of the sections.
     */
    private final Map<String, Adapter> mSectionAdapters = new LinkedHashMap<>();
    /**
     * Holds one header entry per added section, empty or not, so its indexes follow the order of
     * addSection calls.
     */
    private final ArrayAdapter<String> mHeaderAdapter;
    private static final int TYPE_SECTION_HEADER = 0;

    public SectionedListAdapter(Context context, int headerResourceId) {
        mHeaderAdapter = new ArrayAdapter<>(context, headerResourceId);
    }

    public void addSection(String section, Adapter sectionAdapter) {
        mHeaderAdapter.add(section);
        mSectionAdapters.put(section, sectionAdapter);
    }

    /**
     * Returns the name of the section the position falls in, including its header row, or null
     * past the end.
     */
    public String getSection(int position) {
        for (String section : mSectionAdapters.keySet()) {
            Adapter a = mSectionAdapters.get(section);
            int size = a.getCount();
            if (size > 0) {
                // Si entraba en la posicion, conjuntamente con los headers.
                // Esos eran la posicion y la seccion en cuestion.
                size += 1;
                if (position < size) {
                    return section;
                } else {
                    // Pedimos efoque relativo.
                    position -= size;
                }
            }
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 within a section is its header and returns the section name String. Later
        // positions map to the section adapter's item at position - 1.
        for (String section : mSectionAdapters.keySet()) {
            Adapter adapter = mSectionAdapters.get(section);
            int size = adapter.getCount();
            if (size > 0) {
                // Si entraba en la posicion, conjuntamente con los headers.
                // Esos eran la posicion y la seccion en cuestion.
                size += 1;
                if (position == 0) {
                    return section;
                } else if (position < size) {
                    return adapter.getItem(position - 1);
                } else {
                    // Pedimos efoque relativo.
                    position -= size;
                }
            }
        }
        return null;
    }

    /**
     * Looks up by section name and a position inside that section's own adapter, with no header
     * offset.
     */
    public Object getItem(String section, int position) {
        Adapter adapter = mSectionAdapters.get(section);
        return adapter.getItem(position);
    }

    @Override
    public int getCount() {
        int total = 0;
        Adapter adapter;
        for (String section : mSectionAdapters.keySet()) {
            adapter = mSectionAdapters.get(section);
            int size = adapter.getCount();
            if (size > 0) {
                total += size + 1;
            }
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter a : mSectionAdapters.values()) {
            total += a.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Section types start after header type 0. Each section's offset grows by its adapter's
        // type count, so with A having 2 types, C's types start at 3. Past the end the result is
        // -1.
        int type = 1;
        for (String section : mSectionAdapters.keySet()) {
            Adapter a = mSectionAdapters.get(section);
            int size = a.getCount();
            if (size > 0) {
                size += 1;
                if (position == 0) { // Seccion en header.
                    return TYPE_SECTION_HEADER;
                } else if (position < size) {
                    return type + (a.getItemViewType(position - 1));
                } else {
                    position -= size;
                }
            }
            type += a.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are the only disabled rows, so they cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Adapter adapter;
        // Counts every section, empty ones too, so it matches the header adapter's index for that
        // section. In the A, B, C example, C's header is header index 2.
        int sectionnum = 0;
        for (String section : mSectionAdapters.keySet()) {
            adapter = mSectionAdapters.get(section);
            int size = adapter.getCount();
            if (size > 0) {
                size += 1;
                if (position == 0) {
                    return mHeaderAdapter.getView(sectionnum, convertView, parent);
                } else if (position < size) {
                    return adapter.getView(position - 1, convertView, parent);
                } else {
                    position -= size;
                }
            }
            sectionnum++;
        }
        return null;
    }

}

package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Store;
import com.pellenia.pellenia.utils.LocationUtils;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows stores in a list that a text constraint can narrow. The full list is kept, and a second,
 * filtered list is what the count, item and row methods read. The Filter matches the constraint
 * against name and address without regard to case, then publishes the matching list and redraws.
 * Each row shows name, address with an optional distance from the user, streets between and
 * opening time, hiding with GONE any that are empty.
 */
public class StoresAdapter extends BaseAdapter implements Filterable {

    private final static String TAG = "StoresAdapter";

    // GENERAL
    private final Context mContext;

    /**
     * The full, unfiltered list, which every filter pass searches.
     */
    private List<Store> mStores = Collections.emptyList();
    /**
     * What is displayed. It starts as the same reference as mStores and is replaced by each
     * published filter result.
     */
    private List<Store> mStoresFiltered = new ArrayList<>();

    /**
     * Optional. When null, addresses are shown without a distance.
     */
    private final Location mUserLocation;

    public StoresAdapter(Context context, List<Store> stores, Location userLocation) {
        super();
        mContext = context;
        mStores = stores;
        mStoresFiltered = stores;
        mUserLocation = userLocation;
    }

    @Override
    public int getCount() {
        return mStoresFiltered.size();
    }

    @Override
    public Store getItem(int position) {
        return mStoresFiltered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, reading mStores at filtering time.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The pattern is lowercased once here, and each store's name and address are
                // lowercased before the contains check.
                final String filterPattern = constraint.toString().toLowerCase();
                final FilterResults results = new FilterResults();

                // An empty pattern publishes the full list itself rather than a copy, so the
                // filter can be cleared.
                if (StringUtils.isNotEmpty(filterPattern)) {
                    final List<Store> nlist = new ArrayList<>(mStores.size());

                    for (Store store : mStores) {
                        // Stores match on name or on a non-empty address, and each store is added
                        // at most once. For the pattern "cen", a store whose address holds
                        // "Centro" matches even when its name does not.
                        if (store.getName().toLowerCase().contains(filterPattern) ||
                                (StringUtils.isNotEmpty(store.getAddress()) && store.getAddress().toLowerCase().contains(filterPattern))) {
                            nlist.add(store);
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                } else {
                    results.values = mStores;
                    results.count = mStores.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast matches the two kinds of value performFiltering stores, both
                // List<Store>. The notify call makes the list re-read the filtered count.
                mStoresFiltered = (List<Store>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreViewHolder viewHolder;
        // Inflates and tags a holder only for new rows. Recycled rows read back the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.store_list_item, parent, false);
            viewHolder = createStoreViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreViewHolder) convertView.getTag();
        }
        Store store = mStoresFiltered.get(position);
        showStore(store, viewHolder);
        return convertView;
    }

    /**
     * Construye el ViewHolder con los views de dentro de storeView.
     */
    private StoreViewHolder createStoreViewHolder(View storeView) {
        // getView never passes null here, since it inflates a view first.
        if (storeView == null)
            return null;
        StoreViewHolder viewHolder = new StoreViewHolder();
        viewHolder.tvStoreName = (TextView) storeView.findViewById(R.id.tvStoreName);
        viewHolder.tvStoreAddress = (TextView) storeView.findViewById(R.id.tvStoreAddress);
        viewHolder.tvStoreBetween = (TextView) storeView.findViewById(R.id.tvStoreBetween);
        viewHolder.tvStoreOpenTime = (TextView) storeView.findViewById(R.id.tvStoreOpenTime);

        return viewHolder;
    }

    private void showStore(Store store, StoreViewHolder viewHolder) {
        if (store != null) {
            // Empty fields are hidden with GONE, so the row collapses around what remains.
            if (StringUtils.isNotEmpty(store.getName())) {
                viewHolder.tvStoreName.setVisibility(View.VISIBLE);
                viewHolder.tvStoreName.setText(store.getName());
            } else {
                viewHolder.tvStoreName.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(store.getAddress())) {
                StringBuilder address = new StringBuilder();
                address.append(store.getAddress());
                // The distance is appended only when both the user location and a valid store
                // location exist. It is formatted by the store_distance string after the address.
                if (mUserLocation != null && store.hasValidLocation()) {
                    Location storeLocation = store.getLocation();
                    address.append(mContext.getResources().getString(R.string.store_distance,
                            LocationUtils.readableKilometersDistance(mUserLocation, storeLocation)));
                }
                viewHolder.tvStoreAddress.setVisibility(View.VISIBLE);
                viewHolder.tvStoreAddress.setText(address.toString());
            } else {
                viewHolder.tvStoreAddress.setVisibility(View.GONE);
            }
            // getStreetsBetween is called twice, once to test and once to display, each time with
            // the context.
            if (StringUtils.isNotEmpty(store.getStreetsBetween(mContext))) {
                viewHolder.tvStoreBetween.setVisibility(View.VISIBLE);
                viewHolder.tvStoreBetween.setText(store.getStreetsBetween(mContext));
            } else {
                viewHolder.tvStoreBetween.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(store.getOpenTime())) {
                viewHolder.tvStoreOpenTime.setVisibility(View.VISIBLE);
                viewHolder.tvStoreOpenTime.setText(store.getOpenTime());
            } else {
                viewHolder.tvStoreOpenTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the four text views of a store row so recycled rows skip findViewById.
     */
    private static class StoreViewHolder {
        TextView tvStoreName;
        TextView tvStoreAddress;
        TextView tvStoreBetween;
        TextView tvStoreOpenTime;
    }
}

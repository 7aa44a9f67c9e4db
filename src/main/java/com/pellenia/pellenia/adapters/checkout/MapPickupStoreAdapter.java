/*
 * Pages through a list of pickup stores, creating one MapPickupStoreFragment per position.
 * setStores must be called before the pager asks for fragments, because getItem reads the list
 * directly while getCount goes through CollectionUtils.safeList.
 */
package com.pellenia.pellenia.adapters.checkout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pellenia.pellenia.fragments.checkout.delivery.MapPickupStoreFragment;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class MapPickupStoreAdapter extends FragmentStatePagerAdapter {

    private List<Pickup> stores;

    public MapPickupStoreAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Pickup store = stores.get(position);

        // The flags tell whether a store exists before and after this one; with three stores,
        // position 0 gets false and true, and position 2 gets true and false.
        return MapPickupStoreFragment.newInstance(
                store,
                position > 0,
                position < stores.size() - 1);
    }

    @Override
    public int getCount() {
        return CollectionUtils.safeList(stores).size();
    }

    public void setStores(List<Pickup> stores) {
        this.stores = stores;
    }

}

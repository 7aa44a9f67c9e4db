/*
 * Supplies a full-screen pager with one page fragment per product resource. Each page is created
 * on demand from the resource and the window width given at construction.
 */
package com.pellenia.pellenia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pellenia.pellenia.fragments.GalleryFullScreenElementFragment;
import com.pellenia.pellenia.models.ProductResource;

import java.util.List;

public class ProductFullScreenGalleryAdapter extends FragmentStatePagerAdapter {

    private List<ProductResource> mResources;
    /**
     * Passed unchanged to every page fragment; it is fixed at construction, so pages built after
     * the window width changes still get the old value.
     */
    private int mWindowWidth;

    public ProductFullScreenGalleryAdapter(FragmentManager fm, List<ProductResource> resources, int windowWidth) {
        super(fm);
        mResources = resources;
        mWindowWidth = windowWidth;
    }

    @Override
    public Fragment getItem(int position) {
        ProductResource resource = mResources.get(position);
        return GalleryFullScreenElementFragment.newInstance(resource, mWindowWidth);
    }

    @Override
    public int getCount() {
        return mResources.size();
    }
}

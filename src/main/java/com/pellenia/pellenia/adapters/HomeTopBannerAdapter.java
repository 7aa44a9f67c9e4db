/*
 * Supplies a pager with one HomeBannerFragment per banner, created on demand from the banner at
 * the requested position.
 */
package com.pellenia.pellenia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pellenia.pellenia.fragments.HomeBannerFragment;
import com.pellenia.pellenia.models.home.HomeBanner;

import java.util.List;

public class HomeTopBannerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is kept as it is, and getCount reads its size on each call.
     */
    private List<HomeBanner> mBanners;

    public HomeTopBannerAdapter(FragmentManager fm, List<HomeBanner> banners) {
        super(fm);
        mBanners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        HomeBanner banner = mBanners.get(position);
        return HomeBannerFragment.newInstance(banner);
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }
}

/*
 * Holds top banners and product lists, replacing null lists with empty ones. Derives one banner
 * size from the mobile-sized banners (those whose image view width is EXTRA_SMALL): both height
 * and width come from the shortest of them.
 */
package com.pellenia.pellenia.models.home;

import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.ProductList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Home {

    private List<HomeBanner> mTopBanners;
    private List<ProductList> mProductLists;

    public Home(List<HomeBanner> topBanners, List<ProductList> productLists) {
        if (topBanners == null) {
            topBanners = Collections.emptyList();
        }
        if (productLists == null) {
            productLists = Collections.emptyList();
        }
        this.mTopBanners = topBanners;
        this.mProductLists = productLists;
    }

    @NonNull
    public List<HomeBanner> getTopBanners() {
        return mTopBanners;
    }

    @NonNull
    public List<HomeBanner> getMobileBanners() {
        // Builds a new list on every call, so each size getter filters the banners afresh.
        List<HomeBanner> banners = new ArrayList<>();
        for (HomeBanner banner : getTopBanners()) {
            if (banner.isMobileSizeType()) {
                banners.add(banner);
            }
        }
        return banners;
    }

    public int getBannerHeight() {
        // With no mobile banners the result stays Integer.MAX_VALUE; heights 300 and 200 give 200.
        int height = Integer.MAX_VALUE;
        for (HomeBanner banner : getMobileBanners()) {
            height = Math.min(height, banner.getPixelHeight());
        }
        return height;
    }

    public int getBannerWidth() {
        int minHeight = getBannerHeight();
        for (HomeBanner banner : getMobileBanners()) {
            // Picks the width of the first mobile banner at the minimum height; with no mobile
            // banners the loop never runs and 0 is returned.
            if (banner.getPixelHeight() == minHeight) {
                return banner.getPixelWidth();
            }
        }
        return 0;
    }

    @NonNull
    public List<ProductList> getProductsList() {
        return mProductLists;
    }
}

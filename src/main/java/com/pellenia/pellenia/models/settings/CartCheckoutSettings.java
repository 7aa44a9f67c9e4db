/*
 * Holds the minimum and maximum product counts for the cart, defaulting to 1 and 3.
 */
package com.pellenia.pellenia.models.settings;

import android.support.annotation.Nullable;

public class CartCheckoutSettings {

    public static final int DEFAULT_MIN_PRODUCT_COUNT = 1;
    public static final int DEFAULT_MAX_PRODUCT_COUNT = 3;
    @Nullable
    private Integer minProductCount;
    @Nullable
    private Integer maxProductCount;

    public CartCheckoutSettings(@Nullable Integer minProductCount, @Nullable Integer maxProductCount) {
        this.minProductCount = minProductCount;
        this.maxProductCount = maxProductCount;
    }

    public CartCheckoutSettings() {
        this.minProductCount = DEFAULT_MIN_PRODUCT_COUNT;
        this.maxProductCount = DEFAULT_MAX_PRODUCT_COUNT;
    }

    /**
     * Null counts, possible through the two-argument constructor, fall back to the defaults, so
     * callers always get an int; e.g. (null, 5) yields 1 and 5.
     */
    public int getMinProductCount() {
        return minProductCount != null ? minProductCount : DEFAULT_MIN_PRODUCT_COUNT;
    }

    public int getMaxProductCount() {
        return maxProductCount != null ? maxProductCount : DEFAULT_MAX_PRODUCT_COUNT;
    }
}

/*
 * Applies a per-product decorator to every product in a list, in place. The list-fetching services
 * call it on success before delivering the list. Nothing happens when either argument is null.
 */
package com.pellenia.pellenia.network.services.products;

import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.settings.SettingsDecorator;

import java.util.List;

public class ProductListServiceUtils {

    public static void decorateProducts(@Nullable ProductList productList, @Nullable SettingsDecorator<Product> decorator) {
        // Either null means nothing to do, so callers may pass an absent decorator or body
        // straight through.
        if (decorator != null && productList != null) {
            List<Product> products = productList.getProducts();
            for (Product p : products) {
                // Each call's return value is dropped, so only changes the decorator makes to the
                // Product object itself stay in the list.
                decorator.decorate(p);
            }
        }
    }

}

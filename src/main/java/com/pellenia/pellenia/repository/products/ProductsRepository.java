/*
 * Declares the product lookups the repository layer offers. Each takes a Context and a key (one or
 * more xids, a category id, a product-list id or search text), returns nothing, and reports the
 * result or the failure later through the given RepositoryCallback. The nullable decorators are
 * passed along to shape the products that are loaded. ProductsRepositoryImpl shows how each call
 * is served and how stop() halts the lookups that are running.
 */
package com.pellenia.pellenia.repository.products;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.models.ProductPaymentMethod;
import com.pellenia.pellenia.models.settings.ProductDecorator;
import com.pellenia.pellenia.models.settings.ProductListContainerDecorator;
import com.pellenia.pellenia.models.settings.SettingsDecorator;
import com.pellenia.pellenia.repository.Repository;
import com.pellenia.pellenia.repository.RepositoryCallback;

import java.util.List;

public interface ProductsRepository extends Repository {
    /**
     * Loads several products in one request and delivers them together as a single ProductList.
     */
    void getProductListByXids(
            @NonNull Context context,
            @NonNull List<String> xids,
            @Nullable ProductDecorator productDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    );

    /**
     * Unlike the list lookups, this one takes a SettingsDecorator<Product> rather than a
     * ProductDecorator.
     */
    void getProductByXid(
            @NonNull Context context,
            @NonNull String xid,
            @Nullable SettingsDecorator<Product> productDecorator,
            @NonNull RepositoryCallback<Product> callback
    );

    void getProductListByCategory(
            @NonNull Context context,
            @NonNull String categoryId,
            @Nullable ProductDecorator productLightDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    );

    /**
     * The only lookup that also takes a ProductListContainerDecorator, which is handed on next to
     * the product decorator.
     */
    void getProductListByProductListId(
            @NonNull Context context,
            @NonNull String productListId,
            @Nullable ProductDecorator productDecorator,
            @Nullable ProductListContainerDecorator productListContainerDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    );

    void getProductListBySearchString(
            @NonNull Context context,
            @NonNull String searchString,
            @Nullable ProductDecorator productDecorator,
            @NonNull RepositoryCallback<ProductList> callback
    );

    void getProductPaymentMethodByXid(
            @NonNull Context context,
            @NonNull String xid,
            @NonNull RepositoryCallback<ProductPaymentMethod> callback
    );
}

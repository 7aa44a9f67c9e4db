/*
 * Models a titled product list with its filters and a sort choice, and derives the list a screen
 * shows. getProductsFilteredAndSorted calls filter, which intersects the product indexes selected
 * across all filters and maps them back to products through getFilteredProducts. It then orders
 * that result with the Sort comparator. applyFilters and resetFilters change filters in place and
 * setSort swaps the sort, and both take effect on the next derivation call.
 */
package com.pellenia.pellenia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.pellenia.pellenia.utils.CollectionUtils.isNotEmpty;
import static com.pellenia.pellenia.utils.CollectionUtils.isNullOrEmpty;
import static com.pellenia.pellenia.utils.CollectionUtils.safeList;

public class ProductList {
    private static final String LOG_TAG = "ProductList";
    /**
     * Relevance is the starting sort. Its comparator returns 0 for every pair, so the stable
     * Collections.sort keeps products in their given order.
     */
    private static final Sort.SortType DEFAULT_SORT = Sort.SortType.RELEVANCE;

    @Nullable
    private List<Filter> filters;
    @NonNull
    private Sort sort;
    @Nullable
    private List<Product> products;
    @Nullable
    private String title;
    @Nullable
    private Boolean showAsCards;
    @Nullable
    private String image;

    public ProductList() {
        // The three-argument constructor chains here, so sort is set in both constructors.
        sort = new Sort(DEFAULT_SORT);
    }

    public ProductList(@Nullable String title, @Nullable List<Product> products, @Nullable List<Filter> filters) {
        this();
        this.title = title;
        this.products = products;
        this.filters = filters;
    }

    // Filters
    @NonNull
    public List<Filter> getFilters() {
        return safeList(filters);
    }

    public void applyFilters(@Nullable List<Filter> filters) {
        if (!isNotEmpty(filters)) {
            return;
        }

        // Each stored filter takes options from the first incoming filter whose name matches,
        // ignoring case. Unmatched stored filters keep their options, and incoming filters with no
        // stored counterpart are dropped; stored [Color, Size] with incoming [size, Brand] updates
        // only Size.
        for (Filter internalFilter : getFilters()) {
            for (Filter newFilter : filters) {
                if (internalFilter.getName().equalsIgnoreCase(newFilter.getName())) {
                    internalFilter.applyOptions(newFilter.getOptions());
                    break;
                }
            }
        }
    }

    @NonNull
    public Sort getSort() {
        return sort;
    }

    public void setSort(@NonNull Sort sort) {
        this.sort = sort;
    }

    // Products
    @NonNull
    public List<Product> getProducts() {
        // Logs on every call, including calls through getProductsCount and getFilteredProducts.
        Logger.d(LOG_TAG, this + " Title: " + getTitle() + " getProducts");
        return safeList(products);
    }

    public void setProducts(@Nullable List<Product> products) {
        this.products = products;
    }

    @NonNull
    public List<Product> getProductsFilteredAndSorted() {
        Logger.d(LOG_TAG, this + " Title: " + getTitle() + " getProductsFilteredAndSorted");

        if (isNullOrEmpty(products)) {
            return Collections.emptyList();
        }

        // filter always builds a new list, so the sort below reorders that copy and never the
        // stored products.
        List<Product> filteredSortedProducts = filter();

        if (!filteredSortedProducts.isEmpty()) {
            sort(filteredSortedProducts);
        }

        return filteredSortedProducts;
    }

    public int getProductsCount() {
        return getProducts().size();
    }

    // Extra fields
    @Nullable
    public String getTitle() {
        return title;
    }

    public boolean getShowAsCards() {
        // A missing value reads as false.
        return showAsCards == null ? false : showAsCards;
    }

    public void setShowAsCards(@Nullable Boolean showAsCards) {
        this.showAsCards = showAsCards;
    }

    @Nullable
    public String getTitleImage() {
        return image;
    }

    public void setImage(@Nullable String image) {
        this.image = image;
    }

    // Utils

    public static void resetFilters(@Nullable List<Filter> filters) {
        // Works on any filter list, not only this instance's, and only calls reset on each entry.
        for (Filter filter : CollectionUtils.safeIterable(filters)) {
            filter.reset();
        }
    }

    @NonNull
    private List<Product> filter() {
        List<Product> products;
        if (isNullOrEmpty(filters)) {
            // With no filters, the result is a copy of all products.
            products = new ArrayList<>(getProducts());
        } else {
            boolean userSelectedFilterOption = false;
            // Filters with no selected indexes are skipped rather than emptying the result: A
            // selecting {0,2,5}, B selecting {2,5,7} and C selecting none leaves {2,5}.
            Set<Integer> allSelectedProductIndexesSet = new HashSet<>();
            for (Filter filter : filters) {
                List<Integer> selectedProductIndexes = filter.getSelectedOptionProductIndexes();
                if (isNotEmpty(selectedProductIndexes)) {
                    Set<Integer> selectedOptionProductIndexesSet = new HashSet<>(selectedProductIndexes);
                    // The first selected set becomes the starting value, and each later one
                    // narrows it with retainAll.
                    if (!userSelectedFilterOption) {
                        allSelectedProductIndexesSet = selectedOptionProductIndexesSet;
                        userSelectedFilterOption = true;
                    } else {
                        allSelectedProductIndexesSet.retainAll(selectedOptionProductIndexesSet);
                    }
                }
            }

            if (userSelectedFilterOption) {
                products = getFilteredProducts(allSelectedProductIndexesSet);
            } else {
                // Filters exist but none has a selection, so every product is kept.
                products = new ArrayList<>(getProducts());
            }
        }
        return products;
    }

    @NonNull
    private List<Product> getFilteredProducts(@NonNull Set<Integer> allSelectedProductIndexesSet) {
        List<Integer> allSelectedProductIndexes = new ArrayList<>(allSelectedProductIndexesSet);
        // Sorting the indexes keeps products in stored order before the Sort comparator runs. With
        // four products and indexes {5,1}, product 1 is kept and 5 is logged and skipped.
        Collections.sort(allSelectedProductIndexes);
        List<Product> filteredProducts = new ArrayList<>();

        // Create new list of products that match the selected filters
        for (Integer index : allSelectedProductIndexes) {
            if (index < getProducts().size()) {
                filteredProducts.add(getProducts().get(index));
            } else {
                Logger.exception(LOG_TAG, "Could not filter " + getTitle() + " correctly, because the " +
                        "index " + index + " is out of bounds");
            }
        }
        return filteredProducts;
    }

    private void sort(@NonNull List<Product> products) {
        Collections.sort(products, sort.getComparator());
    }
}

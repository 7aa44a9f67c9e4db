/*
 * Grid variant of the product list: it supplies the grid layout, the id of its products view and a
 * ProductsGridAdapter built on the hosting activity, while loading, binding and click handling
 * come from AbstractProductListFragment.
 */
package com.pellenia.pellenia.fragments.productlist;

import android.support.annotation.NonNull;
import android.widget.BaseAdapter;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.ProductsGridAdapter;
import com.pellenia.pellenia.models.Product;

import java.util.List;

/**
 * Fragment that shows products in a grid
 *
 */
public class ProductGridFragment extends AbstractProductListFragment {

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_product_grid;
    }

    @Override
    protected int getProductsViewResource() {
        return R.id.gridViewProducts;
    }

    @Override
    protected BaseAdapter getProductsAdapter(@NonNull final List<Product> products) {
        return new ProductsGridAdapter(getActivity(), products);
    }
}

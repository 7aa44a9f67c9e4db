/*
 * Shows a vertical list of titled product lists. Each row holds a horizontal list whose cards come
 * from a new HomeProductAdapter built on every bind. A click on a card maps its position back into
 * that row's products. When a listener is set and the product has a non-empty id, the click
 * reports tracking data and then the selected id to the listener. Without a listener, the click is
 * only logged as a warning.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductList;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class HomeProductListAdapter extends BaseAdapter {
    private static final String LOG_TAG = "HomeProductListAdapter";
    private Context mContext;
    private List<ProductList> mProductsList;
    @Nullable
    private final OnHomeProductSelectedListener mListener;

    public HomeProductListAdapter(Context context, @Nullable OnHomeProductSelectedListener listener, List<ProductList> productsLists) {
        mContext = context;
        mProductsList = productsLists;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null or empty source counts as no rows, and getItem then returns null instead of
        // reading the list.
        return CollectionUtils.isNotEmpty(mProductsList) ? mProductsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return CollectionUtils.isNotEmpty(mProductsList) ? mProductsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listView = convertView;
        if (listView == null) {
            listView = LayoutInflater.from(mContext).inflate(R.layout.home_product_list_element, parent, false);
        }

        // Reads the list directly, which holds because getView is only called for positions below
        // getCount, and getCount is nonzero only for a non-empty list.
        ProductList list = mProductsList.get(position);

        showProductList(list, listView);

        return listView;
    }

    private void showProductList(final ProductList list, View listView) {
        showProductListTitle(list, listView);
        showProducts(list, listView);
    }

    private void showProductListTitle(final ProductList list, View listView) {
        TextView titleView = (TextView) listView.findViewById(R.id.tvListTitle);
        titleView.setText(list.getTitle());
    }

    private void showProducts(final ProductList list, View listView) {
        HListView container = (HListView) listView.findViewById(R.id.hlvProductsContainer);
        final List<Product> products = list.getProducts();
        // A recycled row gets a fresh adapter and click listener, so the horizontal list always
        // shows and reports the products of its current row.
        container.setAdapter(new HomeProductAdapter(mContext, R.layout.home_product_element, products));
        container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes the same products list that the adapter above was
                // built from.
                final Product selectedProduct = products.get(position);
                onProductSelection(list, selectedProduct, position);
            }
        });
    }

    private void onProductSelection(final ProductList list, final Product product, int position) {
        if (mListener != null) {
            final String id = product.getXid();
            // Products with an empty id are ignored: neither tracking nor selection is reported.
            if (StringUtils.isNotEmpty(id)) {
                // The position is sent zero-based as a string; for example, the third card in a
                // row is reported as "2".
                mListener.trackProductSelectedEvents(list.getTitle(), product.getDescription(), String.valueOf(position));
                mListener.onProductSelected(id);
            }
        } else {
            Logger.w(LOG_TAG, "HomeProductListAdapter.onProductSelection can not be fulfilled. HomeProductListAdapter.mListener is null.");
        }
    }

    /**
     * Implemented by the host to open a product by id and to record which list title, product
     * description and position were chosen.
     */
    public interface OnHomeProductSelectedListener {
        void onProductSelected(String productId);

        void trackProductSelectedEvents(String listTitle, String productDescription, String position);
    }
}

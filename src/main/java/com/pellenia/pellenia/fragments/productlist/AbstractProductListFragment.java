/*
 * Shows products in whichever AbsListView a subclass's layout provides and forwards taps to the
 * host activity. onCreateView inflates the subclass layout and wires the view. showProducts then
 * builds the subclass adapter and binds it, and onItemClick reads the tapped Product back from
 * that same adapter. onAttach requires the host context to implement
 * ProductListFragmentInteractionListener and onDetach drops it, so taps only reach the host while
 * the fragment is attached.
 */
package com.pellenia.pellenia.fragments.productlist;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pellenia.pellenia.models.Product;

import java.util.List;

public abstract class AbstractProductListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private AbsListView mProductsView;
    private BaseAdapter mProductsAdapter;

    @Nullable
    private ProductListFragmentInteractionListener mListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(getLayoutResource(), container, false);

        mProductsView = (AbsListView) root.findViewById(getProductsViewResource());
        // The view found under android.R.id.empty is shown instead of the list while the adapter
        // is unset or has no items.
        mProductsView.setEmptyView(root.findViewById(android.R.id.empty));

        // Enable click listener on products
        mProductsView.setOnItemClickListener(this);

        return root;
    }

    @LayoutRes
    protected abstract int getLayoutResource();

    @IdRes
    protected abstract int getProductsViewResource();

    protected abstract BaseAdapter getProductsAdapter(@NonNull final List<Product> products);


    /**
     * Set and display the given products
     */
    public void showProducts(@NonNull final List<Product> products) {
        // Products passed before onCreateView has run are dropped rather than queued, since there
        // is no view to bind them to yet.
        if(mProductsView != null) {
            mProductsAdapter = getProductsAdapter(products);
            mProductsView.setAdapter(mProductsAdapter);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if(mListener != null && mProductsAdapter != null) {

            // Notify listeners
            final Product product = (Product) mProductsAdapter.getItem(position);
            mListener.onProductSelected(product, position);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the context, rather than later on the first tap.
            mListener = (ProductListFragmentInteractionListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + ProductListFragmentInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Shared interactions with container
     */
    public interface ProductListFragmentInteractionListener {
        void onProductSelected(@NonNull final Product product, final int index);
    }

}

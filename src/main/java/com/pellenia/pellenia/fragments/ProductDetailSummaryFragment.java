/*
 * Lists a product's feature groups and its catalog line, reading the product from the host
 * activity through OnProductDetailSummaryListener. onCreateView stores the views in a ViewHolder,
 * and the host calls showProductDetailSummary once the product is ready. Without a product or a
 * view, that call does nothing. Features are built as TextViews in code: one bold heading per
 * named feature, followed by one indented line for each of its items.
 */
package com.pellenia.pellenia.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Feature;
import com.pellenia.pellenia.models.Item;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.StringUtils;

public class ProductDetailSummaryFragment extends Fragment {

    private OnProductDetailSummaryListener mListener;
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_product_detail_summary, container, false);
        mViewHolder = new ViewHolder(root);
        return root;
    }

    @Nullable
    private Product getProduct() {

        if (mListener != null) {
            return mListener.getProduct();
        }
        return null;
    }

    public void showProductDetailSummary() {

        Product product = getProduct();
        if ((product != null) && (mViewHolder != null)) {
            showFeatures(product, mViewHolder);
            showCatalogId(product, mViewHolder);
        }
    }

    private void showFeatures(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        // Rows are appended after whatever children the container already holds.
        if (CollectionUtils.isNotEmpty(product.getFeatures())) {

            for (Feature feature : product.getFeatures()) {

                // A feature with an empty name is skipped together with all its items.
                if (StringUtils.isNotEmpty(feature.getName())) {
                    TextView featureName = new TextView(getContext());
                    featureName.setTypeface(null, Typeface.BOLD);
                    featureName.setTextSize(12);
                    // getDimension returns pixels as a float, and the int cast drops the fraction.
                    featureName.setPadding(0,(int)getResources().getDimension(R.dimen.product_feature_top_padding),0,(int)getResources().getDimension(R.dimen.product_feature_bottom_padding));
                    featureName.setTextColor(ContextCompat.getColor(getContext(), R.color.grey60));
                    // toUpperCase() with no argument uses the device's default locale.
                    featureName.setText(feature.getName().toUpperCase());
                    ((LinearLayout)viewHolder.productFeaturesContainer).addView(featureName);

                    for (Item item : feature.getItems()) {

                        TextView featureItem = new TextView(getContext());
                        featureItem.setTextColor(ContextCompat.getColor(getContext(), R.color.grey100));
                        featureItem.setTextSize(13);
                        featureItem.setPadding((int)getResources().getDimension(R.dimen.product_feature_left_padding),0,0,0);
                        // Each item line joins the item's name and value through the separator
                        // string resource.
                        featureItem.setText(getString(R.string.product_detail_features_separator,item.getName(),item.getValue()));
                        ((LinearLayout)viewHolder.productFeaturesContainer).addView(featureItem);
                    }
                }
            }
        }
    }

    private void showCatalogId(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        // The catalog line combines the catalog id and the origin through a single format string.
        viewHolder.productCatalogId.setText(getString(R.string.product_detail_catalog_id, product.getCatalogId(), product.getOrigin()));
        viewHolder.productOnline.setText(R.string.product_detail_price_online);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host must implement OnProductDetailSummaryListener; otherwise attaching throws.
        if (context instanceof  OnProductDetailSummaryListener) {
            mListener = (OnProductDetailSummaryListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + OnProductDetailSummaryListener.class.toString());
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // After detach, getProduct returns null and showProductDetailSummary does nothing.
        mListener = null;
    }

    public interface OnProductDetailSummaryListener {

        @Nullable
        Product getProduct();
    }

    private class ViewHolder {

        /**
         * Stored as a plain View and cast to LinearLayout where rows are added.
         */
        private final View productFeaturesContainer;
        private final TextView productCatalogId;
        private final TextView productOnline;

        public ViewHolder(View root) {

            productFeaturesContainer = root.findViewById(R.id.llProductFeatures);
            productCatalogId = (TextView)root.findViewById(R.id.tvProductCatalogId);
            productOnline = (TextView) root.findViewById(R.id.tvProductOnline);
        }
    }
}

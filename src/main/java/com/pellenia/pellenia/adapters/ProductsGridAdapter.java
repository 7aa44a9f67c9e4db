/*
 * Feeds product cells to a grid view in the same way as the list adapter, but with the grid item
 * layout. The image is sized through widthInPixels, and the badge loads with a placeholder instead
 * of a width. Each cell view is inflated once, its children are cached in a holder kept as the
 * view's tag, and every getView call rebinds image, description, prices and badge in that order.
 * The product list is fixed at construction and held by reference.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.StringUtils;

import java.util.List;

public class ProductsGridAdapter extends BaseAdapter {

    // GENERAL
    private final Context mContext;
    /**
     * Passed to widthInPixels for the product image, only when the product reports a maximum
     * width.
     */
    private static final int PRODUCT_IMAGE_WIDTH = 150;

    /**
     * Datos a mostrar en el listado
     */
    private List<Product> mProducts;

    public ProductsGridAdapter(Context context, List<Product> products) {
        super();
        mContext = context;
        mProducts = products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Product getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder = null;
        // With no cell to reuse, one is inflated and tagged with a new holder. Otherwise the
        // holder stored in the tag is reused, so recycled views must come from this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_grid_item, parent, false);
            viewHolder = ProductViewHolder.newInstance(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        Product product = mProducts.get(position);
        showProduct(product, viewHolder);
        return convertView;
    }

    private void showProduct(Product product, ProductViewHolder viewHolder) {
        // A null product leaves the cell's views untouched.
        if (product != null) {
            showProductImage(product, viewHolder);
            viewHolder.tvDescription.setText(product.getDescription());
            showProductPrices(product, viewHolder);
            showProductTag(product, viewHolder);
        }
    }

    private void showProductTag(Product product, ProductViewHolder viewHolder) {
        String tagUrl = product.getFirstThumbsImageTag();
        if (StringUtils.isNotEmpty(tagUrl)) {
            viewHolder.ivBadge.setVisibility(View.VISIBLE);
            viewHolder.ivBadge.setAdjustViewBounds(true);
            // The badge shows the shared placeholder while loading and drives the same progress
            // bar as the main image.
            new ImageRequest(mContext, tagUrl, viewHolder.ivBadge)
                            .placeHolderResourceId(R.drawable.bg_image_placeholder_100dp)
                            .progressBar(viewHolder.pbProductImageLoading)
                            .execute();
        } else {
            // INVISIBLE keeps the badge's space reserved in the cell.
            viewHolder.ivBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void showProductPrices(Product product, ProductViewHolder viewHolder) {
        // With a list price, the saving and the struck-through list price are shown. Without one,
        // both are hidden but keep their space. The current price is always written.
        if (product.hasListPrice()) {
            viewHolder.llListPrice.setVisibility(View.VISIBLE);
            viewHolder.tvListPrice.setVisibility(View.VISIBLE);
            viewHolder.tvSavingText.setText(mContext.getResources().getString(R.string.save));
            viewHolder.tvSaving.setText(StringUtils.pelleniaPrice(product.getSaving()));
            viewHolder.tvListPrice.setText(StringUtils.pelleniaPrice(product.getListPrice()));
            // OR-ing the flag into the current paint flags keeps those already set.
            viewHolder.tvListPrice.setPaintFlags(viewHolder.tvListPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.llListPrice.setVisibility(View.INVISIBLE);
            viewHolder.tvListPrice.setVisibility(View.INVISIBLE);
        }
        viewHolder.tvPrice.setText(StringUtils.pelleniaPrice(product.getPrice()));
    }

    private void showProductImage(Product product, ProductViewHolder viewHolder) {
        int placeHolderResId = R.drawable.bg_image_placeholder_100dp;
        // A URL starts a load with spinner and placeholder. With no URL, the spinner is removed
        // and the placeholder set at once, so a recycled cell does not keep another product's
        // image.
        if (product.getImageUrl() != null) {
            viewHolder.pbProductImageLoading.setVisibility(View.VISIBLE);
            if (product.getImage().isNoImage())
                viewHolder.ivProductImage.setAdjustViewBounds(true);
            ImageRequest imageRequest = new ImageRequest(mContext, product.getImageUrl(), viewHolder.ivProductImage)
                    .placeHolderResourceId(placeHolderResId)
                    .progressBar(viewHolder.pbProductImageLoading);

            // Unlike the list adapter, the width is given in pixels, and only when the product has
            // a maximum width.
            if (product.getImageMaxWidth() != null)
                imageRequest = imageRequest.widthInPixels(PRODUCT_IMAGE_WIDTH, product.getImageMaxWidth());
            imageRequest.execute();
        } else {
            viewHolder.pbProductImageLoading.setVisibility(View.GONE);
            viewHolder.ivProductImage.setImageResource(R.drawable.bg_image_placeholder_100dp);
        }
    }

    private static class ProductViewHolder {
        ImageView ivProductImage;
        TextView tvDescription;
        TextView tvPrice;
        TextView tvListPrice;
        TextView tvSavingText;
        TextView tvSaving;

        LinearLayout llListPrice;

        ProgressBar pbProductImageLoading;

        ImageView ivBadge;

        /**
         * Finds each child by id in the inflated grid cell, with pbLoading used as the image
         * spinner.
         */
        public static ProductViewHolder newInstance(View view) {
            ProductViewHolder holder = new ProductViewHolder();
            holder.ivProductImage = (ImageView) view.findViewById(R.id.ivProductImage);
            holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            holder.tvSavingText = (TextView) view.findViewById(R.id.tvSavingText);
            holder.tvSaving = (TextView) view.findViewById(R.id.tvSaving);
            holder.tvListPrice = (TextView) view.findViewById(R.id.tvListPrice);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.llListPrice = (LinearLayout) view.findViewById(R.id.llListPrice);
            holder.pbProductImageLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
            holder.ivBadge = (ImageView) view.findViewById(R.id.ivBadge);
            return holder;
        }
    }
}

/*
 * Feeds product rows to a list view. Each row is inflated once, its child views are cached in a
 * holder stored as the view's tag, and every getView call rebinds that holder to the product at
 * the position. Binding sets the image, description, prices and badge in that order. The photo and
 * badge image requests report to the same progress bar. updateProducts swaps the list reference
 * and tells the attached view to redraw.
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

import java.util.Collections;
import java.util.List;

public class ProductsAdapter extends BaseAdapter {

    // GENERAL
    private final Context mContext;
    /**
     * Passed to widthInDps for the product photo, and only when the product reports a maximum
     * image width.
     */
    private static final int PRODUCT_IMAGE_WIDTH = 100;

    /**
     * Datos a mostrar en el listado
     */
    private List<Product> mProducts = Collections.emptyList();

    public ProductsAdapter(Context context) {
        super();
        mContext = context;
    }

    public ProductsAdapter(Context context, List<Product> products) {
        super();
        mContext = context;
        mProducts = products;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so it must not be null:
     * getCount calls size on it. The notify call makes the list view query count and rows again.
     */
    public void updateProducts(List<Product> products) {
        mProducts = products;
        notifyDataSetChanged();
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
        // The id is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder = null;
        // With no row to reuse, one is inflated (false leaves attaching to the list) and given a
        // new holder as its tag. Otherwise the tag set here is read back, so reused rows must come
        // from this adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_list_item, parent, false);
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
        // A null entry sets nothing, so a recycled row keeps the views it already shows.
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

            // The badge loads through the photo's progress bar, so both loads drive one spinner.
            new ImageRequest(mContext, tagUrl, viewHolder.ivBadge)
                            .widthInDps(64, 1000)
                            .progressBar(viewHolder.pbProductImageLoading)
                            .execute();
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            viewHolder.ivBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void showProductPrices(Product product, ProductViewHolder viewHolder) {
        // Only products with a list price show the list-price block, the saving and the
        // struck-through list price. Otherwise both are hidden with INVISIBLE, keeping their
        // space. The current price is set either way.
        if (product.hasListPrice()) {
            viewHolder.llListPrice.setVisibility(View.VISIBLE);
            viewHolder.tvListPrice.setVisibility(View.VISIBLE);
            viewHolder.tvSavingText.setText(mContext.getResources().getString(R.string.save));
            viewHolder.tvSaving.setText(StringUtils.pelleniaPrice(product.getSaving()));
            viewHolder.tvListPrice.setText(StringUtils.pelleniaPrice(product.getListPrice()));
            // OR-ing in the strike-through flag keeps any paint flags the layout already set.
            viewHolder.tvListPrice.setPaintFlags(viewHolder.tvListPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.llListPrice.setVisibility(View.INVISIBLE);
            viewHolder.tvListPrice.setVisibility(View.INVISIBLE);
        }
        viewHolder.tvPrice.setText(StringUtils.pelleniaPrice(product.getPrice()));
    }

    private void showProductImage(Product product, ProductViewHolder viewHolder) {
        int placeHolderResId = R.drawable.bg_image_placeholder_100dp;
        // With a URL, the spinner is shown and the placeholder stands in while loading. Without
        // one, the spinner is removed and the placeholder set directly, so a recycled row drops
        // the earlier picture.
        if (product.getImageUrl() != null) {
            viewHolder.pbProductImageLoading.setVisibility(View.VISIBLE);
            if (product.getImage().isNoImage())
                viewHolder.ivProductImage.setAdjustViewBounds(true);
            ImageRequest imageRequest = new ImageRequest(mContext, product.getImageUrl(), viewHolder.ivProductImage)
                    .placeHolderResourceId(placeHolderResId)
                    .progressBar(viewHolder.pbProductImageLoading);

            // The request is reassigned because widthInDps returns the request that is then
            // executed.
            if (product.getImageMaxWidth() != null)
                imageRequest = imageRequest.widthInDps(PRODUCT_IMAGE_WIDTH, product.getImageMaxWidth());
            imageRequest.execute();
        } else {
            viewHolder.pbProductImageLoading.setVisibility(View.GONE);
            viewHolder.ivProductImage.setImageResource(placeHolderResId);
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
         * Finds each child by id in the inflated row, storing pbLoading as the shared spinner. A
         * missing id leaves that field null for later binds.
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

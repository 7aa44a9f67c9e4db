/*
 * Fills a product-detail screen from a Product that the host activity supplies through
 * OnProductDetailListener. onCreateView caches the layout's views in a ViewHolder. The host later
 * calls showProductDetail, which fetches the product and runs the message, badge, gallery,
 * description and price steps in turn. A gallery click either opens a video URL in another app or
 * asks the host to open a gallery at the clicked index, and several steps report tracking events
 * back to the host. The listener is held only between onAttach and onDetach, so the steps that
 * need it do nothing outside that window.
 */
package com.pellenia.pellenia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.ProductGalleryAdapter;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.ProductResource;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.StringUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends Fragment {

    // A Product's Saving must be greater than 5% to show Saving %.
    private static final int MIN_SAVING_PERCENT_SHOW = 5;

    /**
     * Set in onAttach to the host activity and cleared in onDetach; each use checks it for null
     * first.
     */
    @Nullable
    private OnProductDetailListener mListener;
    /**
     * Created in onCreateView; while it is null, showProductDetail does nothing.
     */
    @Nullable
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_product_detail, container, false);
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

    /**
     * The host calls this once its product is ready. Nothing happens unless both the view holder
     * and a non-null product exist, and calling it again refreshes the same views.
     */
    public void showProductDetail() {

        Product product = getProduct();
        if (product != null && mViewHolder != null) {

            showProductMessage(product ,mViewHolder);
            showProductBadge(product, mViewHolder);
            showGallery(product, mViewHolder);
            showDescription(product, mViewHolder);
            showPrice(product, mViewHolder);
        }
    }

    private void showProductMessage(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        // Hiding the banner first resets it when this runs again for a product that needs no
        // message.
        viewHolder.productMessage.setVisibility(View.GONE);
        // Out of stock takes precedence: a product that is both not for sale and in presale shows
        // only the red message.
        if (!product.isEnabledForSale()) {
            viewHolder.productMessage.setVisibility(View.VISIBLE);
            viewHolder.productMessage.setText(R.string.enabled_for_sale);
            viewHolder.productMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.red80));
            viewHolder.productMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red20));
            if (mListener != null) mListener.trackProductDetailEvent("ProductDetail", "ShownWithoutStock", product.getDescription());
        } else if (product.isPresale() && (product.getPresaleEta() != null)) {
            // The presale message appears only when an ETA is known, and DateUtils formats that
            // ETA into the string.
            viewHolder.productMessage.setVisibility(View.VISIBLE);
            viewHolder.productMessage.setText(getString(R.string.presale, DateUtils.dateFormatLocale(product.getPresaleEta())));
            viewHolder.productMessage.setTextColor(ContextCompat.getColor(getContext(),R.color.yellow100));
            viewHolder.productMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.yellow20));
            if (mListener != null) mListener.trackProductDetailEvent("ProductDetail", "ShownPreSale", product.getDescription());
        }
    }

    private void showProductBadge(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        // The badge stays hidden unless a tag is present and the image loads; onError leaves it
        // GONE.
        String detailUrl = product.getFirstDetailImageTag();
        viewHolder.productBadgeImage.setVisibility(View.GONE);

        if(StringUtils.isNotEmpty(detailUrl)) {

            // Lets the ImageView resize its bounds to keep the loaded image's aspect ratio.
            viewHolder.productBadgeImage.setAdjustViewBounds(true);
            new ImageRequest(getContext(), detailUrl, viewHolder.productBadgeImage)
                    .placeHolderResourceId(R.drawable.bg_image_placeholder_100dp)
                    .execute(new ImageRequest.ImageRequestCallback() {

                        @Override
                        public void onSuccess() {
                            viewHolder.productBadgeImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private void showGallery(@NonNull final Product product, @NonNull ViewHolder viewHolder) {

        // When the product has no gallery resources, the adapter and click listener are left as
        // they were.
        final List<ProductResource> resources = product.getGalleryResources();
        if (CollectionUtils.isNotEmpty(resources)) {

            viewHolder.productGallery.setAdapter(new ProductGalleryAdapter(getContext(),resources));
            viewHolder.productGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                    // The position indexes the same list that was handed to the adapter, so the
                    // clicked item and the resource match.
                    ProductResource resource = resources.get(position);
                    // A video needs both the video flag and a non-empty thumbnail URL. The image
                    // check is separate, so a resource flagged as both would start both screens.
                    if (StringUtils.isNotEmpty(resource.getThumbUrl()) && resource.isVideo()) {
                        startVideoActivity(product, resource);
                    }

                    if (resource.isImage()) {
                        startGalleryActivity(product, resource);
                    }
                }
            });
        }
    }

    private void startVideoActivity(@NonNull Product product, ProductResource resource) {

        // ACTION_VIEW with the resource URL lets the system pick an app to play it. The tracking
        // event is sent after the activity starts.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(resource.getUrl())));
        if (mListener != null) mListener.trackProductDetailEvent("ProductDetail", "ShownVideo", product.getDescription());
    }

    private void startGalleryActivity(@NonNull Product product, ProductResource selectedResource) {

        // The listener takes an ArrayList, so the gallery list is copied into one.
        ArrayList<ProductResource> resources = new ArrayList<>(product.getGalleryResources());
        if (CollectionUtils.isNotEmpty(resources) && mListener != null) {
            // indexOf finds the selected resource by equals in the freshly fetched list; if
            // nothing matches, the position passed is -1.
            mListener.onStarGalleryRequested(product.getDescription(), resources ,resources.indexOf(selectedResource));
        }
    }

    private void showDescription(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        viewHolder.productDescription.setText(product.getDescription());
    }

    private void showPrice(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        // There are two layouts. With a list price, the old price is struck through, a saving
        // amount is shown and the percent badge may appear. Without one, those rows are hidden and
        // the price text is enlarged.
        if (product.hasListPrice()) {
            //Show List Price
            viewHolder.productListPriceContainer.setVisibility(View.VISIBLE);
            viewHolder.productListPrice.setText(getString(R.string.product_detail_list_price));
            // The layout's size, which the branch without a list price enlarges.
            viewHolder.productPrice.setTextSize(24);
            if (product.getListPrice() != null) {
                viewHolder.productListPriceValue.setText(StringUtils.pelleniaPrice(product.getListPrice()));
            }
            // OR-ing adds strike-through while keeping the view's other paint flags.
            viewHolder.productListPriceValue.setPaintFlags(viewHolder.productListPriceValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            //Show Saving
            viewHolder.productSaving.setText(getString(R.string.product_detail_saving,StringUtils.pelleniaPrice(product.getSaving())));
            if (shouldShowSavingPercent(product)) {
                viewHolder.productOff.setVisibility(View.VISIBLE);
                viewHolder.productOffValue.setText(StringUtils.pelleniaPercent(product.getSavingPercent()));
            } else {
                viewHolder.productOff.setVisibility(View.GONE);
            }
        } else {
            //Don't show list Price
            viewHolder.productListPriceContainer.setVisibility(View.GONE);
            //Don't show Saving %
            viewHolder.productOff.setVisibility(View.GONE);
            // This size is a plain number, so TextView reads it as sp. The list-price branch sets
            // the layout's 24 back.
            viewHolder.productPrice.setTextSize(32);
        }

        // When the price is null, the previous price text is kept.
        if (product.getPrice() != null) {
            viewHolder.productPrice.setText(StringUtils.pelleniaPrice(product.getPrice()));
        }
    }

    /**
     * compareTo ignores scale and returns 1 only when the value is strictly greater. For example,
     * 5.00 gives 0 and hides the badge, while 5.5 gives 1 and shows it.
     */
    private boolean shouldShowSavingPercent(@NonNull Product product) {

        return product.getSavingPercent().compareTo(BigDecimal.valueOf(MIN_SAVING_PERCENT_SHOW)) == 1;
    }

    /**
     * The host activity must implement OnProductDetailListener; any other context fails here at
     * attach time rather than later.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof OnProductDetailListener) {
            mListener = (OnProductDetailListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + OnProductDetailListener.class.toString());
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Clearing the reference stops callbacks to a detached activity, so later calls see null
        // and skip.
        mListener = null;
    }

    /**
     * Looks up each child view once per onCreateView, so the show methods do not repeat
     * findViewById.
     */
    private class ViewHolder {

        private final TextView productMessage;
        private final ImageView productBadgeImage;
        private final HListView productGallery;
        private final TextView productDescription;
        private final LinearLayout productListPriceContainer;
        private final LinearLayout productOff;
        private final TextView productListPrice;
        private final TextView productListPriceValue;
        private final TextView productSaving;
        private final TextView productOffValue;
        private final TextView productPrice;

        public ViewHolder(View root) {

            productMessage = (TextView) root.findViewById(R.id.tvProductMessage);
            productBadgeImage =(ImageView) root.findViewById(R.id.ivBadge);
            productGallery = (HListView)root.findViewById(R.id.hlvProductGallery);
            productDescription = (TextView) root.findViewById(R.id.tvProductDescription);
            productListPriceContainer = (LinearLayout) root.findViewById(R.id.llProductListPrice);
            productOff = (LinearLayout) root.findViewById(R.id.llProductOff);
            productListPrice = (TextView) root.findViewById(R.id.tvProductListPrice);
            productListPriceValue = (TextView) root.findViewById(R.id.tvProductListPriceValue);
            productSaving = (TextView) root.findViewById(R.id.tvProductSaving);
            productOffValue = (TextView) root.findViewById(R.id.tvProductOffValue);
            productPrice = (TextView) root.findViewById(R.id.tvProductPrice);
        }
    }

    /**
     * Callbacks the host supplies: the product to show, opening the gallery at a given position,
     * and tracking events given as category, action and product description.
     */
    public interface OnProductDetailListener {

        @Nullable
        Product getProduct();
        void onStarGalleryRequested(@Nullable String productDescription, @NonNull ArrayList<ProductResource> productResources, int position);
        void trackProductDetailEvent(@NonNull String category, @NonNull String action, @Nullable String description);
    }
}

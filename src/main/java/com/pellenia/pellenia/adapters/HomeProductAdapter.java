/*
 * Binds products to cards in a horizontal list. Each card shows an optional saving, an image
 * loaded asynchronously, a description, either a struck-through list price with the price or the
 * price alone, and an optional badge image. getView reuses a recycled card when one is given and
 * looks up every view again on each bind. Each show step therefore sets both branches of its state
 * to clear what the previous product left. The cards at the two ends of the list get wider outer
 * margins than the inner cards.
 */
package com.pellenia.pellenia.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeProductAdapter extends ArrayAdapter<Product> {

    private Context mContext;

    public HomeProductAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View productView = convertView;

        if (productView == null) {
            productView = LayoutInflater.from(mContext).inflate(R.layout.home_product_element, parent, false);
        }
        Product product = getItem(position);

        showProduct(product, productView);

        // First and last positions are worked out here so the margins can widen the list's outer
        // edges; with a single product both flags are true.
        boolean isFirstElement = position == 0;
        boolean isLastElement = position == getCount() - 1;
        updateProductMargins(productView, isFirstElement, isLastElement);

        return productView;
    }

    private void showProduct(Product product, View productView) {

        showProductSaving(product, productView);
        showProductImage(product, productView);
        showProductDescription(product, productView);
        showProductPriceBox(product, productView);
        showProductBadge(product, productView);
    }

    private void showProductSaving(Product product, View productView) {
        TextView saving = (TextView) productView.findViewById(R.id.tvProductSaving);
        int savingVisibility;

        // With no saving the view is GONE, so it takes no space in the card.
        if (product.hasSaving()) {
            saving.setText(StringUtils.pelleniaPrice(product.getSaving()));
            savingVisibility = View.VISIBLE;
        } else {
            savingVisibility = View.GONE;
        }
        saving.setVisibility(savingVisibility);
    }

    private void showProductImage(Product product, View productView) {
        final String imageUrl = product.getImageUrl();
        final ImageView productImageView = (ImageView) productView.findViewById(R.id.ivProductImage);
        final ProgressBar productProgress = (ProgressBar) productView.findViewById(R.id.ivProductImageLoading);
        // With an image URL, the spinner is shown and the request loads into the image view with a
        // placeholder and is handed the spinner; the pixel width from the dimension resource is
        // applied only when the product gives a maximum width.
        if (StringUtils.isNotEmpty(imageUrl)) {
            // getDimension returns pixels as a float, and the cast drops the fraction, so for
            // example 180.6 becomes 180.
            final int imageWidth = (int) mContext.getResources().getDimension(R.dimen.home_product_list_image_element_min_size);

            productProgress.setVisibility(View.VISIBLE);

            ImageRequest imageRequest = new ImageRequest(mContext, imageUrl, productImageView)
                    .placeHolderResourceId(R.drawable.bg_image_placeholder_200dp)
                    .progressBar(productProgress);
            if (product.getImageMaxWidth() != null) {
                imageRequest.widthInPixels(imageWidth, product.getImageMaxWidth());
            }
            imageRequest.execute();
        } else {
            // A recycled card drops the previous product's image, and any load of it still on its
            // way.
            Picasso.with(mContext).cancelRequest(productImageView);
            productImageView.setImageDrawable(null);
            productProgress.setVisibility(View.GONE);
        }
    }

    private void showProductDescription(Product product, View productView) {
        TextView description = (TextView) productView.findViewById(R.id.tvProductDescription);
        description.setText(product.getDescription());
    }

    private void showProductPriceBox(Product product, View productView) {
        TextView listPrice = (TextView) productView.findViewById(R.id.tvListPrice);
        View priceContainer = productView.findViewById(R.id.llCompletePriceContainer);
        TextView simplePrice = (TextView) productView.findViewById(R.id.tvSimplePrice);

        // The full price box needs both a list price and a saving; otherwise it becomes INVISIBLE,
        // which keeps its space in the layout, and the simple price shows instead.
        if (product.hasListPrice() && product.hasSaving()) {
            listPrice.setText(StringUtils.pelleniaPrice(product.getListPrice()));
            priceContainer.setVisibility(View.VISIBLE);
            simplePrice.setVisibility(View.GONE);
        } else {
            priceContainer.setVisibility(View.INVISIBLE);
            simplePrice.setVisibility(View.VISIBLE);
        }
        TextView price = (TextView) productView.findViewById(R.id.tvPrice);
        // The same formatted price goes into both price views, so whichever one is visible shows
        // the current product.
        String priceValue = StringUtils.pelleniaPrice(product.getPrice());
        price.setText(priceValue);
        simplePrice.setText(priceValue);
        // OR-ing the flag into the existing paint flags changes nothing when it is already set, so
        // rebinding a recycled card leaves a single strike-through.
        listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void showProductBadge(Product product, View productView) {
        ImageView badgeImage = (ImageView) productView.findViewById(R.id.ivBadge);
        final String thumbsImageTag = product.getFirstThumbsImageTag();

        // A badge loads only when the product has a non-empty first thumbs image tag; otherwise
        // the badge is GONE.
        if (StringUtils.isNotEmpty(thumbsImageTag)) {
            new ImageRequest(mContext, thumbsImageTag, badgeImage).widthInDps(100, 1000).execute();
            badgeImage.setVisibility(View.VISIBLE);
        } else {
            badgeImage.setVisibility(View.GONE);
        }

    }

    /**
     * For three products, position 0 gets a big left and a small right margin, position 1 gets
     * small margins on both sides, and position 2 gets a small left and a big right margin; the
     * top margin is always small and the bottom is 0.
     */
    private void updateProductMargins(View productView, boolean isFirstElement, boolean isLastElement) {
        View container = productView.findViewById(R.id.llElementContainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();

        int smallMargin = (int) mContext.getResources().getDimension(R.dimen.home_product_list_box_small_margin);
        int bigMargin = (int) mContext.getResources().getDimension(R.dimen.home_product_list_box_big_margin);

        int leftMargin = isFirstElement ? bigMargin : smallMargin;
        int rightMargin = isLastElement ? bigMargin : smallMargin;

        // The container's existing layout params object is changed in place.
        params.setMargins(leftMargin, smallMargin, rightMargin, 0);
    }
}

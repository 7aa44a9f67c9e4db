/*
 * Renders one cart product's breakdown, with image, title, saving, subtotal, coupon, shipping,
 * financing and an out-of-stock notice, from the CartProductDetailDrawable the host activity
 * supplies. onAttach binds the host, onCreateView builds the view holder and draws once, and
 * updateContent redraws on demand. A redraw happens only when the host, the drawer and the views
 * all exist. showAsUpdatingContent swaps the breakdown for a loading view and the next successful
 * updateContent swaps it back, while each optional row follows one of the drawer's shouldShow
 * flags.
 */
package com.pellenia.pellenia.fragments.checkout.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.fragments.checkout.OnProductDetailFragmentInteractionListener;
import com.pellenia.pellenia.network.ImageRequest;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.CartProductDetailDrawable;

public class ProductDetailFragment extends Fragment {

    /**
     * Null before onCreateView; every drawing path checks it.
     */
    @Nullable
    private ViewHolder mViewHolder;
    /**
     * Bound in onAttach and nulled in onDetach, so redraws and hideTotalPrice do nothing without a
     * host.
     */
    @Nullable
    private OnProductDetailFragmentInteractionListener mListener;

    public ProductDetailFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_product_detail, container, false);
        // The holder is built before updateContent so the first draw finds the views; since
        // onAttach has already run, content appears immediately when the host has a drawer.
        mViewHolder = new ViewHolder(rootView);
        updateContent();
        return rootView;
    }

    /**
     * Only showPriceContent reverses this, so the loading view stays until an updateContent call
     * finds a host, drawer and views.
     */
    public void showAsUpdatingContent() {
        if(mViewHolder != null) {
            mViewHolder.loadingView.setVisibility(View.VISIBLE);
            mViewHolder.priceDetailView.setVisibility(View.GONE);
        }
    }

    public void updateContent() {
        // If any of the three is missing the call does nothing, leaving any loading state in
        // place.
        if (mListener != null && mListener.getDetailDrawer() != null && mViewHolder != null) {
            CartProductDetailDrawable drawer = mListener.getDetailDrawer();
            // Clears a loading state left by showAsUpdatingContent before the rows are filled.
            showPriceContent();
            showNoStock(mViewHolder, drawer);
            showDetailImage(mViewHolder, drawer);
            showDetailTitle(mViewHolder, drawer);
            showDetailSaving(mViewHolder, drawer);
            showPriceSubtotal(mViewHolder, drawer);
            showPriceCoupon(mViewHolder, drawer);
            // These last two rows query the host again instead of using the local drawer, so they
            // rely on it returning the same object.
            showShipping(mViewHolder, mListener.getDetailDrawer());
            showFinancialCost(mViewHolder, mListener.getDetailDrawer());
        }
    }

    private void showFinancialCost(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        // The text is set even when the row is then hidden, so it is already current if a later
        // update shows the row.
        viewHolder.financialView.setText(drawer.getFinancialPrice());
        if (drawer.shouldShowFinancialCost()) {
            viewHolder.financialPriceContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.financialPriceContainer.setVisibility(View.GONE);
        }
    }

    private void showShipping(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        viewHolder.shippingView.setText(drawer.getShippingPrice());
        if (drawer.shouldShowShippingCost()) {
            viewHolder.shippingPriceContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shippingPriceContainer.setVisibility(View.GONE);
        }
    }

    private void showNoStock(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        if (drawer.shouldShowNoStock()) {
            viewHolder.noStockContainerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noStockContainerView.setVisibility(View.GONE);
        }
    }

    private void showPriceCoupon(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        // Unlike shipping and financing, the coupon text is only written when shown, so a hidden
        // row keeps its previous text.
        if (drawer.shouldShowCouponSaving()) {
            viewHolder.couponView.setText(drawer.getCouponSaving());
            viewHolder.couponContainerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.couponContainerView.setVisibility(View.GONE);
        }
    }

    private void showPriceSubtotal(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        viewHolder.subtotalView.setText(drawer.getSubtotalPrice());
    }

    private void showDetailSaving(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        // Here the saving TextView itself is hidden, not a surrounding container.
        if (drawer.shouldShowSaving()) {
            viewHolder.savingView.setText(drawer.getReadableSaving());
            viewHolder.savingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.savingView.setVisibility(View.GONE);
        }
    }

    private void showDetailTitle(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        viewHolder.titleView.setText(drawer.getTitle());
    }

    private void showDetailImage(@NonNull ViewHolder viewHolder, @NonNull CartProductDetailDrawable drawer) {
        // No request is made for an empty URL, so the image view keeps whatever it last showed.
        if (StringUtils.isNotEmpty(drawer.getImageUrl())) {
            // getActivity is usable here because updateContent only reaches this when mListener is
            // set, which happens on attach.
            ImageRequest imageRequest = new ImageRequest(getActivity(), drawer.getImageUrl(), viewHolder.detailImageView)
                    .progressBar(viewHolder.detailImageProgressView);
            // With a maximum width from the drawer, widthInDps gets 100 and that maximum; without
            // one the request runs with no width setting.
            if (drawer.getImageMaxWidth() != null) {
                imageRequest = imageRequest.widthInDps(100, drawer.getImageMaxWidth());
            }
            imageRequest.execute();
        }
    }

    /**
     * Inverse of showAsUpdatingContent: hides the loading view and shows the price breakdown.
     */
    private void showPriceContent() {
        if(mViewHolder != null) {
            mViewHolder.loadingView.setVisibility(View.GONE);
            mViewHolder.priceDetailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise attach fails with a
            // ClassCastException naming the interface.
            mListener = (OnProductDetailFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnProductDetailFragmentInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Writes a flag on the host's shared drawer rather than touching this fragment's views, so it
     * only takes effect where that flag is read; it does nothing without a host or drawer.
     */
    public void hideTotalPrice() {
        if(mListener != null && mListener.getDetailDrawer() != null) {
            mListener.getDetailDrawer().setShouldTotalPriceContainerBeVisible(false);
        }
    }

    /**
     * Looks up every view once; the container fields are what the visibility flags toggle, and the
     * TextViews receive the values.
     */
    private class ViewHolder {

        private final View loadingView;
        private final View priceDetailView;
        private final ImageView detailImageView;
        private final ProgressBar detailImageProgressView;
        private final TextView titleView;
        private final TextView savingView;
        private final TextView subtotalView;
        private final TextView couponView;
        private final TextView shippingView;
        private final TextView financialView;
        private final View couponContainerView;
        private final View noStockContainerView;
        private final View financialPriceContainer;
        private final View shippingPriceContainer;

        public ViewHolder(View rootView) {
            loadingView = rootView.findViewById(R.id.rlUpdating);
            priceDetailView = rootView.findViewById(R.id.llPriceDetail);
            detailImageView = (ImageView) rootView.findViewById(R.id.ivProductImage);
            detailImageProgressView = (ProgressBar) rootView.findViewById(R.id.ivProductImageProgress);
            titleView = (TextView) rootView.findViewById(R.id.tvProductTitle);
            savingView = (TextView) rootView.findViewById(R.id.tvProductSaving);
            subtotalView = (TextView) rootView.findViewById(R.id.tvProductSubtotal);
            couponView = (TextView) rootView.findViewById(R.id.tvProductDiscount);
            shippingView = (TextView) rootView.findViewById(R.id.tvProductShipping);
            financialView = (TextView) rootView.findViewById(R.id.tvProductFinancial);
            couponContainerView = rootView.findViewById(R.id.rlProductDiscountContainer);
            noStockContainerView = rootView.findViewById(R.id.rlNoStockContainer);
            financialPriceContainer = rootView.findViewById(R.id.rlProductFinancialContainer);
            shippingPriceContainer = rootView.findViewById(R.id.rlProductShippingContainer);
        }
    }
}

/*
 * Shows a product's preferred installment plan and makes the payment-method row clickable, taking
 * the product from the host activity through OnProductDetailPaymentMethodListener. The view holder
 * is built in onCreateView. The host then calls showProductDetailPaymentMethod, which does nothing
 * until both the view and a product exist. While the fragment is attached, clicks on the row are
 * forwarded to the host's showPaymentMethod.
 */
package com.pellenia.pellenia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.Product;
import com.pellenia.pellenia.models.checkout.network.InstallmentPrice;
import com.pellenia.pellenia.utils.StringUtils;

import java.math.BigDecimal;

public class ProductDetailPaymentMethodFragment extends Fragment {

    private OnProductDetailPaymentMethodListener mListener;
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_product_detail_payment_method, container, false);
        mViewHolder = new ViewHolder(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host must implement the listener interface; any other context throws at attach time.
        if (context instanceof  OnProductDetailPaymentMethodListener) {
            mListener = (OnProductDetailPaymentMethodListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " + OnProductDetailPaymentMethodListener.class.toString());
        }
    }

    @Nullable
    private Product getProduct() {

        if (mListener != null) {
            return mListener.getProduct();
        }
        return null;
    }

    public void showProductDetailPaymentMethod() {

        Product product = getProduct();
        if ((product != null) && (mViewHolder != null)) {
            showInstallments(product, mViewHolder);

            // Each call sets a new click listener that replaces the earlier one, so repeated
            // refreshes leave a single handler.
            mViewHolder.productDetailPaymentMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is checked at click time because the fragment may have been
                    // detached after the handler was set.
                    if (mListener != null) {
                        mListener.showPaymentMethod();
                    }
                }
            });
        }
    }

    private void showInstallments(@NonNull Product product, @NonNull ViewHolder viewHolder) {

        if (shouldShowPreferredInstallmentDescription(product.getPreferredInstallment())) {
            viewHolder.productInstallmentsContainer.setVisibility(View.VISIBLE);
            // The installment count is formatted into a bold string resource; the price text is
            // updated only when a price is present.
            viewHolder.productInstallments.setText(getString(R.string.product_detail_installments_bold, product.getPreferredInstallment().getInstallments()));
            if (product.getPreferredInstallment().getInstallmentPrice() != null) {
                viewHolder.productInstallmentsValue.setText(StringUtils.pelleniaPrice(product.getPreferredInstallment().getInstallmentPrice()));
            }

        } else {

            // Hiding the container also resets it when a refresh finds no plan that qualifies.
            viewHolder.productInstallmentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True only for an interest-free plan: the installment exists, has a price, and its surcharge
     * equals zero by compareTo, so 0.00 qualifies and 1.50 does not. The && order keeps
     * getSurcharge from running on a null installment.
     */
    private boolean shouldShowPreferredInstallmentDescription(@Nullable InstallmentPrice preferredInstallment) {

        return (preferredInstallment != null) && (preferredInstallment.getInstallmentPrice() != null) && (BigDecimal.ZERO.compareTo(preferredInstallment.getSurcharge()) == 0);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mListener = null;
    }

    public interface OnProductDetailPaymentMethodListener {

        @Nullable
        Product getProduct();
        void showPaymentMethod();
    }

    /**
     * Caches the clickable row, the installment container and its two texts once per created view.
     */
    private class ViewHolder {

        private final RelativeLayout productDetailPaymentMethod;
        private final LinearLayout productInstallmentsContainer;
        private final TextView productInstallments;
        private final TextView productInstallmentsValue;

        public ViewHolder(View root) {

            productDetailPaymentMethod = (RelativeLayout)root.findViewById(R.id.rlProductDetailPaymentMethod);
            productInstallmentsContainer = (LinearLayout)root.findViewById(R.id.llProductInstallments);
            productInstallments = (TextView)root.findViewById(R.id.tvProductInstallments);
            productInstallmentsValue = (TextView)root.findViewById(R.id.tvProductInstallmentsValue);
        }
    }
}

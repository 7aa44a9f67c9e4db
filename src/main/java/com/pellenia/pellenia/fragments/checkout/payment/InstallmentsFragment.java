/*
 * Shows the installment options of the checkout payment as radio-style rows, or collapses them to
 * the single chosen installment with an edit row, and toggles an installments info text in both
 * modes. The hosting context must implement the nested listener. It provides the options, which
 * may be null, and the current choice, and it receives selection and reset events.
 * updateFormInputs wraps that data in a new InstallmentsDrawer and picks the mode, so it must run
 * after onCreateView. Every redraw clears the container and inflates fresh rows, and each row may
 * carry a surcharge subtitle.
 */
package com.pellenia.pellenia.fragments.checkout.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormFragmentable;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormSavable;
import com.pellenia.pellenia.models.checkout.network.PaymentMethodData;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.InstallmentsDrawable;
import com.pellenia.pellenia.views.checkout.InstallmentsDrawer;

import java.math.BigDecimal;
import java.util.List;

public class InstallmentsFragment extends Fragment implements CheckoutFormFragmentable,
        CheckoutFormSavable {
    /**
     * Listener
     */
    @Nullable
    private OnCheckoutPaymentDetailInstallmentsFragmentListener mListener;

    /**
     * Null until updateFormInputs runs, then recreated on each call; row click handlers read the
     * field at click time.
     */
    private InstallmentsDrawable mInstallmentsDrawable;

    /**
     * Views
     */
    private LinearLayout mLlInstallmentItemsContainer;
    private ViewGroup rlModify;
    private TextView tvEdit;
    /**
     * Its visibility follows the drawer, not the mode; both show methods set it, so switching
     * modes never leaves a stale state.
     */
    private View tvInstallmentsInfo;

    @Override
    public void updateFormValidator(@NonNull FormValidator formValidator) {
        // No validators
    }

    @Override
    public void updateFormInputs() {
        if (mListener != null) {
            mInstallmentsDrawable = new InstallmentsDrawer(mListener.getInstallments());
            // Both checks below run in this order; if both hold, the full list is drawn first and
            // then replaced by the single selected row.
            mInstallmentsDrawable.setSelectedInstallment(mListener.getSelectedInstallment());
            // List
            if (mInstallmentsDrawable.shouldShowInstallments()) {
                showInstallments();
            }
            // Selected installment
            if (mInstallmentsDrawable.shouldShowSelectedInstallment()) {
                showSelectedInstallment(mInstallmentsDrawable.getSelectedInstallmentPosition());
            }
        }
    }

    @Override
    public void saveInputs() {
        // No inputs to save
    }

    /**
     * Lifecycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_payment_detail_installments, container, false);
        mLlInstallmentItemsContainer = (LinearLayout) rootView.findViewById(R.id.llInstallmentItemsContainer);
        rlModify = (ViewGroup) rootView.findViewById(R.id.rlModify);
        // Found inside rlModify, so the edit label must be a child of that row in the layout.
        tvEdit = (TextView) rlModify.findViewById(R.id.tvEdit);
        tvInstallmentsInfo = rootView.findViewById(R.id.tvInstallmentsInfo);

        // Setting the listener makes the row clickable; each show method then sets clickability to
        // match its mode.
        rlModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyClick();
            }
        });

        return rootView;
    }

    private void showInstallments() {
        // Clearing first stops rows from piling up across updates; with 6 options, rows 0 through
        // 5 are inflated, all unchecked.
        mLlInstallmentItemsContainer.removeAllViews();

        for (int i = 0; i < mInstallmentsDrawable.getInstallments().size(); i++) {
            inflateInstallmentItem(i, false);
        }

        rlModify.setClickable(false);
        tvEdit.setVisibility(View.GONE);

        if (mInstallmentsDrawable.shouldShowInstallmentsInfo()) {
            tvInstallmentsInfo.setVisibility(View.VISIBLE);
        } else {
            tvInstallmentsInfo.setVisibility(View.GONE);
        }
    }

    private void showSelectedInstallment(int position) {
        mLlInstallmentItemsContainer.removeAllViews();
        // For position 3, only that installment is inflated, checked and inert, and the edit row
        // becomes clickable with its label shown.
        inflateInstallmentItem(position, true);

        rlModify.setClickable(true);
        tvEdit.setVisibility(View.VISIBLE);

        if (mInstallmentsDrawable.shouldShowInstallmentsInfo()) {
            tvInstallmentsInfo.setVisibility(View.VISIBLE);
        } else {
            tvInstallmentsInfo.setVisibility(View.GONE);
        }
    }

    private void onModifyClick() {
        if (mListener != null) {
            mListener.onInstallmentSelectionReset();
        }
    }

    private void inflateInstallmentItem(final int position, boolean checked) {
        // attachToRoot is false so the container's layout params are used; the row is added
        // explicitly at the end.
        View installmentItemView = LayoutInflater.from(getContext()).inflate(R.layout.installment_item, mLlInstallmentItemsContainer, false);

        TextView tvInstallmentTitle = (TextView) installmentItemView.findViewById(R.id.tvInstallmentTitle);
        tvInstallmentTitle.setText(mInstallmentsDrawable.getInstallmentTitle(position));

        //InstallmentSubtitle
        TextView tvInstallmentSubTitle = (TextView) installmentItemView.findViewById(R.id.tvInstallmentSubTitle);
        // The surcharge flag is asked without a position, so every row gets a subtitle or none
        // does; the amount is per position, formatted with pelleniaPrice and placed into the
        // surcharge string resource.
        if (mInstallmentsDrawable.shouldShowSurcharge()) {
            tvInstallmentSubTitle.setVisibility(View.VISIBLE);
            BigDecimal surcharge = mInstallmentsDrawable.getInstallmentSurcharge(position);
            tvInstallmentSubTitle.setText(getString(R.string.checkout_payment_surcharge,
                    StringUtils.pelleniaPrice(surcharge)
            ));
        } else {
            tvInstallmentSubTitle.setVisibility(View.GONE);
        }

        //Check
        showChecked(installmentItemView, position, checked);

        //Separator
        View vSeparator = installmentItemView.findViewById(R.id.vSeparator);
        // Like the surcharge flag, the separator choice is the same for all rows of one drawing.
        if (mInstallmentsDrawable.shouldShowSeparator()) {
            vSeparator.setVisibility(View.VISIBLE);
        } else {
            vSeparator.setVisibility(View.GONE);
        }

        mLlInstallmentItemsContainer.addView(installmentItemView);
    }

    private void showChecked(View installmentItemView, final int position, boolean checked) {
        ImageView ivCheck = (ImageView) installmentItemView.findViewById(R.id.ivCheck);

        if (checked) {
            ivCheck.setBackgroundResource(R.drawable.ic_radio_button_checked);
            // A new row has no click handler, so the checked one stays inert; unchecked rows get a
            // handler bound to their position.
            installmentItemView.setClickable(false);
        } else {
            ivCheck.setBackgroundResource(R.drawable.ic_radio_button_unchecked);
            installmentItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstallmentItemClick(position);
                }
            });
            installmentItemView.setClickable(true);
        }
    }

    private void onInstallmentItemClick(int position) {
        // The view collapses first, and then the host receives the PaymentMethodData the drawer
        // holds at that position.
        showSelectedInstallment(position);

        if (mListener != null) {
            mListener.onInstallmentSelected(mInstallmentsDrawable.getInstallment(position));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnCheckoutPaymentDetailInstallmentsFragmentListener) {
            mListener = (OnCheckoutPaymentDetailInstallmentsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + OnCheckoutPaymentDetailInstallmentsFragmentListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; every callback site null-checks it.
        mListener = null;
    }

    /**
     * Listeners
     */
    public interface OnCheckoutPaymentDetailInstallmentsFragmentListener {
        void onInstallmentSelectionReset();

        /**
         * May return null; the value goes to the InstallmentsDrawer constructor unchanged.
         */
        @Nullable List<PaymentMethodData> getInstallments();

        /*
         * Return null if no selected installment was entered
         */
        @Nullable PaymentMethodData getSelectedInstallment();

        void onInstallmentSelected(@NonNull PaymentMethodData installment);
    }
}

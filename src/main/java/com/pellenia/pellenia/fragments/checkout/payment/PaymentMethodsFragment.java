/*
 * Lists the payment methods of one CardAndPaymentMethods record as radio-style rows, or collapses
 * them to the chosen method with an edit row. The hosting context must implement the nested
 * listener. It supplies that record, which may be null, and the current PaymentMethod, and it
 * hears about selection and reset. updateFormInputs builds a PaymentMethodsDrawer from them and
 * chooses the mode; it relies on onCreateView having bound the views first. Every redraw clears
 * the container and inflates new rows.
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
import com.pellenia.pellenia.models.checkout.network.CardAndPaymentMethods;
import com.pellenia.pellenia.models.checkout.network.PaymentMethod;
import com.pellenia.pellenia.views.checkout.PaymentMethodsDrawable;
import com.pellenia.pellenia.views.checkout.PaymentMethodsDrawer;

public class PaymentMethodsFragment extends Fragment implements CheckoutFormFragmentable,
        CheckoutFormSavable {

    /**
     * Listener
     */
    @Nullable
    private OnCheckoutPaymentDetailPaymentMethodsFragmentListener mListener;

    /**
     * Null until updateFormInputs runs, then replaced on every call; row click handlers read it
     * when clicked, not when the row is built.
     */
    private PaymentMethodsDrawable mPaymentMethodsDrawable;

    /**
     * Views
     */
    private LinearLayout mLlPaymentMethodItemsContainer;
    /**
     * Clickable, with tvEdit visible, only in selected mode; a tap asks the host to reset the
     * chosen payment method.
     */
    private ViewGroup rlModify;
    private TextView tvEdit;

    @Override
    public void updateFormValidator(@NonNull FormValidator formValidator) {
        // No validators
    }

    @Override
    public void updateFormInputs() {
        if (mListener != null) {
            // The two checks below run independently and in this order; if both are true, the list
            // is drawn and then immediately replaced by the selected method.
            mPaymentMethodsDrawable = new PaymentMethodsDrawer(mListener.getCardAndPaymentMethods());
            mPaymentMethodsDrawable.setSelectedPaymentMethod(mListener.getSelectedPaymentMethod());
            // List
            if (mPaymentMethodsDrawable.shouldShowPaymentMethodsList()) {
                showCardAndPaymentMethods();
            }
            // Selected payment method
            if (mPaymentMethodsDrawable.shouldShowSelectedPaymentMethod()) {
                showSelectedPaymentMethod(mPaymentMethodsDrawable.getSelectedPaymentMethodPosition());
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
        View rootView = inflater.inflate(R.layout.fragment_checkout_payment_detail_payment_methods, container, false);
        mLlPaymentMethodItemsContainer = (LinearLayout) rootView.findViewById(R.id.llPaymentMethodItemsContainer);
        rlModify = (ViewGroup) rootView.findViewById(R.id.rlModify);
        // Searched within rlModify, so the layout must place the edit label inside that row.
        tvEdit = (TextView) rlModify.findViewById(R.id.tvEdit);

        // Setting a listener marks the row clickable; the show methods then switch clickability
        // per mode.
        rlModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyClick();
            }
        });

        return rootView;
    }

    private void showCardAndPaymentMethods() {
        // Clearing first means repeated updates redraw rather than append; with 4 methods the
        // container ends with 4 unchecked rows.
        mLlPaymentMethodItemsContainer.removeAllViews();

        for (int i = 0; i < mPaymentMethodsDrawable.getPaymentMethods().size(); i++) {
            inflatePaymentMethodItem(i, false);
        }

        rlModify.setClickable(false);
        tvEdit.setVisibility(View.GONE);
    }

    private void showSelectedPaymentMethod(int position) {
        // For position 1, only method 1 is inflated, checked and inert, and the edit row becomes
        // active.
        mLlPaymentMethodItemsContainer.removeAllViews();
        inflatePaymentMethodItem(position, true);

        rlModify.setClickable(true);
        tvEdit.setVisibility(View.VISIBLE);
    }

    private void onModifyClick() {
        if (mListener != null) {
            mListener.onPaymentMethodSelectionReset();
        }
    }

    private void inflatePaymentMethodItem(final int position, boolean checked) {
        // attachToRoot is false so the container's layout params apply, and addView at the end
        // keeps rows in loop order.
        View paymentMethodItemView = LayoutInflater.from(getContext()).inflate(R.layout.payment_method_item, mLlPaymentMethodItemsContainer, false);

        TextView tvPaymentMethodTitle = (TextView) paymentMethodItemView.findViewById(R.id.tvPaymentMethodTitle);
        tvPaymentMethodTitle.setText(mPaymentMethodsDrawable.getPaymentMethodTitle(position, ""));

        //PaymentMethodSubtitle
        TextView tvPaymentMethodSubtitle = (TextView) paymentMethodItemView.findViewById(R.id.tvPaymentMethodSubTitle);
        // Unlike the title call, which passes an empty string, the subtitle call gives the drawer
        // the localized all-banks text from resources as its second argument.
        tvPaymentMethodSubtitle.setText(mPaymentMethodsDrawable.getPaymentMethodSubtitle(position, getString(R.string.checkout_payment_method_all_banks)));

        //Check
        showChecked(paymentMethodItemView, position, checked);

        //Separator
        View vSeparator = paymentMethodItemView.findViewById(R.id.vSeparator);
        // The separator flag takes no position, so it is shown on all rows of one drawing or on
        // none.
        if (mPaymentMethodsDrawable.shouldShowSeparator()) {
            vSeparator.setVisibility(View.VISIBLE);
        } else {
            vSeparator.setVisibility(View.GONE);
        }

        mLlPaymentMethodItemsContainer.addView(paymentMethodItemView);
    }

    private void showChecked(View paymentMethodItemView, final int position, boolean checked) {
        ImageView ivCheck = (ImageView) paymentMethodItemView.findViewById(R.id.ivCheck);

        if (checked) {
            ivCheck.setBackgroundResource(R.drawable.ic_radio_button_checked);
            // A newly inflated row carries no listener, so the checked one stays inert, while
            // unchecked rows get a handler bound to their position.
            paymentMethodItemView.setClickable(false);
        } else {
            ivCheck.setBackgroundResource(R.drawable.ic_radio_button_unchecked);
            paymentMethodItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPaymentMethodItemClick(position);
                }
            });
            paymentMethodItemView.setClickable(true);
        }
    }

    private void onPaymentMethodItemClick(int position) {
        // The view collapses before the host is told, and the host receives the PaymentMethod the
        // drawer returns for that position.
        showSelectedPaymentMethod(position);

        if (mListener != null) {
            mListener.onPaymentMethodSelected(mPaymentMethodsDrawable.getPaymentMethod(position));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the listener interface fails at attach time with a RuntimeException.
        if (context instanceof OnCheckoutPaymentDetailPaymentMethodsFragmentListener) {
            mListener = (OnCheckoutPaymentDetailPaymentMethodsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + OnCheckoutPaymentDetailPaymentMethodsFragmentListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host; all uses check for null.
        mListener = null;
    }

    /**
     * Listeners
     */
    public interface OnCheckoutPaymentDetailPaymentMethodsFragmentListener {
        void onPaymentMethodSelectionReset();

        /**
         * May return null; the value is passed unchanged to the PaymentMethodsDrawer constructor.
         */
        @Nullable CardAndPaymentMethods getCardAndPaymentMethods();

        /*
         * Return null if no selected payment method was entered
         */
        @Nullable PaymentMethod getSelectedPaymentMethod();

        void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod);
    }
}

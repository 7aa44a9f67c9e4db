/*
 * Shows the saved credit cards of the checkout payment step as radio-style rows in a LinearLayout,
 * or collapses them to the one chosen card with an edit row. The hosting context must implement
 * the nested listener. It supplies the cards and the current selection, and it is told when a card
 * is picked or the choice is reset. updateFormInputs rebuilds a CardsDrawer from that data and
 * picks which mode to draw, so it must run after onCreateView has bound the views. Each redraw
 * clears the container and inflates fresh item views.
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
import com.pellenia.pellenia.views.checkout.CardsDrawable;
import com.pellenia.pellenia.views.checkout.CardsDrawer;

import java.util.List;

public class CreditCardsFragment extends Fragment implements CheckoutFormFragmentable,
        CheckoutFormSavable {
    private static final String LOG_TAG = "CreditCardsFragment";

    /**
     * Listener
     */
    @Nullable
    private OnCheckoutPaymentDetailCardsFragmentListener mListener;

    /**
     * Null until updateFormInputs first runs, then built anew on every call; row click handlers
     * read this field at click time, so they use the latest drawer.
     */
    private CardsDrawable mCardsDrawable;

    /**
     * Views
     */
    private LinearLayout mLlCardItemsContainer;
    /**
     * Edit row: it is clickable and shows tvEdit only while a single card is selected, and tapping
     * it asks the host to reset the selection.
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
            // is drawn and then replaced by the selected card, because showSelectedCard clears the
            // container first.
            mCardsDrawable = new CardsDrawer(mListener.getCardAndPaymentMethodsList());
            mCardsDrawable.setSelectedCard(mListener.getSelectedCard());
            // List
            if (mCardsDrawable.shouldShowCardAndPaymentMethodsList()) {
                showCardAndPaymentMethodsList();
            }
            // Selected card
            if (mCardsDrawable.shouldShowSelectedCard()) {
                showSelectedCard(mCardsDrawable.getSelectedCardPosition());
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
        View rootView = inflater.inflate(R.layout.fragment_checkout_payment_detail_cards, container, false);
        mLlCardItemsContainer = (LinearLayout) rootView.findViewById(R.id.llCardItemsContainer);
        rlModify = (ViewGroup) rootView.findViewById(R.id.rlModify);
        // Looked up inside rlModify rather than the root, so the layout must nest the edit label
        // in that row.
        tvEdit = (TextView) rlModify.findViewById(R.id.tvEdit);

        rlModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyClick();
            }
        });

        return rootView;
    }

    private void showCardAndPaymentMethodsList() {
        // Clearing first keeps repeated updates from stacking rows; with 3 cards the container
        // ends with exactly 3 unchecked rows.
        mLlCardItemsContainer.removeAllViews();

        for (int i = 0; i < mCardsDrawable.getQuantity(); i++) {
            inflateCardItem(i, false);
        }

        rlModify.setClickable(false);
        tvEdit.setVisibility(View.GONE);
    }

    private void showSelectedCard(int position) {
        // For position 2 of 4 cards, only card 2 is inflated, checked and not clickable, and the
        // edit row becomes active.
        mLlCardItemsContainer.removeAllViews();
        inflateCardItem(position, true);

        rlModify.setClickable(true);
        tvEdit.setVisibility(View.VISIBLE);
    }

    private void onModifyClick() {
        if (mListener != null) {
            mListener.onCardSelectionReset();
        }
    }

    private void inflateCardItem(final int position, boolean checked) {
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly at the end, which keeps rows in call order.
        View cardItemView = LayoutInflater.from(getContext()).inflate(R.layout.card_item, mLlCardItemsContainer, false);

        //Card
        ImageView ivCard = (ImageView) cardItemView.findViewById(R.id.ivCard);
        mCardsDrawable.showCardImage(getActivity(), ivCard, position);


        //CardTitle
        TextView tvCardTitle = (TextView) cardItemView.findViewById(R.id.tvCardTitle);
        tvCardTitle.setText(mCardsDrawable.getCardTitle(position));

        //Check
        showChecked(cardItemView, position, checked);

        //Separator
        View vSeparator = cardItemView.findViewById(R.id.vSeparator);
        // The separator flag takes no position, so in one drawing every row shows it or none does.
        if (mCardsDrawable.shouldShowSeparator()) {
            vSeparator.setVisibility(View.VISIBLE);
        } else {
            vSeparator.setVisibility(View.GONE);
        }

        mLlCardItemsContainer.addView(cardItemView);
    }

    private void showChecked(View cardItemView, final int position, boolean checked) {
        ImageView ivCheck = (ImageView) cardItemView.findViewById(R.id.ivCheck);

        if (checked) {
            ivCheck.setBackgroundResource(R.drawable.ic_radio_button_checked);
            // A freshly inflated row has no click listener, so the checked row stays inert, while
            // unchecked rows get a handler that captures their position.
            cardItemView.setClickable(false);
        } else {
            ivCheck.setBackgroundResource(R.drawable.ic_radio_button_unchecked);
            cardItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardItemClick(position);
                }
            });
            cardItemView.setClickable(true);
        }
    }

    private void onCardItemClick(int position) {
        // The view collapses before the host is told, and it stays collapsed even when the drawer
        // returns no card for that position and the callback is skipped.
        showSelectedCard(position);

        if (mListener != null) {
            CardAndPaymentMethods selectedCardAndPaymentMethods = mCardsDrawable.getCardAndPaymentMethods(position);
            if (selectedCardAndPaymentMethods != null) {
                mListener.onCardSelected(selectedCardAndPaymentMethods);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the listener fails at attach time with a
        // RuntimeException naming both types.
        if (context instanceof OnCheckoutPaymentDetailCardsFragmentListener) {
            mListener = (OnCheckoutPaymentDetailCardsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + OnCheckoutPaymentDetailCardsFragmentListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host; every use of mListener checks for null.
        mListener = null;
    }

    /**
     * Listeners
     */
    public interface OnCheckoutPaymentDetailCardsFragmentListener {
        void onCardSelectionReset();

        /*
         * Return always a list (could be empty)
         */
        @NonNull List<CardAndPaymentMethods> getCardAndPaymentMethodsList();

        /*
         * Return null if no selected card was entered
         */
        @Nullable
        CardAndPaymentMethods getSelectedCard();

        void onCardSelected(@NonNull CardAndPaymentMethods cardAndPaymentMethods);
    }
}

/*
 * Draws the owner-information step of the checkout summary as a card whose state depends on both
 * its own data and whether the host lets the step be opened yet. The host activity, cast to the
 * listener in onAttach, supplies the OwnerInformation and the Delivery. Both are pushed into an
 * OwnerInformationSummaryDrawer before each refresh. onCreateView inflates the card, caches views,
 * wires the tap, sets the fixed title and fills it once. The host may call updateViews again
 * later. Each refresh writes the texts, then the completed or pending layout, then availability
 * (click and opacity), then the step icon and line.
 */
package com.pellenia.pellenia.fragments.checkout.summary;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.views.checkout.OwnerInformationSummaryDrawable;
import com.pellenia.pellenia.views.checkout.OwnerInformationSummaryDrawer;

public class OwnerInformationFragment extends Fragment {

    /**
     * Host contract: it supplies owner and delivery data (either may be null), says whether this
     * step may be opened yet, and handles the tap that opens the detail.
     */
    public interface OnOwnerInformationSummaryInteractionListener {
        @Nullable OwnerInformation getOwnerInformation();
        @Nullable Delivery getDelivery();
        boolean shouldOwnerBeAvailable();
        void onOpenOwnerInformationDetailRequested();
    }

    /**
     * Assigned in onAttach and set back to null in onDetach.
     */
    private OnOwnerInformationSummaryInteractionListener mListener;
    /**
     * Formats owner and delivery data into strings and reports completion. It is created per view
     * in onCreateView.
     */
    private OwnerInformationSummaryDrawable mDrawer;
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_buyer_information_summary, container, false);
        mViewHolder = new ViewHolder(view);
        mDrawer = new OwnerInformationSummaryDrawer(getContext());
        // The click listener is attached before updateViews runs. setOnClickListener marks the
        // view clickable, so the later setClickable call in updateAvailability decides the final
        // state.
        createListeners();
        initializeTitle(mViewHolder);
        updateViews();
        return view;
    }

    private void initializeTitle(@NonNull ViewHolder viewHolder) {
        viewHolder.cardTitle.setText(R.string.checkout_form_summary_title_owner_information);
        viewHolder.cardStep.setText(R.string.checkout_form_summary_step_owner_information);
    }

    public void updateViews() {
        // All three of listener, drawer and view holder must exist, so calls before onCreateView
        // or after onDetach do nothing.
        if (mListener != null && mDrawer != null && mViewHolder != null) {
            final OwnerInformation ownerInformation = mListener.getOwnerInformation();
            mDrawer.setOwnerInformation(ownerInformation);
            // The drawer is given the delivery as well as the owner data, so the owner card's
            // texts and completion can depend on the chosen delivery.
            mDrawer.setDelivery(mListener.getDelivery());

            doUpdateViews(mDrawer, mViewHolder);
            updateStepVisibility(mDrawer, mListener, mViewHolder);
            updateAvailability(mListener, mViewHolder);
            updateStepIcon(mDrawer, mListener, mViewHolder);
        }
    }

    private void updateStepIcon(@NonNull OwnerInformationSummaryDrawable drawer,
                                @NonNull OnOwnerInformationSummaryInteractionListener listener,
                                @NonNull ViewHolder viewHolder) {
        // The completion check comes from the drawer's isPaymentInformationCompleted. When it is
        // true, the card always gets the completed icon and a visible green line, whatever the
        // availability.
        if (drawer.isPaymentInformationCompleted()) {
            viewHolder.cardIcon.setImageResource(R.drawable.ic_summary_step_completed);
            viewHolder.cardLine.setBackgroundResource(R.color.green60);
            viewHolder.cardLine.setVisibility(View.VISIBLE);
        } else {
            // For an incomplete step, availability picks the icon. For example, with
            // shouldOwnerBeAvailable false the card shows the step-3 disabled icon and its blue
            // line is GONE. With true it shows the step-3 incomplete icon with the line visible.
            final boolean shouldOwnerBeAvailable = listener.shouldOwnerBeAvailable();
            viewHolder.cardIcon.setImageResource(shouldOwnerBeAvailable ?
                    R.drawable.ic_summary_step_3_incomplete : R.drawable.ic_summary_step_3_disabled);
            viewHolder.cardLine.setBackgroundResource(R.color.blue00);
            viewHolder.cardLine.setVisibility(shouldOwnerBeAvailable ? View.VISIBLE : View.GONE);
        }
    }

    private void updateAvailability(@NonNull OnOwnerInformationSummaryInteractionListener listener,
                                    @NonNull ViewHolder viewHolder) {
        final boolean shouldOwnerBeAvailable = listener.shouldOwnerBeAvailable();
        // An unavailable card ignores taps and is drawn at 30% opacity. An available one is
        // clickable and fully opaque.
        viewHolder.actionableLayout.setClickable(shouldOwnerBeAvailable);
        viewHolder.actionableLayout.setAlpha(shouldOwnerBeAvailable ? 1.0f : 0.3f);
    }

    private void updateStepVisibility(@NonNull OwnerInformationSummaryDrawable drawer,
                                      @NonNull OnOwnerInformationSummaryInteractionListener listener,
                                      @NonNull ViewHolder viewHolder) {
        // A completed step shows the owner summary and the edit label and hides the step prompt.
        // An incomplete one hides both, and shows the prompt only when the step is available.
        if (drawer.isPaymentInformationCompleted()) {
            viewHolder.ownerInformationDescription.setVisibility(View.VISIBLE);
            viewHolder.editionView.setVisibility(View.VISIBLE);
            viewHolder.stepInformationContainer.setVisibility(View.GONE);
        } else {
            final boolean shouldOwnerBeAvailable = listener.shouldOwnerBeAvailable();
            viewHolder.stepInformationContainer.setVisibility(!shouldOwnerBeAvailable ? View.GONE : View.VISIBLE);
            viewHolder.ownerInformationDescription.setVisibility(View.GONE);
            viewHolder.editionView.setVisibility(View.GONE);
        }
    }

    private void doUpdateViews(@NonNull OwnerInformationSummaryDrawable drawable,
                               @NonNull ViewHolder viewHolder) {
        // Texts are written on every refresh regardless of completion, so they are already in
        // place when the summary section becomes visible.
        viewHolder.ownerName.setText(drawable.getOwnerName());
        viewHolder.ownerEmail.setText(drawable.getOwnerEmail());
        viewHolder.ownerPhone.setText(drawable.getOwnerPhone());
        viewHolder.ownerIdentification.setText(drawable.getOwnerIdentification());
        viewHolder.ownerBirthday.setText(drawable.getOwnerBirthday());
        viewHolder.invoiceAddress.setText(drawable.getInvoiceAddress());
        viewHolder.invoicePhone.setText(drawable.getInvoicePhone());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails fast with a message naming the interface if the host does not
            // implement it.
            mListener = (OnOwnerInformationSummaryInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnOwnerInformationSummaryInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener gone, updateViews and taps become no-ops until the fragment is
        // attached again.
        mListener = null;
    }

    /**
     * Caches each card view once per inflated layout. Every id must exist in the buyer-information
     * summary layout, or the matching field is null and later updates fail on it.
     */
    private class ViewHolder {

        private final TextView cardTitle;
        private final TextView cardStep;
        private final ImageView cardIcon;
        private final View cardLine;
        private final View actionableLayout;
        private final TextView ownerName;
        private final TextView ownerEmail;
        private final TextView ownerPhone;
        private final TextView ownerIdentification;
        private final TextView ownerBirthday;
        private final TextView invoiceAddress;
        private final TextView invoicePhone;
        private final View editionView;
        private final View ownerInformationDescription;
        private final View stepInformationContainer;

        public ViewHolder(View root) {
            this.cardTitle = (TextView) root.findViewById(R.id.tvSummaryCardTitle);
            this.cardStep = (TextView) root.findViewById(R.id.tvSummaryCardStep);
            this.cardIcon = (ImageView) root.findViewById(R.id.ivCompletion);
            this.cardLine = root.findViewById(R.id.vCompletionLine);
            this.actionableLayout = root.findViewById(R.id.rlActionableLayout);
            this.ownerName = (TextView) root.findViewById(R.id.tvOwnerName);
            this.ownerEmail = (TextView) root.findViewById(R.id.tvOwnerEmail);
            this.ownerPhone = (TextView) root.findViewById(R.id.tvOwnerPhone);
            this.ownerIdentification = (TextView) root.findViewById(R.id.tvOwnerIdentification);
            this.ownerBirthday = (TextView) root.findViewById(R.id.tvOwnerBirthday);
            this.invoiceAddress = (TextView) root.findViewById(R.id.tvInvoiceAddress);
            this.invoicePhone = (TextView) root.findViewById(R.id.tvInvoicePhone);
            this.editionView = root.findViewById(R.id.tvEdition);
            this.ownerInformationDescription = root.findViewById(R.id.vOwnerInformation);
            this.stepInformationContainer = root.findViewById(R.id.vStepInformation);
        }
    }

    private void createListeners() {
        if (mViewHolder != null) {
            mViewHolder.actionableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is re-checked at tap time because onDetach can clear it while
                    // the view still exists.
                    if (mListener != null) {
                        mListener.onOpenOwnerInformationDetailRequested();
                    }
                }
            });
        }
    }

}

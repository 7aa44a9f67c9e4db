/*
 * Draws the payment step of the checkout summary as a card that can show completed, error, pending
 * or disabled states. The host activity, cast to the listener in onAttach, supplies the
 * PaymentMethod and says whether the step may be opened. onCreateView inflates the card, caches
 * views, builds a PaymentSummaryDrawer, sets the fixed title and wires the tap, but it does not
 * fill the card. Filling happens in onResume and whenever the host calls updateViews. That call
 * pushes the payment into the drawer and then sets, in order, section visibility, warning, texts,
 * completed or pending layout, availability, and the step icon.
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
import com.pellenia.pellenia.models.checkout.form.PaymentMethod;
import com.pellenia.pellenia.views.checkout.PaymentSummaryDrawable;
import com.pellenia.pellenia.views.checkout.PaymentSummaryDrawer;

public class PaymentFragment extends Fragment {

    /**
     * Host contract: it supplies the selected payment (may be null), says whether this step may be
     * opened yet, and handles the tap that opens the payment detail.
     */
    public interface OnPaymentSummaryInteractionListener {
        @Nullable PaymentMethod getPayment();
        boolean shouldPaymentBeAvailable();
        void onOpenPaymentDetailRequested();
    }

    /**
     * Assigned in onAttach and cleared in onDetach.
     */
    private OnPaymentSummaryInteractionListener mListener;
    /**
     * Formats the payment into texts and flags for description, light text and warning, and
     * reports completion.
     */
    private PaymentSummaryDrawable mDrawer;
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_payment_summary, container, false);
        mViewHolder = new ViewHolder(view);
        // The drawer takes the host activity as its context.
        mDrawer = new PaymentSummaryDrawer(getActivity());
        initializeTitle(mViewHolder);
        createListeners();
        return view;
    }

    private void initializeTitle(@NonNull ViewHolder viewHolder) {
        viewHolder.cardTitle.setText(R.string.checkout_form_summary_title_payment);
        viewHolder.cardStep.setText(R.string.checkout_form_summary_step_payment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume redraws the card from the host's current payment each time
        // the fragment returns to the foreground, for example after the payment detail closes.
        updateViews();
    }

    private void createListeners() {
        if (mViewHolder != null) {
            mViewHolder.actionableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked at tap time because onDetach can clear it while the
                    // view still exists.
                    if (mListener != null) {
                        mListener.onOpenPaymentDetailRequested();
                    }
                }
            });
        }
    }

    public void updateViews() {
        // All three of listener, drawer and view holder must be set, so calls before onCreateView
        // or after onDetach do nothing.
        if (mListener != null && mDrawer != null && mViewHolder != null) {
            final PaymentMethod payment = mListener.getPayment();
            mDrawer.setPayment(payment);
            updateDescriptionVisibility(mDrawer, mViewHolder);
            updateWarningVisibility(mDrawer, mViewHolder);
            updateDescriptionTexts(mDrawer, mViewHolder);
            updateStepVisibility(mDrawer, mListener, mViewHolder);
            // updateAvailability runs after createListeners has attached the click listener, so
            // its setClickable result is the one that sticks.
            updateAvailability(mListener, mViewHolder);
            updateStepIcon(mDrawer, mListener, mViewHolder);
        }
    }

    private void updateStepIcon(@NonNull PaymentSummaryDrawable drawer,
                                @NonNull OnPaymentSummaryInteractionListener listener,
                                @NonNull ViewHolder viewHolder) {
        // A completed payment always shows a visible line, and the warning flag picks its look.
        // For example, completed with a warning gives the error icon and a red line, while
        // completed without one gives the completed icon and a green line.
        if (drawer.isPaymentInformationCompleted()) {
            viewHolder.cardLine.setVisibility(View.VISIBLE);
            if (drawer.shouldShowPaymentWarning()) {
                viewHolder.cardIcon.setImageResource(R.drawable.ic_summary_step_error);
                viewHolder.cardLine.setBackgroundResource(R.color.red80);
            } else {
                viewHolder.cardIcon.setImageResource(R.drawable.ic_summary_step_completed);
                viewHolder.cardLine.setBackgroundResource(R.color.green60);
            }
        } else {
            // An incomplete payment shows the step-2 incomplete icon when available, or the step-2
            // disabled icon with its blue line GONE when not.
            final boolean shouldPaymentBeAvailable = listener.shouldPaymentBeAvailable();
            viewHolder.cardIcon.setImageResource(shouldPaymentBeAvailable ?
                    R.drawable.ic_summary_step_2_incomplete : R.drawable.ic_summary_step_2_disabled);
            viewHolder.cardLine.setBackgroundResource(R.color.blue00);
            viewHolder.cardLine.setVisibility(shouldPaymentBeAvailable ? View.VISIBLE : View.GONE);
        }
    }

    private void updateAvailability(@NonNull OnPaymentSummaryInteractionListener listener,
                                    @NonNull ViewHolder viewHolder) {
        final boolean shouldPaymentBeAvailable = listener.shouldPaymentBeAvailable();
        // An unavailable card ignores taps and is drawn at 30% opacity.
        viewHolder.actionableLayout.setClickable(shouldPaymentBeAvailable);
        viewHolder.actionableLayout.setAlpha(shouldPaymentBeAvailable ? 1.0f : 0.3f);
    }

    private void updateStepVisibility(@NonNull PaymentSummaryDrawable drawer,
                                      @NonNull OnPaymentSummaryInteractionListener listener,
                                      @NonNull ViewHolder viewHolder) {
        // A completed step shows the payment summary and edit label and hides the prompt. An
        // incomplete one hides both, and shows the prompt only when the step is available.
        if (drawer.isPaymentInformationCompleted()) {
            viewHolder.paymentInformationDescription.setVisibility(View.VISIBLE);
            viewHolder.editionView.setVisibility(View.VISIBLE);
            viewHolder.stepInformationContainer.setVisibility(View.GONE);
        } else {
            final boolean shouldPaymentBeAvailable = listener.shouldPaymentBeAvailable();
            viewHolder.stepInformationContainer.setVisibility(!shouldPaymentBeAvailable ? View.GONE : View.VISIBLE);
            viewHolder.paymentInformationDescription.setVisibility(View.GONE);
            viewHolder.editionView.setVisibility(View.GONE);
        }
    }

    private void updateDescriptionTexts(@NonNull PaymentSummaryDrawable drawer, @NonNull ViewHolder viewHolder) {
        viewHolder.paymentTitle.setText(drawer.getPaymentTitle());
        viewHolder.paymentDescription.setText(drawer.getPaymentDescription());
        // The light description is only written when shown. When hidden, its old text stays but
        // the view is GONE.
        if (drawer.shouldShowPaymentLightDescription()) {
            viewHolder.paymentLightDescription.setVisibility(View.VISIBLE);
            viewHolder.paymentLightDescription.setText(drawer.getPaymentLightDescription());
        } else {
            viewHolder.paymentLightDescription.setVisibility(View.GONE);
        }
    }

    private void updateWarningVisibility(@NonNull PaymentSummaryDrawable drawer, @NonNull ViewHolder viewHolder) {
        // The warning container follows the same drawer flag that turns a completed card's icon
        // into the error icon, so the two always agree.
        if (drawer.shouldShowPaymentWarning()) {
            viewHolder.paymentWarningContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.paymentWarningContainer.setVisibility(View.GONE);
        }
    }

    private void updateDescriptionVisibility(@NonNull PaymentSummaryDrawable drawer, @NonNull ViewHolder viewHolder) {
        // This toggles the whole title-and-description block, separate from the light-text toggle
        // inside it.
        if (drawer.shouldShowPaymentDescription()) {
            viewHolder.paymentDescriptionContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.paymentDescriptionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time with a message naming the interface if the host does
            // not implement it.
            mListener = (OnPaymentSummaryInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnPaymentSummaryInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onResume refreshes and taps no-ops until the fragment is
        // attached again.
        mListener = null;
    }

    /**
     * Caches each card view once per inflated layout. Every id must exist in the payment summary
     * layout, or the matching field is null and later updates fail on it.
     */
    private class ViewHolder {
        private final TextView cardTitle;
        private final TextView cardStep;
        private final ImageView cardIcon;
        private final View cardLine;
        private final View actionableLayout;
        private final TextView paymentTitle;
        private final TextView paymentDescription;
        private final TextView paymentLightDescription;
        private final View paymentDescriptionContainer;
        private final View paymentWarningContainer;
        private final View editionView;
        private final View paymentInformationDescription;
        private final View stepInformationContainer;

        public ViewHolder(View root) {
            this.cardTitle = (TextView) root.findViewById(R.id.tvSummaryCardTitle);
            this.cardStep = (TextView) root.findViewById(R.id.tvSummaryCardStep);
            this.cardIcon = (ImageView) root.findViewById(R.id.ivCompletion);
            this.cardLine = root.findViewById(R.id.vCompletionLine);
            this.actionableLayout = root.findViewById(R.id.rlActionableLayout);
            this.paymentTitle = (TextView) root.findViewById(R.id.tvPaymentInfoTitle);
            this.paymentDescription = (TextView) root.findViewById(R.id.tvPaymentInfoDescription);
            this.paymentLightDescription = (TextView) root.findViewById(R.id.tvPaymentInfoLightDescription);
            this.paymentDescriptionContainer = root.findViewById(R.id.llPaymentInfo);
            this.paymentWarningContainer = root.findViewById(R.id.tvPaymentWarning);
            this.editionView = root.findViewById(R.id.tvEdition);
            this.paymentInformationDescription = root.findViewById(R.id.vPaymentInformation);
            this.stepInformationContainer = root.findViewById(R.id.vStepInformation);
        }
    }

}

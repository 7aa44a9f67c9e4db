/*
 * Draws the delivery step of the checkout summary as a card that, when tapped, asks the host to
 * open the delivery detail. The host activity is cast to the listener in onAttach and supplies the
 * current Delivery. onCreateView inflates the card, caches its views in a ViewHolder, builds a
 * DeliverySummaryDrawer, sets the fixed title and wires the tap, and then fills the card once.
 * updateViews can be called again by the host after the data changes. It pushes the Delivery into
 * the drawer and refreshes the texts, the authorized-person rows and the completed or incomplete
 * state from the drawer's answers.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.views.checkout.DeliverySummaryDrawable;
import com.pellenia.pellenia.views.checkout.DeliverySummaryDrawer;

public class DeliveryFragment extends Fragment {

    /**
     * Contract the host activity must implement: it supplies the current delivery, which may be
     * null, and handles the tap that opens the delivery detail.
     */
    public interface OnDeliverySummaryInteractionListener {
        @Nullable Delivery getDelivery();
        void onOpenDeliveryDetailRequested();
    }

    /**
     * Set from the host context in onAttach and cleared in onDetach, so it is null before attach
     * and after detach.
     */
    @Nullable private OnDeliverySummaryInteractionListener mListener;
    /**
     * Turns the Delivery into display texts and visibility flags. It is created per view in
     * onCreateView, and updateViews uses it only after it has been given a delivery.
     */
    @Nullable private DeliverySummaryDrawable mDrawer;
    @Nullable private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false resolves layout params from the parent
        // while leaving attachment to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_checkout_delivery_summary, container, false);
        mViewHolder = new ViewHolder(view);
        mDrawer = new DeliverySummaryDrawer(getContext());
        initializeTitle(mViewHolder);
        createListeners();
        // The first fill happens here, because onAttach has already set the listener by the time
        // the fragment manager calls onCreateView.
        updateViews();
        return view;
    }

    private void initializeTitle(@NonNull ViewHolder viewHolder) {
        viewHolder.cardTitle.setText(R.string.checkout_form_summary_title_delivery);
        viewHolder.cardStep.setText(R.string.checkout_form_summary_step_delivery);
    }

    public void updateViews() {
        // Nothing is refreshed until both the listener and the drawer exist. A call before
        // onCreateView or after onDetach is therefore a no-op. The drawer still gets the new
        // delivery when only the view holder is missing.
        if (mListener != null && mDrawer != null) {
            final Delivery delivery = mListener.getDelivery();
            mDrawer.setDelivery(delivery);

            if (mViewHolder != null) {
                updateDeliveryViews(mDrawer, mViewHolder);
                updateAuthorizedPersonsViews(mDrawer, mViewHolder);
                updateStepVisibility(mDrawer, mViewHolder);
            }
        }
    }

    private void updateStepVisibility(@NonNull DeliverySummaryDrawable drawer, @NonNull ViewHolder viewHolder) {
        // A completed step shows the delivery summary and the edit label, hides the step prompt,
        // and marks the card with the completed icon and a green line. Otherwise these are
        // reversed, with the step-1 incomplete icon and a blue line.
        if (drawer.isDeliveryInformationCompleted()) {
            viewHolder.deliveryInformationDescription.setVisibility(View.VISIBLE);
            viewHolder.editionView.setVisibility(View.VISIBLE);
            viewHolder.stepInformationContainer.setVisibility(View.GONE);

            viewHolder.cardIcon.setImageResource(R.drawable.ic_summary_step_completed);
            viewHolder.cardLine.setBackgroundResource(R.color.green60);
        } else {
            viewHolder.stepInformationContainer.setVisibility(View.VISIBLE);
            viewHolder.deliveryInformationDescription.setVisibility(View.GONE);
            viewHolder.editionView.setVisibility(View.GONE);

            viewHolder.cardIcon.setImageResource(R.drawable.ic_summary_step_1_incomplete);
            viewHolder.cardLine.setBackgroundResource(R.color.blue00);
        }
    }

    private void updateDeliveryViews(@NonNull DeliverySummaryDrawable drawer, @NonNull ViewHolder viewHolder) {
        // With the SPANNABLE buffer type, the title is stored as a Spannable, so spans coming from
        // the drawer are kept and can be changed after display.
        viewHolder.deliveryTitle.setText(drawer.getDeliveryTitle(), TextView.BufferType.SPANNABLE);
        viewHolder.deliveryDescription.setText(drawer.getDeliveryDescription());
        viewHolder.deliverySecondaryDescription.setText(drawer.getDeliverySecondaryDescription());
        viewHolder.deliveryLightDescription.setText(drawer.getDeliveryLightDescription());

        // The pickup text is only set when it is shown. When hidden, the old text stays in the
        // view but is GONE.
        if (drawer.shouldShowPickupDeferredText()) {
            viewHolder.pickupDeferredText.setVisibility(View.VISIBLE);
            viewHolder.pickupDeferredText.setText(drawer.getPickupDeferredText());
        } else {
            viewHolder.pickupDeferredText.setVisibility(View.GONE);
        }
    }

    private void updateAuthorizedPersonsViews(@NonNull DeliverySummaryDrawable drawer, @NonNull ViewHolder viewHolder) {
        if (drawer.shouldShowAuthorizedPersonsView()) {
            viewHolder.authorizedPersonsView.setVisibility(View.VISIBLE);
            // Rows are rebuilt only while the section is visible. A hidden section keeps whatever
            // rows it last had.
            fillAuthorizedPersonsLayout();
        } else {
            viewHolder.authorizedPersonsView.setVisibility(View.GONE);
        }
    }

    private void fillAuthorizedPersonsLayout() {
        // The method reads the fields directly rather than taking parameters, so it guards against
        // being called before onCreateView.
        if (mViewHolder == null || mDrawer == null) {
            return;
        }

        // Clearing first keeps repeated updateViews calls from stacking rows. For example, if
        // three rows are on screen and the drawer now returns two persons, the container ends with
        // exactly two.
        mViewHolder.authorizedPersonsLinearLayout.removeAllViews();
        for (AuthorizedPerson authorizedPerson : mDrawer.getAuthorizedPersons()) {
            View personView = createPersonView(authorizedPerson);
            // createPersonView returns null only when the drawer or view holder is missing, and
            // then the person is skipped.
            if (personView != null) {
                mViewHolder.authorizedPersonsLinearLayout.addView(personView);
            }
        }
    }

    @Nullable
    private View createPersonView(AuthorizedPerson person) {
        if (mDrawer == null || mViewHolder == null) {
            return null;
        }

        // Inflated against the authorized-persons layout for its layout params but not attached,
        // because the caller adds the row itself.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.checkout_summary_delivery_authorized_person_item,
                         mViewHolder.authorizedPersonsLinearLayout, false);
        TextView personDescription = (TextView) view.findViewById(R.id.tvPersonDescription);
        TextView personLightDescription = (TextView) view.findViewById(R.id.tvPersonLightDescription);

        personDescription.setText(mDrawer.readablePersonDescription(person));
        personLightDescription.setText(mDrawer.readablePersonLightDescription(person));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the required interface, instead of failing later at a call site.
            mListener = (OnDeliverySummaryInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnDeliverySummaryInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns later updateViews calls and taps into no-ops rather than
        // calls on a detached host.
        mListener = null;
    }

    private void createListeners() {
        if (mViewHolder != null) {
            mViewHolder.actionableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked at tap time, not when the click listener is set,
                    // because it can be cleared by onDetach while the view still exists.
                    if (mListener != null) {
                        mListener.onOpenDeliveryDetailRequested();
                    }
                }
            });
        }
    }

    /**
     * Looks up each card view once per inflation. Each id is expected in the delivery summary
     * layout, since a missing one would leave a null field that the update methods dereference.
     */
    private class ViewHolder {

        private final TextView cardTitle;
        private final TextView cardStep;
        private final ImageView cardIcon;
        private final View cardLine;
        private final View actionableLayout;
        private final TextView deliveryTitle;
        private final TextView deliveryDescription;
        private final TextView deliverySecondaryDescription;
        private final TextView deliveryLightDescription;
        private final View authorizedPersonsView;
        private final LinearLayout authorizedPersonsLinearLayout;
        private final TextView pickupDeferredText;
        private final View editionView;
        private final View deliveryInformationDescription;
        private final View stepInformationContainer;

        public ViewHolder(View root) {
            this.cardTitle = (TextView) root.findViewById(R.id.tvSummaryCardTitle);
            this.cardStep = (TextView) root.findViewById(R.id.tvSummaryCardStep);
            this.cardIcon = (ImageView) root.findViewById(R.id.ivCompletion);
            this.cardLine = root.findViewById(R.id.vCompletionLine);
            this.actionableLayout = root.findViewById(R.id.rlActionableLayout);
            this.deliveryTitle = (TextView) root.findViewById(R.id.tvDeliveryInfoTitle);
            this.deliveryDescription = (TextView) root.findViewById(R.id.tvDeliveryInfoDescription);
            this.deliverySecondaryDescription = (TextView) root.findViewById(R.id.tvDeliveryInfoSecondaryDescription);
            this.deliveryLightDescription = (TextView) root.findViewById(R.id.tvDeliveryInfoLightDescription);
            this.authorizedPersonsView = root.findViewById(R.id.llAuthorizedPersonsContainer);
            this.authorizedPersonsLinearLayout = (LinearLayout) root.findViewById(R.id.llAuthorizedPersons);
            this.pickupDeferredText = (TextView) root.findViewById(R.id.tvPickupDeferredText);
            this.editionView = root.findViewById(R.id.tvEdition);
            this.deliveryInformationDescription = root.findViewById(R.id.vDeliveryInformation);
            this.stepInformationContainer = root.findViewById(R.id.vStepInformation);
        }
    }

}

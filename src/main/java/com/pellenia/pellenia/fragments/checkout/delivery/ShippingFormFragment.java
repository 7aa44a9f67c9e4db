/*
 * Shows and edits the shipping part of the checkout delivery form: street address, phone, an
 * optional delivery date and time slot, and a list of authorized persons. The hosting context
 * supplies the Shipping model and the fulfillment through the listener interface. updateFormInputs
 * copies model values into the inputs, and saveInputs copies them back. A ShippingDrawer built
 * with the view decides whether the schedule inputs and date range message appear, and it feeds
 * the date and time dialog lists. Picking a date stores its index in the drawer and clears the
 * time, while picking a time writes that hour range into the model's schedule. Adding or editing
 * authorized persons is handed to the host, which can then call updateAuthorizedPersons to redraw
 * the list.
 */
package com.pellenia.pellenia.fragments.checkout.delivery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.external.validator.custom.FormValidatorUtils;
import com.pellenia.pellenia.external.validator.custom.PelleniaPhoneValidator;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormFragmentable;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormSavable;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.Schedule;
import com.pellenia.pellenia.models.checkout.form.Shipping;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.models.checkout.network.ShippingDate;
import com.pellenia.pellenia.models.checkout.network.ShippingHourRange;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.checkout.FormEditTextDialogOpener;
import com.pellenia.pellenia.utils.checkout.FormEditTextScheduleDialogOpener;
import com.pellenia.pellenia.views.checkout.ShippingDrawer;

import java.util.List;

/**
 * The view holder, drawer and dialogs exist only after onCreateView, and the listener only while
 * attached. Methods that use them check for null first, so calls outside that window do nothing
 * instead of failing.
 */
public class ShippingFormFragment extends Fragment implements CheckoutFormFragmentable, CheckoutFormSavable {

    /**
     * Holds the inflated views; null until onCreateView runs.
     */
    @Nullable
    private ViewHolder                                      mViewHolder;
    /**
     * Set in onAttach and cleared in onDetach. While it is null, getShipping returns null and no
     * host callbacks are made.
     */
    @Nullable
    private OnDeliveryDetailShippingFragmentInteractionListener mListener;
    /**
     * Created in onCreateView with the current context; supplies schedule visibility rules, dialog
     * lists and person descriptions.
     */
    @Nullable
    private ShippingDrawer                                  mDrawer;
    /**
     * Reset to null by updateScheduleDialogs and rebuilt each time the date input is selected.
     */
    @Nullable
    private AlertDialog                                     mScheduleDateDialog;
    /**
     * Reset to null by updateScheduleDialogs and rebuilt each time the time input is selected.
     */
    @Nullable
    private AlertDialog                                     mScheduleTimeDialog;

    public static ShippingFormFragment newInstance() {
        return new ShippingFormFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_checkout_delivery_shipping, container, false);
        // The holder and drawer must exist before createListeners and updateFormInputs, because
        // both return early without them.
        mViewHolder = new ViewHolder(root);
        mDrawer = new ShippingDrawer(getContext());
        createListeners();
        updateFormInputs();
        // Notifies the host only after the inputs have been filled from the model.
        if (mListener != null)
            mListener.onFormLoaded();
        return root;
    }

    private void createListeners() {
        createAuthorizedPersonListeners();
        createScheduleListeners();
    }

    private void createScheduleListeners() {
        createScheduleDateListeners();
        createScheduleTimeListeners();
    }

    private void createScheduleTimeListeners() {
        if (mViewHolder != null)
            FormEditTextScheduleDialogOpener.createListeners(mViewHolder.scheduleTime, new FormEditTextDialogOpener.FormEditTextDialogOpenerListener() {
                @Override
                public void onEditTextSelected() {
                    // Rebuilds the dialog from the drawer's current state, so a date chosen
                    // earlier is reflected in the time list shown now.
                    createScheduleTimeDialogIfNeeded();
                    if (mViewHolder != null)
                        onScheduleTextViewSelected(mScheduleTimeDialog, mViewHolder.scheduleTime);
                }
            });
    }

    private void createScheduleDateListeners() {
        if (mViewHolder != null)
            FormEditTextScheduleDialogOpener.createListeners(mViewHolder.scheduleDate, new FormEditTextDialogOpener.FormEditTextDialogOpenerListener() {
                @Override
                public void onEditTextSelected() {
                    createScheduleDateDialogIfNeeded();
                    if (mViewHolder != null)
                        onScheduleTextViewSelected(mScheduleDateDialog, mViewHolder.scheduleDate);
                }
            });
    }

    /**
     * Dismisses the dialog, then shows the tapped row's text in the input. The cast requires the
     * list adapter to hold String items.
     */
    private void onScheduleItemSelected(@Nullable AlertDialog dialog, @Nullable EditText textView, int position, @NonNull ListView list) {
        if (dialog != null)
            dialog.dismiss();
        String item = (String) list.getAdapter().getItem(position);
        if (textView != null)
            textView.setText(item);
    }

    private void onScheduleTextViewSelected(@Nullable AlertDialog dialog, @Nullable EditText textView) {
        // Clears any not-empty error left by the validator as soon as the field is selected.
        if (textView != null)
            textView.setError(null);
        hideSoftKeyboard();
        if (dialog != null) {
            // Button colors are set after show() because an AlertDialog's buttons exist only once
            // it has been shown.
            dialog.show();
            AlertDialogUtils.setButtonsColors(getContext(), dialog);
        }
    }

    private void hideSoftKeyboard() {
        if (mListener != null)
            mListener.hideSoftKeyboard();
    }

    private void createScheduleTimeDialogIfNeeded() {
        if (mDrawer != null) {
            // The rows come from the schedule drawer. The click handler maps the same position
            // back through getScheduleTime, so row order must match the drawer's time indices. For
            // example, tapping row 1 shows that row's text and stores getScheduleTime(1) as the
            // schedule range.
            final ListView list = FormEditTextScheduleDialogOpener.createScheduleTimeDialogContent(getContext(), mDrawer.getScheduleDrawer());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if (mViewHolder != null)
                        onScheduleItemSelected(mScheduleTimeDialog, mViewHolder.scheduleTime, position, list);
                    if (mDrawer != null) {
                        onScheduleHourRangeSelected(mDrawer.getScheduleDrawer().getScheduleTime(position));
                    }
                }
            });
            // Only a negative button is set, with no handler, so cancelling just closes the dialog
            // and leaves the input and model unchanged.
            mScheduleTimeDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.checkout_delivery_schedule_time_dialog_title)
                    .setView(list)
                    .setNegativeButton(R.string.checkout_dialog_negative, null)
                    .create();
        }
    }

    /**
     * Called only from updateScheduleInputs, with the drawer's first range date. It overwrites the
     * schedule's from, to, calendar type and calendar id. A null shipping or null date leaves the
     * schedule unchanged.
     */
    private void onScheduleDateRangeSelected(@Nullable ShippingDate schedule) {
        if (getShipping() != null && schedule != null) {
            getShipping().getSchedule().setSchedule(schedule.getFrom(), schedule.getTo(), schedule.getCalendarType(), schedule.getCalendarId());
        }
    }

    /**
     * Same overwrite as for a date range, but fed by the time dialog. The model range therefore
     * follows the last time the user picked.
     */
    private void onScheduleHourRangeSelected(@Nullable ShippingHourRange schedule) {
        if (getShipping() != null && schedule != null) {
            getShipping().getSchedule().setSchedule(schedule.getFrom(), schedule.getTo(), schedule.getCalendarType(), schedule.getCalendarId());
        }
    }

    private void createScheduleDateDialogIfNeeded() {
        if (mDrawer != null) {
            // The date list is built from the same schedule drawer. A tap updates the input text
            // first and then the drawer's selected index.
            final ListView list = FormEditTextScheduleDialogOpener.createScheduleDateDialogContent(getContext(), mDrawer.getScheduleDrawer());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if (mViewHolder != null)
                        onScheduleItemSelected(mScheduleDateDialog, mViewHolder.scheduleDate, position, list);
                    updateSelectedScheduleDate(position);
                }
            });
            mScheduleDateDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.checkout_delivery_schedule_date_dialog_title)
                    .setView(list)
                    .setNegativeButton(R.string.checkout_dialog_negative, null)
                    .create();
        }
    }

    /**
     * Stores the chosen date index so the next time dialog is built for that date. Clears the time
     * text because a time picked for another date no longer applies. For example, choosing date
     * row 2 sets index 2 and empties the time input until a new time is picked.
     */
    private void updateSelectedScheduleDate(int position) {
        if (mDrawer != null)
            mDrawer.getScheduleDrawer().setSelectedDateIndex(position);
        if (mViewHolder != null)
            mViewHolder.scheduleTime.setText(null);
    }

    /**
     * The add row only forwards the request to the host. No person view is added here.
     */
    private void createAuthorizedPersonListeners() {
        if (mViewHolder != null) {
            mViewHolder.addAuthPersonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAuthorizedPersonView();
                }
            });
        }
    }

    private void addAuthorizedPersonView() {
        if (mListener != null)
            mListener.onAddAuthorizedPerson();
    }

    /**
     * Street, number and zip code are always required. The phone area and number are checked
     * together by one phone validator.
     */
    @Override
    public void updateFormValidator(@NonNull FormValidator formValidator) {
        if (mViewHolder != null) {
            FormValidatorUtils.addNotEmptyValidator(getContext(), formValidator, mViewHolder.streetLayout);
            FormValidatorUtils.addNotEmptyValidator(getContext(), formValidator, mViewHolder.numberLayout);
            FormValidatorUtils.addNotEmptyValidator(getContext(), formValidator, mViewHolder.zipCodeLayout);
            // The date and time are required only when the drawer shows the schedule inputs. This
            // matches the visibility rule in updateScheduleInputs, so hidden fields never block
            // validation.
            if (mDrawer != null && mDrawer.getScheduleDrawer().shouldShowScheduleInputs()) {
                FormValidatorUtils.addNotEmptyValidator(getContext(), formValidator, mViewHolder.scheduleDateLayout);
                FormValidatorUtils.addNotEmptyValidator(getContext(), formValidator, mViewHolder.scheduleTimeLayout);
            }
            formValidator.addValidates(new PelleniaPhoneValidator(getContext(), mViewHolder.addressPhoneArea, mViewHolder.addressPhoneNumber));
        }
    }

    /**
     * Writes the input text into the host's Shipping model in place. Authorized persons are not
     * touched here; they change only through the host callbacks.
     */
    @Override
    public void saveInputs() {
        Shipping shipping = getShipping();
        if (shipping != null && mViewHolder != null) {
            saveAddressInputs(shipping.getAddress(), mViewHolder);
            saveScheduleInputs(shipping.getSchedule(), mViewHolder);
        }
    }

    @Override
    public void updateFormInputs() {
        // The location container is hidden on every update, even when no shipping model is
        // available.
        if (mViewHolder != null)
            mViewHolder.locationContainer.setVisibility(View.GONE);
        Shipping shipping = getShipping();
        if (shipping != null) {
            if (mViewHolder != null)
                updateAddressInputs(shipping.getAddress(), mViewHolder);
            // The fulfillment is passed to the drawer before updateScheduleInputs, which queries
            // that drawer for visibility and the date range message.
            if (mDrawer != null)
                mDrawer.getScheduleDrawer().setFulfillment(mListener != null ? mListener.getFulfillment() : null);
            if (mViewHolder != null)
                updateScheduleInputs(shipping.getSchedule(), mViewHolder);
            // Drops both cached dialogs after the drawer may have changed, so the next tap builds
            // them from the new data.
            updateScheduleDialogs();
            if (mViewHolder != null)
                updateAuthorizedPersonsView(shipping.getAuthorizedPersons(), mViewHolder);
        }
    }

    /**
     * Only clears the references. Building happens lazily when an input is selected.
     */
    private void updateScheduleDialogs() {
        mScheduleDateDialog = null;
        mScheduleTimeDialog = null;
    }

    /**
     * Reads the model from the host on each call instead of caching it, so it always reflects the
     * host's current object.
     */
    @Nullable
    private Shipping getShipping() {
        return mListener != null ? mListener.getShipping() : null;
    }

    /**
     * When the drawer hides the schedule inputs, the section is set to GONE and the stored date
     * and time are left as they were.
     */
    private void updateScheduleInputs(@NonNull Schedule schedule, @NonNull ViewHolder viewHolder) {
        if (mDrawer != null && mDrawer.getScheduleDrawer().shouldShowScheduleInputs()) {
            viewHolder.scheduleDate.setText(schedule.getDate());
            viewHolder.scheduleTime.setText(schedule.getTime());
            viewHolder.scheduleInputsView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.scheduleInputsView.setVisibility(View.GONE);
        }
        if (mDrawer != null && mDrawer.getScheduleDrawer().shouldShowScheduleDateRangeMessage()) {
            viewHolder.dateRangeMessageView.setText(mDrawer.getScheduleDrawer().getScheduleDateRangeMessage());
            viewHolder.dateRangeMessageView.setVisibility(View.VISIBLE);
            // Showing the date range message also writes the drawer's first range date into the
            // model. The schedule therefore holds a range even if the user never opens the date
            // dialog.
            onScheduleDateRangeSelected(mDrawer.getScheduleDrawer().getFirstScheduleRangeDate());
        } else {
            viewHolder.dateRangeMessageView.setVisibility(View.GONE);
        }
    }

    private void updateAddressInputs(@NonNull Address address, @NonNull ViewHolder viewHolder) {
        viewHolder.street.setText(address.getStreet());
        viewHolder.number.setText(address.getNumber());
        viewHolder.floor.setText(address.getFloor());
        viewHolder.apartment.setText(address.getApartment());
        viewHolder.betweenStreet1.setText(address.getBetweenStreet1());
        viewHolder.betweenStreet2.setText(address.getBetweenStreet2());
        // The postal code is read from getPostalCode here but saved through setZipCode in
        // saveAddressInputs.
        viewHolder.zipCode.setText(address.getPostalCode());
        viewHolder.addressPhoneArea.setText(address.getPhoneArea());
        viewHolder.addressPhoneNumber.setText(address.getPhoneNumber());
    }

    private void saveScheduleInputs(@NonNull Schedule schedule, @NonNull ViewHolder viewHolder) {
        // Stores the text as displayed. An empty input is saved as an empty string, not null.
        schedule.setDate(viewHolder.scheduleDate.getText().toString());
        schedule.setTime(viewHolder.scheduleTime.getText().toString());
    }

    private void saveAddressInputs(@NonNull Address address, @NonNull ViewHolder viewHolder) {
        // Each field is copied with getText().toString(), so the model receives empty strings for
        // blank inputs.
        address.setStreet(viewHolder.street.getText().toString());
        address.setNumber(viewHolder.number.getText().toString());
        address.setFloor(viewHolder.floor.getText().toString());
        address.setApartment(viewHolder.apartment.getText().toString());
        address.setBetweenStreet1(viewHolder.betweenStreet1.getText().toString());
        address.setBetweenStreet2(viewHolder.betweenStreet2.getText().toString());
        address.setZipCode(viewHolder.zipCode.getText().toString());
        address.setPhoneArea(viewHolder.addressPhoneArea.getText().toString());
        address.setPhoneNumber(viewHolder.addressPhoneNumber.getText().toString());
    }

    /**
     * Requires the host context to implement the listener interface. Otherwise a
     * ClassCastException is thrown that names the context and the required interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnDeliveryDetailShippingFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                                                 + " must implement " + OnDeliveryDetailShippingFragmentInteractionListener.class.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later host calls no-ops, because every use of mListener is
        // null-checked.
        mListener = null;
    }

    /**
     * Public entry point for the host to redraw the person list after it adds or edits someone. It
     * does nothing if there is no shipping model or no view.
     */
    public void updateAuthorizedPersons() {
        if (getShipping() != null && mViewHolder != null) {
            updateAuthorizedPersonsView(getShipping().getAuthorizedPersons(), mViewHolder);
        }
    }

    /**
     * Removes every existing row before adding new ones, so repeated calls never duplicate
     * entries. An empty list leaves the container empty.
     */
    private void updateAuthorizedPersonsView(@NonNull List<AuthorizedPerson> authorizedPersons, @NonNull ViewHolder viewHolder) {
        viewHolder.authPersonsContainers.removeAllViews();
        for (final AuthorizedPerson authorizedPerson : authorizedPersons) {
            View personView = createAuthorizedPersonView(authorizedPerson);
            // A null view, returned when the drawer or holder is missing, is skipped without
            // adding a click listener.
            if (personView != null) {
                viewHolder.authPersonsContainers.addView(personView);
                createAuthorizedPersonViewListener(authorizedPerson, personView);
            }
        }
    }

    /**
     * The final person captured here is the exact object passed back to the host on click, so the
     * host can edit it in place.
     */
    private void createAuthorizedPersonViewListener(@NonNull final AuthorizedPerson authorizedPerson, @NonNull View personView) {
        personView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditPerson(authorizedPerson);
            }
        });
    }

    private void onEditPerson(@NonNull AuthorizedPerson authorizedPerson) {
        if (mListener != null)
            mListener.onEditAuthorizedPerson(authorizedPerson);
    }

    /**
     * Inflates one row into the container's layout parameters without attaching it. The caller
     * adds it, and the drawer formats the description text.
     */
    @Nullable
    private View createAuthorizedPersonView(@NonNull AuthorizedPerson authorizedPerson) {
        View view = null;
        if (mDrawer != null && mViewHolder != null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.checkout_delivery_authorized_person_item, mViewHolder.authPersonsContainers, false);
            TextView description = (TextView) view.findViewById(R.id.tvAuthorizedPersonDescription);
            description.setText(mDrawer.getPersonDrawer().readablePersonDescription(authorizedPerson));
        }
        return view;
    }

    /**
     * Implemented by the host context. It provides the shipping model and fulfillment, receives
     * the requests to add or edit persons, hides the keyboard and learns when the form has loaded.
     */
    public interface OnDeliveryDetailShippingFragmentInteractionListener {
        @Nullable
        Fulfillment getFulfillment();

        @Nullable
        Shipping getShipping();

        void onAddAuthorizedPerson();

        void onEditAuthorizedPerson(@NonNull AuthorizedPerson authorizedPerson);

        void hideSoftKeyboard();

        void onFormLoaded();
    }

    /**
     * Looks up every view once from the inflated root. Each cast must match the view type declared
     * in the layout for that id.
     */
    private class ViewHolder {

        private final View       scheduleInputsView;
        private final TextView   dateRangeMessageView;
        private final View       addAuthPersonView;
        private final LinearLayout authPersonsContainers;
        private final View       locationContainer;
        private final EditText   street;
        private final EditText   number;
        private final EditText   floor;
        private final EditText   apartment;
        private final EditText   betweenStreet1;
        private final EditText   betweenStreet2;
        private final EditText   zipCode;
        private final EditText   addressPhoneArea;
        private final EditText   addressPhoneNumber;
        private final EditText scheduleDate;
        private final EditText scheduleTime;
        private final TextInputLayout streetLayout;
        private final TextInputLayout numberLayout;
        private final TextInputLayout zipCodeLayout;
        private final TextInputLayout scheduleDateLayout;
        private final TextInputLayout scheduleTimeLayout;

        public ViewHolder(@NonNull View root) {
            this.scheduleInputsView = root.findViewById(R.id.llScheduleInputs);
            this.dateRangeMessageView = (TextView) root.findViewById(R.id.tvDateRangeMessage);
            this.addAuthPersonView = root.findViewById(R.id.rlAuthPersonActionableView);
            this.authPersonsContainers = (LinearLayout) root.findViewById(R.id.llAuthPersonsContainer);
            this.locationContainer = root.findViewById(R.id.rlLocationContainer);
            this.street = (EditText) root.findViewById(R.id.etAddressStreet);
            this.number = (EditText) root.findViewById(R.id.etAddressNumber);
            this.floor = (EditText) root.findViewById(R.id.etAddressFloor);
            this.apartment = (EditText) root.findViewById(R.id.etAddressApartment);
            this.betweenStreet1 = (EditText) root.findViewById(R.id.etAddressBtwStreet1);
            this.betweenStreet2 = (EditText) root.findViewById(R.id.etAddressBtwStreet2);
            this.zipCode = (EditText) root.findViewById(R.id.etAddressZipCode);
            this.addressPhoneArea = (EditText) root.findViewById(R.id.etPhoneArea);
            this.addressPhoneNumber = (EditText) root.findViewById(R.id.etPhoneNumber);
            this.scheduleDate = (EditText) root.findViewById(R.id.etDate);
            this.scheduleTime = (EditText) root.findViewById(R.id.etHour);
            this.streetLayout = (TextInputLayout) root.findViewById(R.id.etAddressStreetLayout);
            this.numberLayout = (TextInputLayout) root.findViewById(R.id.etAddressNumberLayout);
            this.zipCodeLayout = (TextInputLayout) root.findViewById(R.id.etAddressZipCodeLayout);
            this.scheduleDateLayout = (TextInputLayout) root.findViewById(R.id.etDateLayout);
            this.scheduleTimeLayout = (TextInputLayout) root.findViewById(R.id.etHourLayout);
        }
    }
}

/*
 * Binds a checkout form for the card owner's personal details, billing address and terms
 * acceptance to a model that the host activity supplies through
 * OnBuyerInformationDetailFragmentInteractionListener. The host attaches first, which sets
 * mListener. onCreateView then collects every widget in a ViewHolder, wires listeners and the city
 * autocomplete adapter, and signals onFormLoaded. updateInputs copies the model into the widgets,
 * and saveInputs copies widget values back. updateFormValidator registers per-field validators
 * whose error state is stored in the OwnerInformationDrawable that the host returns. City search
 * is a round trip: text edits go out through onSearchLocation, and results come back through
 * citiesRetrieved.
 */
package com.pellenia.pellenia.fragments.checkout.owner;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.checkout.AutocompleteInputDialogAdapter;
import com.pellenia.pellenia.external.validator.AbstractValidate;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.external.validator.custom.FormValidatorUtils;
import com.pellenia.pellenia.external.validator.custom.PelleniaPhoneValidator;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormFragmentable;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.Address;
import com.pellenia.pellenia.models.checkout.form.Owner;
import com.pellenia.pellenia.models.checkout.form.OwnerInformation;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.DateUtils;
import com.pellenia.pellenia.utils.EditTextUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.utils.checkout.FormEditTextDialogOpener;
import com.pellenia.pellenia.utils.checkout.FormEditTextDocumentDialogOpener;
import com.pellenia.pellenia.views.ClearableAutoCompleteTextView;
import com.pellenia.pellenia.views.checkout.CityAutocompleteDrawer;
import com.pellenia.pellenia.views.checkout.OwnerInformationDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activities that contain this fragment must implement the {@link
 * FormFragment.OnBuyerInformationDetailFragmentInteractionListener} interface to handle
 * interaction events.
 */
public class FormFragment extends Fragment implements CheckoutFormFragmentable, FormEditTextDialogOpener.FormEditTextDialogOpenerListener {

    /**
     * Tag passed to Logger for the warning and error messages written by this fragment.
     */
    private static final String LOG_TAG = "OwnerInformationFormFragment";

    /**
     * Host callback target. It is set in onAttach and reset to null in onDetach, so every use
     * checks for null first.
     */
    @Nullable
    private OnBuyerInformationDetailFragmentInteractionListener mListener;

    /**
     * Null until onCreateView runs. Every method that touches widgets checks it, which makes calls
     * made before the view exists into no-ops.
     */
    @Nullable
    private ViewHolder mViewHolder;

    /**
     * Rebuilt on every document-type selection by createDocumentTypeDialogIfNeeded, so it holds
     * the most recently created dialog.
     */
    @Nullable
    private AlertDialog documentTypeDialog;

    /**
     * Created once, on the first birthday selection, and reused after that, so its date limits are
     * fixed when it is built.
     */
    @Nullable
    private DatePickerDialog birthdayDialog;

    /**
     * Starts with no elements. citiesRetrieved fills it, and item clicks read the chosen city back
     * out of it.
     */
    private AutocompleteInputDialogAdapter<CityAutocompleteDrawer> mAutocompleteLocationAdapter;


    /**
     * Order matters here: the ViewHolder must exist before generateListeners and generateAdapters,
     * because both skip their work when mViewHolder is null. onFormLoaded comes last, so the host
     * can call updateInputs on fully wired views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_checkout_buyer_information_detail, container, false);
        this.mViewHolder = new ViewHolder(root);
        generateListeners();
        generateAdapters();
        if (mListener != null) {
            mListener.onFormLoaded();
        }
        return root;
    }

    /**
     * Each helper attaches handlers to one group of widgets. All of them share the same holder
     * instance that onCreateView created.
     */
    private void generateListeners() {
        if (mViewHolder != null) {
            generateInvoiceListeners(mViewHolder);
            generateBirthdayListeners(mViewHolder);
            generateDocumentListeners(mViewHolder);
            generateGenderListeners(mViewHolder);
            generateTermsAndConditionsListeners(mViewHolder);
            createLocationListeners(mViewHolder);
        }
    }

    /**
     * Each suggestion's display text comes from CityAutocompleteDrawer.toString().
     */
    private void generateAdapters() {
        mAutocompleteLocationAdapter = new AutocompleteInputDialogAdapter<CityAutocompleteDrawer>(getContext(), null) {
            @Override
            public String getItemDescription(final CityAutocompleteDrawer city) {
                return city.toString();
            }
        };
        if (this.mViewHolder != null) {
            mViewHolder.autocompleteLocation.setAdapter(mAutocompleteLocationAdapter);
            // A click resolves the position back to the wrapped City and forwards it. This is how
            // the address gets a concrete city rather than only free text.
            mViewHolder.autocompleteLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    final CityAutocompleteDrawer selectedCity = mAutocompleteLocationAdapter.getItem(position);
                    onCitySelectedForLocation(selectedCity.getCity());
                }
            });
        }
    }

    /**
     * The city is forwarded to the host only when it is non-null. The null-city warning is logged
     * only while a listener is attached.
     */
    private void onCitySelectedForLocation(@Nullable final City city) {
        if (mListener != null) {
            if (city != null) {
                mListener.onCitySelected(city);
            } else {
                Logger.w(LOG_TAG, "Null city selected on location autocomplete.");
            }
        }
    }

    private void createLocationListeners(@NonNull final ViewHolder holder) {
        TextWatcher locationTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            // afterTextChanged also fires on programmatic setText, so updateAddressInputs filling
            // the location field also triggers a search.
            @Override
            public void afterTextChanged(final Editable s) {
                onLocationTextChange(s.toString());
            }
        };
        holder.autocompleteLocation.addTextChangedListener(locationTextWatcher);
    }

    /**
     * The host is notified on every change, including an empty string. While text is present the
     * progress bar and the clear button show; citiesRetrieved hides the bar again when results
     * arrive.
     */
    private void onLocationTextChange(@Nullable final String searchLocationString) {
        if (mListener != null) {
            mListener.onSearchLocation(searchLocationString);
        }
        if (mViewHolder != null) {
            if (StringUtils.isNotEmpty(searchLocationString)) {
                mViewHolder.pbLocation.setVisibility(View.VISIBLE);
                mViewHolder.autocompleteLocation.showClearButton();
            } else {
                mViewHolder.pbLocation.setVisibility(View.GONE);
                mViewHolder.autocompleteLocation.hideClearButton();
            }
        }
    }

    /**
     * Any check or uncheck first clears the stored terms error flag and then refreshes the error
     * view. Because of this, a validation error disappears as soon as the user touches the
     * checkbox.
     */
    private void generateTermsAndConditionsListeners(@NonNull final ViewHolder holder) {
        holder.termsAndConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (getDrawable() != null) {
                    getDrawable().setShowTermsAndConditionsError(false);
                }
                updateTermsAndConditionsErrorVisibility();
            }
        });
        // The whole terms link row is clickable. Opening the terms is delegated to the host.
        holder.termsAndCondsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mListener != null) {
                    mListener.onOpenTermsAndConditionsRequested();
                }
            }
        });
    }

    /**
     * One shared listener serves both radio buttons. Selecting either one clears the stored gender
     * error flag and resets the label colours through updateGenderErrorVisibility.
     */
    private void generateGenderListeners(@NonNull final ViewHolder holder) {
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (getDrawable() != null) {
                    getDrawable().setShowGenderError(false);
                }
                updateGenderErrorVisibility();
            }
        };
        holder.female.setOnCheckedChangeListener(listener);
        holder.male.setOnCheckedChangeListener(listener);
    }

    /**
     * The birthday field opens a date picker instead of accepting typed text. A picker can be
     * opened by a finished tap or by the field gaining focus, for example through keyboard
     * navigation.
     */
    private void generateBirthdayListeners(@NonNull final ViewHolder holder) {
        holder.birthday.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Only ACTION_UP is consumed and opens the picker. Down and move events return
                // false, so the EditText still receives them.
                boolean handled = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onBirthdaySelected();
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        holder.birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    onBirthdaySelected();
                }
            }
        });
    }

    /**
     * This fragment is passed as the FormEditTextDialogOpener listener, so onEditTextSelected
     * below is the callback that opens the document-type chooser.
     */
    private void generateDocumentListeners(@NonNull final ViewHolder holder) {
        FormEditTextDialogOpener.createListeners(holder.documentType, this);
    }

    /**
     * Toggling the checkbox pushes the new value into the drawable and the host and animates the
     * invoice section.
     */
    private void generateInvoiceListeners(@NonNull final ViewHolder holder) {
        holder.reuseInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                updateReuseInvoice(isChecked);
            }
        });
    }

    /**
     * Clears any earlier validation error on the field and hides the keyboard before showing the
     * picker.
     */
    private void onBirthdaySelected() {
        if (mViewHolder != null) {
            mViewHolder.birthday.setError(null);
        }
        if (mListener != null) {
            mListener.hideSoftKeyboard();
        }
        createBirthdayDialogIfNeeded();
        if (birthdayDialog != null) {
            birthdayDialog.show();
        }
    }

    /**
     * Limits are computed from the current date when the dialog is created. Example: on a given
     * day in year Y, the maximum becomes that day in Y-18, and after a further -80 years the
     * minimum becomes that day in Y-98. The cal.add calls are cumulative, which is why the second
     * one subtracts only 80.
     */
    private void createBirthdayDialogIfNeeded() {
        if (birthdayDialog == null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            final DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog),
                    getBirthdayDateSetListener(),
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            // If setting either limit throws, the exception is only logged. The dialog is still
            // kept, possibly without one or both limits.
            try {
                // Allowed birthdays: between 98 and 18 years ago
                cal.add(Calendar.YEAR, -18);
                dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                cal.add(Calendar.YEAR, -80);
                dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.toString());
            }
            // The dialog is stored before setCurrentBirthday runs, because that method reads
            // birthdayDialog.
            birthdayDialog = dialog;
            // Set current selected date to dialog
            if (mViewHolder != null && StringUtils.isNotEmpty(mViewHolder.birthday.getText().toString())) {
                setCurrentBirthday();
            }
        }
    }

    /**
     * Moves the picker to the date already shown in the field. Nothing changes when the text
     * cannot be parsed back into a date.
     */
    private void setCurrentBirthday() {
        if (birthdayDialog != null) {
            final Calendar cal = getCurrentCalendar();
            if (cal != null) {
                birthdayDialog.getDatePicker().updateDate(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * Parses the field text with DateUtils.checkoutStringFormat. Returns null when there is no
     * holder or when the parse yields null.
     */
    @Nullable
    private Calendar getCurrentCalendar() {
        if (mViewHolder != null) {
            final String birthdayText = mViewHolder.birthday.getText().toString();
            final Calendar calendar = Calendar.getInstance();
            final Date date = DateUtils.checkoutStringFormat(birthdayText);
            if (date != null) {
                calendar.setTime(date);
                return calendar;
            }
        }
        return null;
    }

    /**
     * DatePicker reports the month as zero-based. The values are passed unchanged to
     * DateUtils.getDate.
     */
    @NonNull
    private DatePickerDialog.OnDateSetListener getBirthdayDateSetListener() {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                onBirthdaySelected(DateUtils.getDate(year, monthOfYear, dayOfMonth));
            }
        };
    }

    /**
     * The model is updated before the field text, and the text is produced with
     * DateUtils.checkoutDateFormat. A null date clears both the model value and the field.
     */
    private void onBirthdaySelected(@Nullable final Date date) {
        updateOwnerBirthday(date);
        if (mViewHolder != null) {
            if (date != null) {
                mViewHolder.birthday.setText(DateUtils.checkoutDateFormat(date));
            } else {
                mViewHolder.birthday.setText(null);
            }
        }
    }

    /**
     * Writes straight into the host's Owner instance, bypassing saveInputs. Nothing is written
     * when the listener, the drawable or its OwnerInformation is null.
     */
    private void updateOwnerBirthday(final Date date) {
        if (mListener != null && mListener.getOwnerInformationDrawer() != null && mListener.getOwnerInformationDrawer().getOwner() != null) {
            mListener.getOwnerInformationDrawer().getOwner().getOwner().setBirthday(date);
        }
    }

    /**
     * Callback from FormEditTextDialogOpener. Button colours are applied after show() because an
     * AlertDialog's buttons only exist once it has been shown.
     */
    @Override
    public void onEditTextSelected() {
        if (mViewHolder != null) {
            mViewHolder.documentType.setError(null);
        }
        if (mListener != null) {
            mListener.hideSoftKeyboard();
        }
        createDocumentTypeDialogIfNeeded();
        if (documentTypeDialog != null) {
            documentTypeDialog.show();
            AlertDialogUtils.setButtonsColors(getContext(), documentTypeDialog);
        }
    }

    /**
     * Builds a new list and a new dialog on every call and replaces documentTypeDialog. The
     * negative button passes a null listener, so it only closes the dialog.
     */
    private void createDocumentTypeDialogIfNeeded() {
        final ListView list = FormEditTextDocumentDialogOpener.createDocumentTypeDialogContent(getActivity());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                onDocumentTypeSelected(position, list);
            }
        });
        documentTypeDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.checkout_owner_information_document_type_dialog_title)
                .setView(list)
                .setNegativeButton(R.string.checkout_dialog_negative, null)
                .create();
    }

    /**
     * The adapter item at the clicked position is cast to String and written into the field. The
     * dialog is dismissed before that happens.
     */
    private void onDocumentTypeSelected(final int position, final ListView list) {
        if (documentTypeDialog != null) {
            documentTypeDialog.dismiss();
        }
        final String type = (String) list.getAdapter().getItem(position);
        if (mViewHolder != null) {
            mViewHolder.documentType.setText(type);
        }
    }

    /**
     * Does nothing when the host has no drawable, including the host notification. Visibility is
     * refreshed with animation because this path is user-driven.
     */
    private void updateReuseInvoice(final boolean reuse) {
        if (getDrawable() != null) {
            getDrawable().setInvoiceReusedFromDelivery(reuse);
            updateInvoiceVisibility(true);
            if (mListener != null) {
                mListener.onReuseInvoiceChecked(reuse);
            }
        }
    }

    /**
     * Fetched from the listener on every call rather than cached, so it always reflects the host's
     * current drawable. It returns null once the fragment is detached.
     */
    @Nullable
    private OwnerInformationDrawable getDrawable() {
        return mListener != null ? mListener.getOwnerInformationDrawer() : null;
    }

    /**
     * The reuse checkbox's own visibility is set before the transition starts, so only the invoice
     * container's change is animated. TransitionManager is used only on KitKat and later.
     */
    private void updateInvoiceVisibility(final boolean animated) {
        if (getDrawable() != null && mViewHolder != null) {
            if (getDrawable().shouldShowReuseInvoiceView()) {
                mViewHolder.reuseInvoice.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.reuseInvoice.setVisibility(View.GONE);
            }
            if (animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mListener != null && mListener.getAnimationRootView() != null) {
                TransitionManager.beginDelayedTransition(mListener.getAnimationRootView());
            }
            if (getDrawable().isInvoiceReusedFromDelivery()) {
                mViewHolder.invoiceContainerView.setVisibility(View.GONE);
            } else {
                mViewHolder.invoiceContainerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters here: the delivery message, owner fields, checkboxes, address and then invoice
     * visibility, without animation. Setting the checkboxes can fire their change listeners when a
     * value differs, which pushes state back into the drawable.
     */
    public void updateInputs() {
        if (getDrawable() != null && getDrawable().getOwner() != null) {
            final OwnerInformation model = getDrawable().getOwner();
            updateDeliveryMessage();
            updateOwnerInputs(model.getOwner());
            updateCheckboxInputs(model);
            updateAddressInputs(model.getAddress());
            updateInvoiceVisibility(false);
        }
    }

    private void updateDeliveryMessage() {
        if (mViewHolder != null && getDrawable() != null) {
            mViewHolder.deliveryView.setText(getDrawable().getDeliveryMessage());
        }
    }

    /**
     * Setting the location text here also fires the location TextWatcher, so the host receives an
     * onSearchLocation call with the stored text.
     */
    private void updateAddressInputs(@NonNull final Address model) {
        if (mViewHolder != null) {
            mViewHolder.autocompleteLocation.setText(model.getLocation());
            mViewHolder.street.setText(model.getStreet());
            mViewHolder.number.setText(model.getNumber());
            mViewHolder.floor.setText(model.getFloor());
            mViewHolder.apartment.setText(model.getApartment());
            mViewHolder.betweenStreet1.setText(model.getBetweenStreet1());
            mViewHolder.betweenStreet2.setText(model.getBetweenStreet2());
            mViewHolder.zipCode.setText(model.getPostalCode());
            mViewHolder.invoicePhoneArea.setText(model.getPhoneArea());
            mViewHolder.invoicePhoneNumber.setText(model.getPhoneNumber());
        }
    }

    /**
     * setChecked on reuseInvoice fires updateReuseInvoice only when the value changes. The terms
     * error view is refreshed explicitly because the terms listener likewise only runs on a
     * change.
     */
    private void updateCheckboxInputs(@NonNull final OwnerInformation model) {
        if (mViewHolder != null) {
            mViewHolder.reuseInvoice.setChecked(model.isInvoiceReusedFromDelivery());
            mViewHolder.termsAndConditions.setChecked(model.isTermsAndConditionsAccepted());
            updateTermsAndConditionsErrorVisibility();
        }
    }

    private void updateTermsAndConditionsErrorVisibility() {
        if (mViewHolder != null) {
            if (getDrawable() != null && getDrawable().shouldShowTermsAndConditionsError()) {
                mViewHolder.termsAndCondsError.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.termsAndCondsError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets both radio buttons independently from the model's isFemale and isMale. The gender
     * colours are refreshed even when the holder is null.
     */
    private void updateOwnerInputs(@NonNull final Owner model) {
        if (mViewHolder != null) {
            mViewHolder.firstName.setText(model.getFirstName());
            mViewHolder.lastName.setText(model.getLastName());
            mViewHolder.email.setText(model.getEmail());
            mViewHolder.phoneArea.setText(model.getPhoneArea());
            mViewHolder.phoneNumber.setText(model.getPhoneNumber());
            mViewHolder.documentType.setText(model.getDocumentType());
            mViewHolder.documentNumber.setText(model.getDocumentNumber());
            mViewHolder.female.setChecked(model.isFemale());
            mViewHolder.male.setChecked(model.isMale());
            mViewHolder.birthday.setText(model.getReadableBirthday());
        }
        updateGenderErrorVisibility();
    }

    /**
     * Copies widget values into the host's current OwnerInformation. It is the counterpart of
     * updateInputs and does nothing without a drawable and owner.
     */
    public void saveInputs() {
        if (getDrawable() != null && getDrawable().getOwner() != null) {
            doSaveInputs(getDrawable().getOwner());
        }
    }

    /**
     * The owner is saved before the address. The checkbox states are read only when the views
     * exist, and the model keeps its earlier values otherwise.
     */
    private void doSaveInputs(@NonNull final OwnerInformation model) {
        saveOwner(model.getOwner());
        if (mViewHolder != null) {
            model.setInvoiceReusedFromDelivery(mViewHolder.reuseInvoice.isChecked());
        }
        saveAddress(model.getAddress());
        if (mViewHolder != null) {
            model.setTermsAndConditionsAccepted(mViewHolder.termsAndConditions.isChecked());
        }
    }

    /**
     * The city comes from the drawable's selected City, not from the location text. Free text that
     * was never picked from the suggestions therefore leaves whatever city the drawable holds.
     */
    private void saveAddress(@NonNull final Address model) {
        if (mViewHolder != null) {
            model.setLocation(mViewHolder.autocompleteLocation.getText().toString());
            if (getDrawable() != null) {
                model.setCity(getDrawable().getSelectedCity());
            }
            model.setStreet(mViewHolder.street.getText().toString());
            model.setNumber(mViewHolder.number.getText().toString());
            model.setFloor(mViewHolder.floor.getText().toString());
            model.setApartment(mViewHolder.apartment.getText().toString());
            model.setBetweenStreet1(mViewHolder.betweenStreet1.getText().toString());
            model.setBetweenStreet2(mViewHolder.betweenStreet2.getText().toString());
            model.setZipCode(mViewHolder.zipCode.getText().toString());
            model.setPhoneArea(mViewHolder.invoicePhoneArea.getText().toString());
            model.setPhoneNumber(mViewHolder.invoicePhoneNumber.getText().toString());
        }
    }

    /**
     * Passes both radio states to setGender. Neither, one or both may be checked, and the model
     * decides how to interpret them.
     */
    private void saveOwner(@NonNull final Owner model) {
        if (mViewHolder != null) {
            model.setFirstName(mViewHolder.firstName.getText().toString());
            model.setLastName(mViewHolder.lastName.getText().toString());
            model.setEmail(mViewHolder.email.getText().toString());
            model.setPhoneArea(mViewHolder.phoneArea.getText().toString());
            model.setPhoneNumber(mViewHolder.phoneNumber.getText().toString());
            model.setDocumentType(mViewHolder.documentType.getText().toString());
            model.setDocumentNumber(mViewHolder.documentNumber.getText().toString());
            model.setGender(mViewHolder.female.isChecked(), mViewHolder.male.isChecked());
        }
    }

    /**
     * The host context must implement the listener interface. Otherwise a new ClassCastException
     * is thrown whose message names the context and the required interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnBuyerInformationDetailFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement " + OnBuyerInformationDetailFragmentInteractionListener.class.toString());
        }
    }

    /**
     * Clearing the reference turns every later host callback into a no-op, because each call site
     * checks mListener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Adds validators in the order owner, invoice, then terms. Nothing is added when the view has
     * not been created.
     */
    @Override
    public void updateFormValidator(@NonNull final FormValidator validator) {
        if (mViewHolder != null) {
            updateOwnerFormValidator(validator, mViewHolder);
            updateInvoiceFormValidator(validator, mViewHolder);
            updateTermsAndConditionsValidator(validator);
        }
    }

    /**
     * Wraps each City for display, replaces the adapter's elements and refreshes it. The location
     * progress bar is hidden whether or not the adapter exists.
     */
    public void citiesRetrieved(final List<City> cities) {
        if (mAutocompleteLocationAdapter != null) {
            final List<CityAutocompleteDrawer> autocompleteCities = new ArrayList<>();
            for (final City city : CollectionUtils.safeIterable(cities)) {
                autocompleteCities.add(new CityAutocompleteDrawer(city));
            }
            mAutocompleteLocationAdapter.setElements(autocompleteCities);
            mAutocompleteLocationAdapter.notifyDataSetChanged();
        }
        if (mViewHolder != null) {
            mViewHolder.pbLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Contract the host activity must fulfil. It supplies the model drawable and the animation
     * root, and receives form events such as city search, city selection and terms requests.
     */
    public interface OnBuyerInformationDetailFragmentInteractionListener {
        void onFormLoaded();

        @Nullable
        OwnerInformationDrawable getOwnerInformationDrawer();

        void hideSoftKeyboard();

        void onReuseInvoiceChecked(boolean reuse);

        void onOpenTermsAndConditionsRequested();

        @Nullable
        ViewGroup getAnimationRootView();

        void onSearchLocation(@Nullable String searchLocationString);

        void onCitySelected(@NonNull City city);
    }

    /**
     * When the reuse checkbox is offered, the address and invoice-phone fields get not-empty
     * checks conditioned on reuseInvoice, and the phone validator also receives that checkbox.
     * Otherwise location, street, number and zip code are required outright and only the phone
     * validator checks the invoice phone. Both paths add the city selection check.
     */
    private void updateInvoiceFormValidator(@NonNull final FormValidator validator, @NonNull final ViewHolder holder) {
        if (getDrawable() != null && getDrawable().shouldShowReuseInvoiceView()) {
            FormValidatorUtils.addConditionalNotEmptyValidator(getContext(), validator, holder.reuseInvoice, holder.locationLayout);
            FormValidatorUtils.addConditionalNotEmptyValidator(getContext(), validator, holder.reuseInvoice, holder.streetLayout);
            FormValidatorUtils.addConditionalNotEmptyValidator(getContext(), validator, holder.reuseInvoice, holder.numberLayout);
            FormValidatorUtils.addConditionalNotEmptyValidator(getContext(), validator, holder.reuseInvoice, holder.zipCodeLayout);
            FormValidatorUtils.addConditionalNotEmptyValidator(getContext(), validator, holder.reuseInvoice, holder.invoicePhoneAreaLayout);
            FormValidatorUtils.addConditionalNotEmptyValidator(getContext(), validator, holder.reuseInvoice, holder.invoicePhoneNumberLayout);
            validator.addValidates(new PelleniaPhoneValidator(getContext(), holder.invoicePhoneArea, holder.invoicePhoneNumber, holder.reuseInvoice));
        } else {
            FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.locationLayout);
            FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.streetLayout);
            FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.numberLayout);
            FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.zipCodeLayout);
            validator.addValidates(new PelleniaPhoneValidator(getContext(), holder.invoicePhoneArea, holder.invoicePhoneNumber));
        }
        addAutocompleteValidation(validator, holder);
    }

    /**
     * Validity depends on a picked city, not on the location text.
     */
    private void addAutocompleteValidation(@NonNull final FormValidator validator, @NonNull final ViewHolder holder) {
        validator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                final boolean valid = validate();
                updateErrorViews(valid);
                return valid;
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.autocompleteLocation : null;
            }

            private void updateErrorViews(final boolean valid) {
                if (mViewHolder != null) {
                    if (valid) {
                        EditTextUtils.removeErrorLine(getContext(), mViewHolder.autocompleteLocation);
                    } else {
                        EditTextUtils.showErrorLine(getContext(), mViewHolder.autocompleteLocation);
                    }
                }
            }

            // Example: reuse offered and checked, result valid. Reuse offered, unchecked and no
            // selected city, result invalid. Reuse not offered, valid only with a selected city. A
            // null drawable is always invalid.
            private boolean validate() {
                boolean valid = false;
                if (getDrawable() != null && getDrawable().shouldShowReuseInvoiceView()) {
                    if (holder.reuseInvoice.isChecked() || getDrawable().getSelectedCity() != null) {
                        valid = true;
                    }
                } else if (getDrawable() != null && getDrawable().getSelectedCity() != null) {
                    valid = true;
                }
                return valid;
            }
        });
    }

    /**
     * Fails whenever the view is missing or the box is unchecked. The result is also stored as the
     * drawable's terms error flag and shown at once.
     */
    private void updateTermsAndConditionsValidator(@NonNull final FormValidator validator) {
        validator.addValidates(new AbstractValidate() {
            @Override
            public boolean isValid() {
                boolean isValid = mViewHolder != null && mViewHolder.termsAndConditions.isChecked();
                if (getDrawable() != null) {
                    getDrawable().setShowTermsAndConditionsError(!isValid);
                    updateTermsAndConditionsErrorVisibility();
                }
                return isValid;
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.termsAndConditions : null;
            }
        });
    }

    /**
     * Covers the owner section: required names, email format, the owner phone pair, document type
     * and number, a gender choice and a non-empty birthday.
     */
    private void updateOwnerFormValidator(@NonNull final FormValidator validator, @NonNull final ViewHolder holder) {
        FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.firstNameLayout);
        FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.lastNameLayout);
        FormValidatorUtils.addEmailValidator(getContext(), validator, holder.emailLayout);
        validator.addValidates(new PelleniaPhoneValidator(getContext(), holder.phoneArea, holder.phoneNumber));
        FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.documentTypeLayout);
        FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.documentNumberLayout);
        validator.addValidates(createGenderValidate());
        FormValidatorUtils.addNotEmptyValidator(getContext(), validator, holder.birthdayLayout);
    }

    /**
     * Unlike the terms check, this passes when the holder is null. Otherwise at least one radio
     * button must be checked, and the outcome is stored as the gender error flag.
     */
    private AbstractValidate createGenderValidate() {
        return new AbstractValidate() {
            @Override
            public boolean isValid() {
                boolean isValid = mViewHolder == null || mViewHolder.female.isChecked() || mViewHolder.male.isChecked();
                if (getDrawable() != null) {
                    getDrawable().setShowGenderError(!isValid);
                }
                updateGenderErrorVisibility();
                return isValid;
            }

            @Nullable
            @Override
            public View getSourceView() {
                return mViewHolder != null ? mViewHolder.genderGroup : null;
            }
        };
    }

    /**
     * Gender errors are shown by turning both radio labels red80 instead of using an error text
     * view. The labels go back to grey100 when there is no error or no drawable.
     */
    private void updateGenderErrorVisibility() {
        if (mViewHolder != null) {
            if (getDrawable() != null && getDrawable().shouldShowGenderError()) {
                mViewHolder.male.setTextColor(ContextCompat.getColor(getContext(), R.color.red80));
                mViewHolder.female.setTextColor(ContextCompat.getColor(getContext(), R.color.red80));
            } else {
                mViewHolder.male.setTextColor(ContextCompat.getColor(getContext(), R.color.grey100));
                mViewHolder.female.setTextColor(ContextCompat.getColor(getContext(), R.color.grey100));
            }
        }
    }

    /**
     * Looks up every form widget once from the inflated root. Each Layout field wraps the EditText
     * of the same name and is what the not-empty validators receive.
     */
    private class ViewHolder {

        private final EditText firstName;

        private final EditText lastName;

        private final EditText email;

        private final EditText phoneArea;

        private final EditText phoneNumber;

        private final EditText documentType;

        private final EditText documentNumber;

        private final RadioButton female;

        private final RadioButton male;

        /**
         * Container of the two radio buttons. It is reported as the gender validator's source
         * view.
         */
        private final View genderGroup;

        private final EditText birthday;

        private final CheckBox reuseInvoice;

        private final CheckBox termsAndConditions;

        private final LinearLayout termsAndCondsLink;

        private final View termsAndCondsError;

        private final ClearableAutoCompleteTextView autocompleteLocation;

        private final EditText street;

        private final EditText number;

        private final EditText floor;

        private final EditText apartment;

        private final EditText betweenStreet1;

        private final EditText betweenStreet2;

        private final EditText zipCode;

        private final EditText invoicePhoneArea;

        private final EditText invoicePhoneNumber;

        /**
         * Holds the invoice address fields and is hidden while the invoice is reused from
         * delivery.
         */
        private final View invoiceContainerView;

        private final TextInputLayout locationLayout;

        private final TextInputLayout streetLayout;

        private final TextInputLayout numberLayout;

        private final TextInputLayout zipCodeLayout;

        private final TextInputLayout invoicePhoneAreaLayout;

        private final TextInputLayout invoicePhoneNumberLayout;

        private final TextInputLayout firstNameLayout;

        private final TextInputLayout lastNameLayout;

        private final TextInputLayout emailLayout;

        private final TextInputLayout documentTypeLayout;

        private final TextInputLayout documentNumberLayout;

        private final TextInputLayout birthdayLayout;

        private final TextView deliveryView;

        /**
         * Visible while a city search is pending: shown on non-empty location text and hidden by
         * citiesRetrieved or when the text is cleared.
         */
        private final ProgressBar pbLocation;

        public ViewHolder(@NonNull View root) {
            firstName = (EditText) root.findViewById(R.id.etCardOwnerFirstName);
            lastName = (EditText) root.findViewById(R.id.etCardOwnerLastName);
            email = (EditText) root.findViewById(R.id.etCardOwnerEmail);
            phoneArea = (EditText) root.findViewById(R.id.etCardOwnerPhoneArea);
            phoneNumber = (EditText) root.findViewById(R.id.etCardOwnerPhoneNumber);
            documentType = (EditText) root.findViewById(R.id.etCardOwnerDocumentType);
            documentNumber = (EditText) root.findViewById(R.id.etCardOwnerDocumentNumber);
            female = (RadioButton) root.findViewById(R.id.rbFemale);
            male = (RadioButton) root.findViewById(R.id.rbMale);
            genderGroup = root.findViewById(R.id.rgGroup);
            birthday = (EditText) root.findViewById(R.id.etCardOwnerBirthday);
            reuseInvoice = (CheckBox) root.findViewById(R.id.cbReuseInvoice);
            termsAndConditions = (CheckBox) root.findViewById(R.id.cbTermsAndConds);
            termsAndCondsLink = (LinearLayout) root.findViewById(R.id.llTermsAndConds);
            termsAndCondsError = root.findViewById(R.id.tvTermsAndCondsError);
            autocompleteLocation = (ClearableAutoCompleteTextView) root.findViewById(R.id.actvAddressLocation);
            street = (EditText) root.findViewById(R.id.etAddressStreet);
            number = (EditText) root.findViewById(R.id.etAddressNumber);
            floor = (EditText) root.findViewById(R.id.etAddressFloor);
            apartment = (EditText) root.findViewById(R.id.etAddressApartment);
            betweenStreet1 = (EditText) root.findViewById(R.id.etAddressBtwStreet1);
            betweenStreet2 = (EditText) root.findViewById(R.id.etAddressBtwStreet2);
            zipCode = (EditText) root.findViewById(R.id.etAddressZipCode);
            invoicePhoneArea = (EditText) root.findViewById(R.id.etPhoneArea);
            invoicePhoneNumber = (EditText) root.findViewById(R.id.etPhoneNumber);
            invoiceContainerView = root.findViewById(R.id.llInvoiceContainer);
            locationLayout = (TextInputLayout) root.findViewById(R.id.etAddressLocationLayout);
            streetLayout = (TextInputLayout) root.findViewById(R.id.etAddressStreetLayout);
            numberLayout = (TextInputLayout) root.findViewById(R.id.etAddressNumberLayout);
            zipCodeLayout = (TextInputLayout) root.findViewById(R.id.etAddressZipCodeLayout);
            invoicePhoneAreaLayout = (TextInputLayout) root.findViewById(R.id.etPhoneAreaLayout);
            invoicePhoneNumberLayout = (TextInputLayout) root.findViewById(R.id.etPhoneNumberLayout);
            firstNameLayout = (TextInputLayout) root.findViewById(R.id.etCardOwnerFirstNameLayout);
            lastNameLayout = (TextInputLayout) root.findViewById(R.id.etCardOwnerLastNameLayout);
            emailLayout = (TextInputLayout) root.findViewById(R.id.etCardOwnerEmailLayout);
            documentTypeLayout = (TextInputLayout) root.findViewById(R.id.etCardOwnerDocumentTypeLayout);
            documentNumberLayout = (TextInputLayout) root.findViewById(R.id.etCardOwnerDocumentNumberLayout);
            birthdayLayout = (TextInputLayout) root.findViewById(R.id.etCardOwnerBirthdayLayout);
            deliveryView = (TextView) root.findViewById(R.id.tvDeliveryMessage);
            pbLocation = (ProgressBar) root.findViewById(R.id.pbLocation);
        }
    }

    /**
     * Lets the host reach the reuse checkbox. Returns null before onCreateView has run.
     */
    @Nullable
    public View getReuseInvoiceView() {
        return mViewHolder != null ? mViewHolder.reuseInvoice : null;
    }
}

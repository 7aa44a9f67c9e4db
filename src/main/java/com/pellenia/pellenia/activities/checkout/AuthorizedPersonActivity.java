/*
 * Edits one authorized person (first name, last name, document type and number) and hands it back
 * to the calling screen through setResult. onCreate builds the view holder, wires the
 * document-type picker and the buttons, and loads the person from saved state, the intent extra,
 * or a new empty instance. It then copies the person into the inputs and registers not-empty
 * validators. The model is written back from the EditTexts only in updateAuthorizedPerson, which
 * runs when instance state is saved and when a valid form is finished. In edit mode the continue
 * button gives way to a remove button and a done menu action.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.ChildActivity;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.external.validator.custom.FormValidatorUtils;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.Document;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.checkout.FormEditTextDialogOpener;
import com.pellenia.pellenia.utils.checkout.FormEditTextDocumentDialogOpener;

public class AuthorizedPersonActivity extends ChildActivity implements FormEditTextDialogOpener.FormEditTextDialogOpenerListener {

    /**
     * Result code for the remove path; 1 equals Activity.RESULT_FIRST_USER, so it cannot be
     * confused with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_DELETE = 1;

    /**
     * One key serves three uses: the incoming intent extra, the result extra sent back, and the
     * saved-state parcelable.
     */
    public static final String EXTRA_AUTH_PERSON = "EXTRA_AUTH_PERSON";
    public static final String EXTRA_SHOW_AS_EDIT_MODE = "EXTRA_SHOW_AS_EDIT_MODE";

    @Nullable
    private ViewHolder mViewHolder;
    @Nullable
    private AuthorizedPerson mPerson;
    @Nullable
    private FormValidator mValidator;
    /**
     * Set by showEditModeIfNeeded at the end of onCreate; onCreateOptionsMenu reads it to choose
     * whether to inflate the done menu.
     */
    private boolean mEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_authorized_person);

        setTitle(R.string.checkout_add_authorized_person_title);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ViewHolder field initializers call findViewById, so it must be built after
        // setContentView or every view reference would be null.
        mViewHolder = new ViewHolder();

        // Order matters: listeners need the holder, createModel must precede updateInputs, and
        // validators are attached to the layouts once the inputs are filled.
        generateDocumentListeners();
        createListeners();
        createModel(savedInstanceState);
        updateInputs();
        updateValidators();
        showEditModeIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the typed text into the model first, so unsubmitted edits survive recreation;
        // createModel prefers this bundle over the intent extra.
        if (mPerson != null) {
            updateAuthorizedPerson(mPerson);
        }

        outState.putParcelable(EXTRA_AUTH_PERSON, mPerson);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // The done menu is only inflated in edit mode; its action_done item follows the same
        // validation path as the continue button.
        if (mEditMode) {
            getMenuInflater().inflate(R.menu.menu_checkout, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == R.id.action_done) {
            onFinishActivityWithPerson();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showEditModeIfNeeded() {
        // An absent extra means false, which shows continue and hides remove.
        mEditMode = getIntent().getBooleanExtra(EXTRA_SHOW_AS_EDIT_MODE, false);
        if (mViewHolder != null) {
            mViewHolder.continueButton.setVisibility(mEditMode ? View.GONE : View.VISIBLE);
            mViewHolder.removeButton.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        }
    }

    private void createModel(Bundle savedInstanceState) {
        // Source priority: saved state first, then the intent extra, then a new empty person.
        if (savedInstanceState != null) {
            mPerson = savedInstanceState.getParcelable(EXTRA_AUTH_PERSON);
        } else {
            AuthorizedPerson person = getIntent().getParcelableExtra(EXTRA_AUTH_PERSON);
            if (person != null) {
                mPerson = person;
            } else {
                mPerson = new AuthorizedPerson();
            }
        }
        mValidator = new FormValidator();
    }

    private void updateValidators() {
        if (mValidator != null && mViewHolder != null) {
            // Clears earlier validators so repeated calls do not stack duplicates; validate() then
            // passes only when all four fields are non-empty.
            mValidator.removeAllValidates();
            FormValidatorUtils.addNotEmptyValidator(this, mValidator, mViewHolder.firstNameLayout);
            FormValidatorUtils.addNotEmptyValidator(this, mValidator, mViewHolder.lastNameLayout);
            FormValidatorUtils.addNotEmptyValidator(this, mValidator, mViewHolder.documentTypeLayout);
            FormValidatorUtils.addNotEmptyValidator(this, mValidator, mViewHolder.documentNumberLayout);
        }
    }

    private void updateInputs() {
        if (mPerson != null) {
            updateNameInputs(mPerson);
            updateDocumentInputs(mPerson);
        }
    }

    private void updateDocumentInputs(@NonNull AuthorizedPerson person) {
        // With no document on the person, the document inputs keep whatever text the layout gives
        // them.
        if (person.getDocument() != null) {
            Document document = person.getDocument();
            if (mViewHolder != null) {
                mViewHolder.documentType.setText(document.getType());
                mViewHolder.documentNumber.setText(document.getNumber());
            }
        }
    }

    private void updateNameInputs(@NonNull AuthorizedPerson person) {
        if (mViewHolder != null) {
            mViewHolder.firstName.setText(person.getFirstName());
            mViewHolder.lastName.setText(person.getLastName());
        }
    }

    private void generateDocumentListeners() {
        if (mViewHolder != null) {
            // Only the document type field gets the opener, with this activity as listener; its
            // onEditTextSelected opens the picker instead of the keyboard.
            FormEditTextDocumentDialogOpener.createListeners(mViewHolder.documentType, this);
        }
    }

    @Override
    public void onEditTextSelected() {
        if (mViewHolder != null) {
            mViewHolder.documentType.setError(null);
        }

        hideSoftKeyboard();
        createDocumentTypeDialogIfNeeded();
        if (mViewHolder != null && mViewHolder.documentTypeDialog != null) {
            mViewHolder.documentTypeDialog.show();
            AlertDialogUtils.setButtonsColors(this, mViewHolder.documentTypeDialog);
        }
    }

    /**
     * Builds a new ListView and dialog on every call, replacing any dialog held before; item
     * clicks route to onDocumentTypeSelected.
     */
    private void createDocumentTypeDialogIfNeeded() {
        final ListView listView = FormEditTextDocumentDialogOpener.createDocumentTypeDialogContent(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onDocumentTypeSelected(position, listView);
            }
        });

        if (mViewHolder != null) {
            mViewHolder.documentTypeDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.checkout_owner_information_document_type_dialog_title)
                    .setView(listView)
                    .setNegativeButton(R.string.checkout_dialog_negative, null)
                    .create();
        }
    }

    /**
     * Dismisses the picker, then writes the adapter item at the clicked position into the field,
     * casting it to String; the model only sees it on save or finish.
     */
    private void onDocumentTypeSelected(int position, ListView listView) {
        if (mViewHolder != null && mViewHolder.documentTypeDialog != null) {
            mViewHolder.documentTypeDialog.dismiss();
        }

        if (mViewHolder != null) {
            String documentType = (String) listView.getAdapter().getItem(position);
            mViewHolder.documentType.setText(documentType);
        }
    }

    private void createListeners() {
        if (mViewHolder != null) {
            mViewHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinishActivityWithPerson();
                }
            });

            mViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinishActivityWithoutPerson();
                }
            });
        }
    }

    /**
     * Returns RESULT_DELETE without copying the inputs, so the caller gets the person as loaded or
     * as last synced in onSaveInstanceState.
     */
    private void onFinishActivityWithoutPerson() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_AUTH_PERSON, mPerson);
        data.putExtras(bundle);
        setResult(RESULT_DELETE, data);
        finish();
    }

    private void onFinishActivityWithPerson() {
        // A failed validation leaves the screen open so the layouts can show their errors;
        // mValidator is set in createModel during onCreate.
        if (mValidator != null && mValidator.validate()) {
            doFinishActivityWithPerson();
        }
    }

    /**
     * Copies the inputs into mPerson, then returns it with RESULT_OK and closes.
     */
    private void doFinishActivityWithPerson() {
        if (mPerson != null) {
            updateAuthorizedPerson(mPerson);

            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_AUTH_PERSON, mPerson);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Every field is stored as the EditText's string, so an empty input becomes an empty string
     * rather than null.
     */
    private void updateAuthorizedPerson(@NonNull AuthorizedPerson person) {
        if (mViewHolder != null) {
            person.setFirstName(mViewHolder.firstName.getText().toString());
            person.setLastName(mViewHolder.lastName.getText().toString());

            person.setDocumentType(mViewHolder.documentType.getText().toString());
            person.setDocumentNumber(mViewHolder.documentNumber.getText().toString());
        }
    }

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "CheckoutAuthorizedPerson";
    }

    /**
     * Built inside the activity, so each field resolves through the activity's findViewById at
     * construction time.
     */
    private class ViewHolder {
        private final EditText firstName = (EditText) findViewById(R.id.etAuthorizedFirstName);
        private final EditText lastName = (EditText) findViewById(R.id.etAuthorizedLastName);
        private final EditText documentType = (EditText) findViewById(R.id.etDocumentType);
        private final EditText documentNumber = (EditText) findViewById(R.id.etDocumentNumber);

        private final TextInputLayout firstNameLayout = (TextInputLayout) findViewById(R.id.etAuthorizedFirstNameLayout);
        private final TextInputLayout lastNameLayout = (TextInputLayout) findViewById(R.id.etAuthorizedLastNameLayout);
        private final TextInputLayout documentTypeLayout = (TextInputLayout) findViewById(R.id.etDocumentTypeLayout);
        private final TextInputLayout documentNumberLayout = (TextInputLayout) findViewById(R.id.etDocumentNumberLayout);

        private final Button continueButton = (Button) findViewById(R.id.bContinue);
        private final Button removeButton = (Button) findViewById(R.id.bRemove);

        /**
         * Replaced each time the picker opens; onDocumentTypeSelected dismisses whichever one is
         * current.
         */
        @Nullable
        private AlertDialog documentTypeDialog;
    }

}

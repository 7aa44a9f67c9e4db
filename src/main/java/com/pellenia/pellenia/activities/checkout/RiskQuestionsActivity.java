/*
 * Runs an optional questionnaire for one sale, then always ends by opening ThanksActivity with the
 * same sale id and checkout form it was launched with. A missing sale id, an empty or failed
 * fetch, a confirmed back press, a Continue with nothing chosen, and a finished post all lead
 * there. The questions are fetched through CartService and each one becomes an input row;
 * selecting a row opens a dialog of that question's options. Each chosen option is stored in
 * mAnswers under its question id, and Continue posts those answers.
 */
package com.pellenia.pellenia.activities.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.activities.ChildActivity;
import com.pellenia.pellenia.models.AppPreferences;
import com.pellenia.pellenia.models.TrackingEvent;
import com.pellenia.pellenia.models.checkout.form.CheckoutForm;
import com.pellenia.pellenia.models.checkout.form.RiskAnswer;
import com.pellenia.pellenia.models.checkout.network.RiskAnswerContainer;
import com.pellenia.pellenia.models.checkout.network.RiskQuestion;
import com.pellenia.pellenia.models.checkout.network.RiskQuestionContainer;
import com.pellenia.pellenia.models.checkout.network.RiskQuestionOption;
import com.pellenia.pellenia.network.ServiceCallback;
import com.pellenia.pellenia.network.ServiceErrorType;
import com.pellenia.pellenia.network.checkout.CartService;
import com.pellenia.pellenia.utils.AlertDialogUtils;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.checkout.FormEditTextDialogOpener;
import com.pellenia.pellenia.utils.checkout.FormEditTextRiskQuestionsDialogOpener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RiskQuestionsActivity extends ChildActivity {

    private static final String LOG_TAG = "RiskQuestionsActivity";

    /**
     * getLongExtra returns this when EXTRA_SALE_ID is absent, which onCreate treats as having no
     * sale to ask about.
     */
    private static final long INVALID_SALE_ID = -1;

    /**
     * These keys are used both to read this screen's inputs and to forward the same values to
     * ThanksActivity.
     */
    public static final String EXTRA_CHECKOUT = "EXTRA_CHECKOUT";
    public static final String EXTRA_SALE_ID = "EXTRA_SALE_ID";

    private LinearLayout mLlQuestions;
    private Button mContinueButton;
    private long mSaleId;
    /**
     * Keyed by question id, so picking another option for the same question replaces the earlier
     * answer. Its size is the number of questions answered, not the number of picks.
     */
    private Map<String,RiskAnswer> mAnswers;
    /**
     * Assigned only when the fetch returns at least one question; the Continue handler reads its
     * size as the total for tracking.
     */
    private RiskQuestionContainer mQuestion;
    private CheckoutForm mCheckoutForm;

    private CartService mCartService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_risk_questions);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the Up arrow, so the back key, which asks for confirmation, is the way out.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        Intent intent = getIntent();
        mSaleId = intent.getLongExtra(EXTRA_SALE_ID, INVALID_SALE_ID);
        mCheckoutForm = intent.getParcelableExtra(EXTRA_CHECKOUT);
        mLlQuestions = (LinearLayout) findViewById(R.id.llQuestions);
        mContinueButton = (Button) findViewById(R.id.bContinue);

        // Created before the branch so the Continue handler and the option dialogs always have a
        // map to use.
        mAnswers = new HashMap<>();

        // Without a sale id nothing can be fetched or posted, so the screen goes straight on; in
        // that branch mCartService stays null and no Continue listener is set.
        if(mSaleId == INVALID_SALE_ID) {
            Logger.e(LOG_TAG, "EXTRA_SALE_ID is invalid");
            showThanksActivity();
        } else {
            mCartService = new CartService(this, AppPreferences.getBaseServiceUrl(this));
            loadQuestions();
            createListeners();
        }


    }

    @Override
    public void onBackPressed() {
        // Confirming goes on without posting, so any options already picked are dropped; the
        // negative button has no listener and only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.checkout_risk_alert_title)
                .setPositiveButton(R.string.checkout_risk_alert_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showThanksActivity();
                    }
                })
                .setNegativeButton(R.string.checkout_risk_alert_negative, null)
                .create();
        dialog.show();
        AlertDialogUtils.setButtonsColors(this, dialog);
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.title_activity_checkout_risk_questions_subtitle);
    }

    @Override
    protected void onDestroy() {
        // Stops the service before the superclass teardown.
        safeStop(mCartService);
        super.onDestroy();
    }

    @Override
    @NonNull
    protected String getTrackingScreenName() {
        return "RiskQuestions";
    }

    private void loadQuestions() {
        // The loading view stays up until the callback either shows the content or moves on.
        showLoadingContentView();
        mCartService.getQuestions(mSaleId, new ServiceCallback<RiskQuestionContainer>() {

            @Override
            public void onSuccess(RiskQuestionContainer question) {
                // An empty container counts as nothing to ask and is handled like a failure.
                if(question.getQuestionsSize() > 0){
                    mQuestion = question;
                    showQuestions();
                    showContentView();
                } else {
                    Logger.e(LOG_TAG, "Risk Questions was requested but no questions were received.");
                    showThanksActivity();
                }
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String message) {
                Logger.e(LOG_TAG, "getQuestions onFailure");
                showThanksActivity();
            }
        });
    }

    private void showQuestions() {

        // One row per question, in the order the container returns them.
        for (final RiskQuestion question : CollectionUtils.safeIterable(mQuestion.getQuestions())) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with the parent for layout params but not attached; it is added explicitly
            // once its hint and listener are set.
            View inflatedLayout = inflater.inflate(R.layout.checkout_risk_questions_item, mLlQuestions, false);

            TextInputLayout tilRiskQuestion = (TextInputLayout)inflatedLayout.findViewById(R.id.tilRiskQuestion);
            tilRiskQuestion.setHint(question.getQuestion());

            final EditText etRiskQuestion = (EditText)inflatedLayout.findViewById(R.id.etRiskQuestion);


            // The row's own question and field are captured as finals, so each row's listener
            // opens the dialog for its own question.
            FormEditTextRiskQuestionsDialogOpener.createListeners(etRiskQuestion, new FormEditTextDialogOpener.FormEditTextDialogOpenerListener() {
                @Override
                public void onEditTextSelected() {
                    onQuestionSelected(question, etRiskQuestion);
                }
            });


            mLlQuestions.addView(inflatedLayout);
        }
    }

    /**
     * Shows the question's options as a list in a dialog. Tapping one fills the field, closes the
     * dialog and records the answer; Cancel leaves any earlier answer in place.
     */
    private void onQuestionSelected(final RiskQuestion question,final EditText editText){
        final ListView list = FormEditTextRiskQuestionsDialogOpener.createRiskQuestionDialogContent(this, question);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(question.getQuestion())
                .setView(list)
                .setNegativeButton(R.string.checkout_dialog_negative, null)
                .create();

        // Set after create() so the click handler can dismiss this same dialog.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RiskQuestionOption option = (RiskQuestionOption) list.getAdapter().getItem(position);
                editText.setText(option.getOption());
                dialog.dismiss();


                // Pairs the chosen option id with its question id. If question "q1" is answered
                // twice, the map keeps one entry for "q1", holding the second choice.
                RiskAnswer answer = new RiskAnswer(option.getId(), question.getId());

                mAnswers.put(question.getId(), answer);
            }
        });

        dialog.show();
        AlertDialogUtils.setButtonsColors(this, dialog);

    }

    private void createListeners() {
        if(mContinueButton != null){
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no answers nothing is posted. Otherwise the tracked label is answered
                    // over total; 2 of 3 questions gives "2/3".
                    if(mAnswers.size()>0){
                        trackEvent(new TrackingEvent("Veraz", "QuestionsAnswered", mAnswers.size()+"/"+mQuestion.getQuestionsSize()));
                        postAnswers(mAnswers);
                    } else {
                        showThanksActivity();
                    }

                }
            });
        }
    }

    private void postAnswers(final Map<String,RiskAnswer> answers){
        showLoadingContentView();
        // The answers go out in the map's iteration order, not in question order.
        RiskAnswerContainer riskAnswerContainer = new RiskAnswerContainer(new ArrayList<>(answers.values()));
        // Both outcomes lead on to ThanksActivity; a failure is only logged.
        mCartService.postAnswers(mSaleId, riskAnswerContainer, new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void successObject) {
                showThanksActivity();
            }

            @Override
            public void onFailure(@NonNull ServiceErrorType type, String errorObject) {
                Logger.e(LOG_TAG, "postAnswers onFailure");
                showThanksActivity();
            }
        });
    }

    /**
     * Starts ThanksActivity with the sale id and checkout form this screen received; this activity
     * does not finish itself here.
     */
    private void showThanksActivity() {
        Intent i = new Intent(this, ThanksActivity.class);
        i.putExtra(EXTRA_SALE_ID, mSaleId);
        i.putExtra(EXTRA_CHECKOUT, mCheckoutForm);
        startActivity(i);
    }

}

/*
 * Builds the answer list for a risk-question dialog. It inflates the shared checkout list layout
 * and attaches an InputDialogAdapter that labels each RiskQuestionOption with its option text.
 */
package com.pellenia.pellenia.utils.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.checkout.InputDialogAdapter;
import com.pellenia.pellenia.models.checkout.network.RiskQuestion;
import com.pellenia.pellenia.models.checkout.network.RiskQuestionOption;

import java.util.List;

public class FormEditTextRiskQuestionsDialogOpener extends FormEditTextDialogOpener {

    @NonNull
    public static ListView createRiskQuestionDialogContent(@NonNull Context context, RiskQuestion riskQuestion) {
        // riskQuestion must be non-null even though it is not annotated, and only its options are
        // used.
        return createRiskQuestionContent(context, riskQuestion.getOptions());
    }

    @NonNull
    private static ListView createRiskQuestionContent(@NonNull Context context, List<RiskQuestionOption> riskQuestionOptions) {
        ListView lv = (ListView) LayoutInflater.from(context).inflate(R.layout.checkout_list_dialog_input, null);
        lv.setAdapter(new InputDialogAdapter<RiskQuestionOption>(context, riskQuestionOptions) {
            @Override
            public String getItemDescription(RiskQuestionOption item) {
                // The option text is the label; items with equal text look alike in the list.
                return item.getOption();
            }
        });
        return lv;
    }
}

/*
 * Wraps a list of risk answers set once in the constructor; getAnswers returns that same list
 * reference, which may be null.
 */
package com.pellenia.pellenia.models.checkout.network;

import com.pellenia.pellenia.models.checkout.form.RiskAnswer;

import java.util.List;

public class RiskAnswerContainer {
    private List<RiskAnswer> answers;

    public RiskAnswerContainer(List<RiskAnswer> answers) {
        this.answers = answers;
    }

    public List<RiskAnswer> getAnswers() {
        return answers;
    }
}

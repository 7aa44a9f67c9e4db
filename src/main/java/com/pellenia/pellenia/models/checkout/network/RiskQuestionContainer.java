/*
 * Holds a session id with its list of risk questions; the questions getter is annotated non-null
 * and the count is taken through it.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class RiskQuestionContainer {

    @Nullable
    private String sessionId;
    @Nullable
    private List<RiskQuestion> questions;

    public RiskQuestionContainer(@Nullable String sessionId, @Nullable List<RiskQuestion> questions) {
        this.sessionId = sessionId;
        this.questions = questions;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @NonNull
    public List<RiskQuestion> getQuestions() {
        return CollectionUtils.safeList(questions);
    }

    /**
     * Counts through getQuestions rather than the field, so it does not read a possibly null list
     * directly.
     */
    public int getQuestionsSize() {
        return getQuestions().size();
    }
}

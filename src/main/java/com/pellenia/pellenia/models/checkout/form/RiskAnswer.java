/*
 * Immutable pair linking an answer id to its question id. Both values are fixed at construction
 * and can only be read afterwards.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.support.annotation.NonNull;

public class RiskAnswer {

    private final @NonNull String answerId;
    private final @NonNull String questionId;

    public RiskAnswer(@NonNull String answerId, @NonNull String questionId) {
        this.answerId = answerId;
        this.questionId = questionId;
    }

    public @NonNull String getAnswerId() {
        return answerId;
    }

    public @NonNull String getQuestionId() {
        return questionId;
    }
}

/*
 * Read-only model of one identity question. getOptions passes the options through safeList, so the
 * screen showing the question always gets a list to draw its answer choices from.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

/**
 * An identity validation question and the options to answer it with.
 */
public class RiskQuestion {

    @Nullable
    private String id;
    @Nullable
    private String question;
    @Nullable
    private List<RiskQuestionOption> options;

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getQuestion() {
        return question;
    }

    @NonNull
    public List<RiskQuestionOption> getOptions() {
        return CollectionUtils.safeList(options);
    }
}

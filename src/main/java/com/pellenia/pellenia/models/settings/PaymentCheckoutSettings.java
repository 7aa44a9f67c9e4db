/*
 * Lists card names to exclude from payment checkout and checks a given name against them.
 */
package com.pellenia.pellenia.models.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class PaymentCheckoutSettings {

    @Nullable
    private List<String> excludedCardNames;

    public PaymentCheckoutSettings(@Nullable List<String> excludedCardNames) {
        this.excludedCardNames = excludedCardNames;
    }

    @NonNull
    public List<String> getExcludedCardNames() {
        return CollectionUtils.safeList(excludedCardNames);
    }

    public boolean containsExcludedCardName(@Nullable String cardName) {
        for (String excludedCardName : getExcludedCardNames()) {
            // Ignores case, so "gold" matches "Gold"; a null cardName never matches because
            // equalsIgnoreCase returns false for null.
            if (excludedCardName.equalsIgnoreCase(cardName)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasExcludedCardNames() {
        return !getExcludedCardNames().isEmpty();
    }
}

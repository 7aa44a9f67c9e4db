/*
 * Turns an AuthorizedPerson into display strings built from string resources of the held Context.
 * readablePersonDescription combines the other two formatters: it always includes the name, and
 * adds the document text when the person has a Document, choosing between a full and a simple
 * resource format.
 */
package com.pellenia.pellenia.views.checkout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.form.AuthorizedPerson;
import com.pellenia.pellenia.models.checkout.form.Document;
import com.pellenia.pellenia.utils.StringUtils;

public class AuthorizedPersonDrawer {
    @NonNull
    private Context context;

    public AuthorizedPersonDrawer(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Uses the full format only when readablePersonDocument returns non-empty text. A person
     * without a Document gets null there, which StringUtils.isNotEmpty rejects, so the name-only
     * format is used.
     */
    @NonNull
    public String readablePersonDescription(@NonNull AuthorizedPerson person) {
        String name = readablePersonName(person);
        String document = readablePersonDocument(person);
        if (StringUtils.isNotEmpty(document)) {
            return context.getResources().getString(R.string.checkout_delivery_authorized_person_description_full, name, document);
        } else {
            return context.getResources().getString(R.string.checkout_delivery_authorized_person_description_simple, name);
        }
    }

    @NonNull
    public String readablePersonName(@NonNull AuthorizedPerson person) {
        return context.getResources().getString(R.string.checkout_summary_delivery_authorized_person_name,
            StringUtils.safeString(person.getFirstName()),
            StringUtils.safeString(person.getLastName())
        );
    }

    /**
     * Returns null when the person has no Document. Otherwise type and number go through
     * StringUtils.safeString before they are formatted.
     */
    @Nullable
    public String readablePersonDocument(@NonNull AuthorizedPerson person) {
        Document document = person.getDocument();
        if (document != null) {
            return context.getResources().getString(R.string.checkout_summary_delivery_authorized_person_document,
                StringUtils.safeString(document.getType()),
                StringUtils.safeString(document.getNumber())
            );
        }
        return null;
    }
}

/*
 * Represents a person listed under a shipping delivery, identified by a random UUID together with
 * a name and an identity document, and parcelable so it can travel inside the checkout form. The
 * id is kept across parceling and across updateFields, so it can match an edited copy to the
 * original entry. The document setters create the Document on demand.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.StringUtils;

import java.util.UUID;

public class AuthorizedPerson implements Parcelable {
    public static final Parcelable.Creator<AuthorizedPerson> CREATOR = new Parcelable.Creator<AuthorizedPerson>() {
        @Override
        public AuthorizedPerson createFromParcel(Parcel in) {
            return new AuthorizedPerson(in);
        }

        @Override
        public AuthorizedPerson[] newArray(int size) {
            return new AuthorizedPerson[size];
        }
    };

    @NonNull private UUID id;
    @Nullable private String firstName;
    @Nullable private String lastName;
    @Nullable private Document document;

    /**
     * Each new instance gets a fresh random id, while the parcel constructor restores the id that
     * was written.
     */
    public AuthorizedPerson() { id = UUID.randomUUID(); }

    protected AuthorizedPerson(Parcel in) {
        readFromParcel(in);
    }

    public AuthorizedPerson(@Nullable String firstName, @Nullable String lastName,
                            @Nullable Document document) {
        this.id = UUID.randomUUID();
        this.firstName = firstName;
        this.lastName = lastName;
        this.document = document;
    }

    /**
     * Always builds a Document, even when both type and number are null.
     */
    public AuthorizedPerson(@Nullable String firstName, @Nullable String lastName,
                            @Nullable String documentType, @Nullable String documentNumber) {
        this(firstName, lastName, new Document(documentType, documentNumber));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The UUID travels in its string form, and readFromParcel parses it back with
        // UUID.fromString. Reads must keep the same order: id, first name, last name, document.
        dest.writeString(String.valueOf(id));
        dest.writeString(StringUtils.safeString(firstName));
        dest.writeString(StringUtils.safeString(lastName));
        dest.writeParcelable(document, 0);
    }

    private void readFromParcel(Parcel in) {
        id = UUID.fromString(in.readString());
        firstName = in.readString();
        lastName = in.readString();
        document = in.readParcelable(Document.class.getClassLoader());
    }

    @Nullable public String getFirstName() { return firstName; }

    @Nullable public String getLastName() { return lastName; }

    @Nullable public Document getDocument() { return document; }

    public void setFirstName(@Nullable String firstName) { this.firstName = firstName; }

    public void setLastName(@Nullable String lastName) { this.lastName = lastName; }

    /**
     * Creates the Document on first use, so the type can be set on a person built without one.
     */
    public void setDocumentType(@Nullable String type) {
        if (document == null) { document = new Document(); }
        document.setDocumentType(type);
    }

    public void setDocumentNumber(@Nullable String number) {
        if (document == null) { document = new Document(); }
        document.setDocumentNumber(number);
    }

    @NonNull
    public UUID getID() {
        return id;
    }

    /**
     * Copies names and document fields from person but keeps this instance's id. Names are
     * overwritten even with null. When person has no Document, this person's existing document is
     * left as it is rather than cleared.
     */
    public void updateFields(@NonNull AuthorizedPerson person) {
        setFirstName(person.getFirstName());
        setLastName(person.getLastName());
        if (person.getDocument() != null) {
            setDocumentType(person.getDocument().getType());
            setDocumentNumber(person.getDocument().getNumber());
        }
    }

    @Nullable
    public String getDocumentType() {
        return getDocument() != null ? getDocument().getType() : null;
    }

    @Nullable
    public String getDocumentNumber() {
        return getDocument() != null ? getDocument().getNumber() : null;
    }

    @Override
    public String toString() {
        return "AuthorizedPerson{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", document=" + document +
                '}';
    }

}

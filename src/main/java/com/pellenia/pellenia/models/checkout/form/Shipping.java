/*
 * Holds one checkout shipping choice: an address, a schedule, an optional cost and a list of
 * people authorized to receive it. It moves between Android components through Parcel, so
 * writeToParcel and readFromParcel must keep the same field order: cost as a string, then address,
 * then schedule, then the typed list. Edits and removals find the stored entry whose ID equals the
 * given one's, rather than using the passed object itself.
 */
package com.pellenia.pellenia.models.checkout.form;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.BigDecimalUtils;
import com.pellenia.pellenia.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Shipping implements Parcelable {
    @NonNull
    private Address address;
    @NonNull
    private Schedule schedule;
    @Nullable
    private List<AuthorizedPerson> authorizedPersons;

    /**
     * Stays null after the no-argument constructor until setCost or a parcel sets it, so getCost
     * passes it through BigDecimalUtils.safeBigDecimal instead of returning it raw.
     */
    @Nullable
    private BigDecimal cost;

    public static final Creator<Shipping> CREATOR = new Creator<Shipping>() {
        @Override
        public Shipping createFromParcel(Parcel in) {
            return new Shipping(in);
        }

        @Override
        public Shipping[] newArray(int size) {
            return new Shipping[size];
        }
    };

    /**
     * Reached through CREATOR; fields come from the parcel instead of the defaults.
     */
    protected Shipping(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Gives getAddress and getSchedule objects to return from the start; cost is left null.
     */
    public Shipping() {
        address = new Address();
        schedule = new Schedule();
        authorizedPersons = new ArrayList<>();
    }

    @NonNull
    public Address getAddress() {
        return address;
    }

    @NonNull
    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BigDecimal is not Parcelable, so cost travels as a string and readFromParcel turns it
        // back with fromParcelableValue.
        dest.writeString(BigDecimalUtils.asParcelableValue(cost));
        dest.writeParcelable(address, 0);
        dest.writeParcelable(schedule, 0);
        dest.writeTypedList(authorizedPersons);
    }

    private void readFromParcel(Parcel in) {
        cost = BigDecimalUtils.fromParcelableValue(in.readString());
        address = in.readParcelable(Address.class.getClassLoader());
        schedule = in.readParcelable(Schedule.class.getClassLoader());
        // readTypedList fills an existing list, so one is created before reading.
        authorizedPersons = new ArrayList<>();
        in.readTypedList(authorizedPersons, AuthorizedPerson.CREATOR);
    }

    @NonNull
    public List<AuthorizedPerson> getAuthorizedPersons() {
        return CollectionUtils.safeList(authorizedPersons);
    }

    public void addAuthorizedPerson(@NonNull AuthorizedPerson person) {
        // Creates the list on demand so adding works even when the field is null.
        if ( authorizedPersons == null ) authorizedPersons = new ArrayList<>();
        authorizedPersons.add(person);
    }

    public void editAuthorizedPerson(@NonNull final AuthorizedPerson person) {
        // Takes the first entry whose ID compares equal to person's ID and copies person's fields
        // into it; when no ID matches, nothing changes.
        final AuthorizedPerson master = CollectionUtils.findFirstThatMatches(getAuthorizedPersons(), new CollectionUtils.Finder<AuthorizedPerson>() {
            @Override
            public boolean find(AuthorizedPerson current) {
                return current.getID().compareTo(person.getID()) == 0;
            }
        });
        if ( master != null ) master.updateFields(person);
    }

    public void removeAuthorizedPerson(@NonNull final AuthorizedPerson person) {
        final AuthorizedPerson master = CollectionUtils.findFirstThatMatches(getAuthorizedPersons(), new CollectionUtils.Finder<AuthorizedPerson>() {
            @Override
            public boolean find(AuthorizedPerson current) {
                return current.getID().compareTo(person.getID()) == 0;
            }
        });
        if ( authorizedPersons != null ) authorizedPersons.remove(master);
    }

    @NonNull
    public BigDecimal getCost() {
        return BigDecimalUtils.safeBigDecimal(cost);
    }

    public void setCost(@NonNull BigDecimal cost) {
        this.cost = cost;
    }

    public void setAddress(@NonNull Address address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "Shipping{" +
                "address=" + address +
                ", schedule=" + schedule +
                ", authorizedPersons=" + authorizedPersons +
                ", cost=" + cost +
                '}';
    }
}

/*
 * Mutable delivery selection: a calendar id and type, a cost, a destination address, a from/to
 * date window and a list of authorized persons, all optional and set one by one. The setters check
 * nothing, nothing ties dateFrom to dateTo, and the getters return exactly what was set.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class SelectedShipping {

    /**
     * An Integer here, whereas ShippingDate and ShippingHourRange hold calendar ids as Strings, so
     * copying one across needs a conversion.
     */
    @Nullable
    private Integer calendarId;
    @Nullable
    private String calendarType;
    @Nullable
    private BigDecimal cost;
    @Nullable
    private Address address;
    @Nullable
    private Date dateFrom;
    @Nullable
    private Date dateTo;
    @Nullable
    private List<AuthorizedPerson> authorizedPersons;

    public void setCalendarId(@Nullable Integer calendarId) {
        this.calendarId = calendarId;
    }

    public void setCalendarType(@Nullable String calendarType) {
        this.calendarType = calendarType;
    }

    public void setCost(@Nullable BigDecimal cost) {
        this.cost = cost;
    }

    public void setAddress(@Nullable Address address) {
        this.address = address;
    }

    public void setDateFrom(@Nullable Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(@Nullable Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Stores the caller's list reference; the getter returns it unchanged and may return null,
     * unlike Payment.getItemsMetadata.
     */
    public void setAuthorizedPersons(@Nullable List<AuthorizedPerson> authorizedPersons) {
        this.authorizedPersons = authorizedPersons;
    }

    @Nullable
    public Integer getCalendarId() {
        return calendarId;
    }

    @Nullable
    public String getCalendarType() {
        return calendarType;
    }

    @Nullable
    public BigDecimal getCost() {
        return cost;
    }

    @Nullable
    public Address getAddress() {
        return address;
    }

    @Nullable
    public Date getDateFrom() {
        return dateFrom;
    }

    @Nullable
    public Date getDateTo() {
        return dateTo;
    }

    @Nullable
    public List<AuthorizedPerson> getAuthorizedPersons() {
        return authorizedPersons;
    }

    @Override
    public String toString() {
        // String fields are single-quoted, other values use their own toString, and null prints as
        // null.
        return "SelectedShipping{" +
            "calendarId=" + calendarId +
            ", calendarType='" + calendarType + '\'' +
            ", cost=" + cost +
            ", address=" + address +
            ", dateFrom=" + dateFrom +
            ", dateTo=" + dateTo +
            ", authorizedPersons=" + authorizedPersons +
            '}';
    }
}

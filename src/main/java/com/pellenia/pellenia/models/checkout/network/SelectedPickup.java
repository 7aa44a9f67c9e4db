/*
 * Mutable pickup selection of a numeric store id, a date and a deferred flag, each optional, with
 * a toString that prints all three.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

import java.util.Date;

public class SelectedPickup {

    @Nullable
    private Integer storeId;
    @Nullable
    private Date date;
    @Nullable
    private Boolean deferred;

    public void setStoreId(@Nullable Integer storeId) {
        this.storeId = storeId;
    }

    public void setDate(@Nullable Date date) {
        this.date = date;
    }

    public void setDeferred(@Nullable Boolean deferred) {
        this.deferred = deferred;
    }

    @Nullable
    public Integer getStoreId() {
        return storeId;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    /**
     * Returns the Boolean as stored, so callers get null when it is unset; unlike
     * Pickup.isDeferred, unboxing this result straight into a boolean throws on null.
     */
    public Boolean isDeferred() {
        return deferred;
    }

    @Override
    public String toString() {
        return "SelectedPickup{" +
            "storeId=" + storeId +
            ", date=" + date +
            ", deferred=" + deferred +
            '}';
    }
}

/*
 * Holds a warranty option's id and price; identity rests on the id alone.
 */
package com.pellenia.pellenia.models.checkout.network;

import android.support.annotation.Nullable;

import java.math.BigDecimal;

public class WarrantyDetail {

    @Nullable
    private String xid;
    @Nullable
    private BigDecimal price;

    public WarrantyDetail(@Nullable String xid, @Nullable BigDecimal price) {
        this.xid = xid;
        this.price = price;
    }

    @Nullable
    public String getXid() {
        return xid;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WarrantyDetail that = (WarrantyDetail) o;

        // Price is ignored and ids match regardless of case, so "AB" and "ab" are equal; hashCode
        // lowercases the id to stay consistent with this.
        return xid != null ? xid.equalsIgnoreCase(that.xid) : that.xid == null;

    }

    @Override
    public int hashCode() {
        return xid != null ? xid.toLowerCase().hashCode() : 0;
    }
}
